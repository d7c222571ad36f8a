package com.ibm.esa.comm;

/**
 * The answer to a submission: a payload and a result code (0 = accepted).
 */
public class IBMCommunicatorResponse {

    private final Object payload;
    private final int resultCode;

    public IBMCommunicatorResponse(Object payload, int resultCode) {
        this.payload = payload;
        this.resultCode = resultCode;
    }

    public Object getPayload() {
        return payload;
    }

    public int getResultCode() {
        return resultCode;
    }
}
