/*
 * Stand-in for the service-provider client library: the checked error of every library call.
 * Not the real library.
 */
package com.ibm.ecc.common;

public class ECCException extends Exception implements ECCExceptionIfc {

    private static final long serialVersionUID = 1L;

    /** The one message id of this stand-in. */
    public static final String MESSAGE_ID = "STORE";

    private final ECCMessage message;

    public ECCException(String text) {
        this(text, null);
    }

    public ECCException(String text, Throwable cause) {
        super(text, cause);
        message = new ECCMessage(MESSAGE_ID, text == null ? "" : text);
    }

    public ECCMessage getECCMessage() {
        return message;
    }
}
