/*
 * Stand-in for the service-provider client library: data attached to a problem report (a file
 * or a form). Not the real library.
 */
package com.ibm.ecc.problemreportingservice;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.protocol.DataType;
import com.ibm.ecc.protocol.Descriptor;

public class ProblemReportData {

    private final Object data;

    public ProblemReportData(Object data, String name, Descriptor descriptor, DataType dataType,
            TransmissionControl control, String url) throws ECCException {
        if (data == null) {
            throw new ECCException("No data to attach: " + name);
        }
        this.data = data;
    }

    public ProblemReportData(Object data, String name, Descriptor descriptor, DataType dataType, String url)
            throws ECCException {
        this(data, name, descriptor, dataType, null, url);
    }

    Object getData() {
        return data;
    }
}
