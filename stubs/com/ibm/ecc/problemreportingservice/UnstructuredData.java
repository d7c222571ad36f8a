/*
 * Stand-in for the service-provider client library: a file to attach to a problem report.
 * Not the real library.
 */
package com.ibm.ecc.problemreportingservice;

import com.ibm.ecc.common.ECCException;

import java.io.File;

public class UnstructuredData {

    private final File file;

    public UnstructuredData(File file) throws ECCException {
        if (file == null || !file.isFile()) {
            throw new ECCException("Not a file: " + file);
        }
        this.file = file;
    }

    File getFile() {
        return file;
    }
}
