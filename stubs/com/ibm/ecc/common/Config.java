/*
 * Stand-in for the service-provider client library: where the library keeps its data. The root
 * data directory comes from the system property "ecc.root". Not the real library.
 */
package com.ibm.ecc.common;

import java.io.File;

public final class Config {

    private static File rootDataDirectory;

    static {
        String root = System.getProperty("ecc.root");
        if (root != null && root.length() > 0) {
            rootDataDirectory = new File(root).getAbsoluteFile();
        }
    }

    private Config() {
    }

    public static synchronized boolean isSetRootDataDirectorySuccessful() {
        return rootDataDirectory != null;
    }

    /**
     * Only an absolute path is taken, so a path written for another operating system does not
     * become a folder under the working directory.
     */
    public static synchronized void setRootDataDirectory(File f) throws ECCException {
        if (f == null || !f.isAbsolute()) {
            throw new ECCException("Not an absolute directory: " + f);
        }
        if (!f.isDirectory() && !f.mkdirs()) {
            throw new ECCException("Cannot create the directory " + f);
        }
        rootDataDirectory = f;
    }

    /** The root data directory, or null when none is set. */
    public static synchronized File getRootDataDirectory() {
        return rootDataDirectory;
    }
}
