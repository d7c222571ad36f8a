/*
 * Persists one checksum in a text file named by cacheID inside a state directory, so a later run
 * can tell whether some content changed. Callers compute a CRC32 with computeCheckSum, compare it
 * against the loaded value with equals(long), and record a new value with write, which updates the
 * field and rewrites the file.
 */
package com.ibm.esa.transmit.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.zip.CRC32;

public final class EnableConfigCache {

    static public final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
            + "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    private long checkSum;

    private File cacheFile;

    /**
     * Loads the stored value only when the file already exists; otherwise checkSum stays 0 until
     * write is called.
     */
    public EnableConfigCache(File stateLocationPath, String cacheID) throws IOException {

        cacheFile = new File(stateLocationPath, cacheID);
        if (cacheFile.exists()) {
            load();
        }
    }

    protected void load() throws IOException {
        Scanner scanner = new Scanner(cacheFile);
        try {
            // An empty file or non-numeric text makes nextLong throw, and the value becomes the
            // marker -999 that getCheckSum rejects.
            checkSum = scanner.nextLong();
        } catch (NoSuchElementException nse) {
            checkSum = -999;
        }

        scanner.close();
    }

    protected void store() throws IOException {
        PrintWriter writer = new PrintWriter(cacheFile);
        try {
            writer.print(checkSum);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * Throws IllegalStateException when no usable value is held: 0, as after construction with no
     * file, or -999 when the file could not be parsed.
     */
    public long getCheckSum() {

        if (checkSum == 0 || checkSum == -999) {
            throw new IllegalStateException();
        }

        return checkSum;

    }

    public void write(long checkSum) throws IOException {
        this.checkSum = checkSum;
        this.store();
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null)
            return false;

        if (obj instanceof EnableConfigCache) {

            if (this.checkSum == ((EnableConfigCache) obj).checkSum) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {

        return String.valueOf(checkSum).hashCode();

    }

    /**
     * Compares the raw field, so it returns false instead of throwing when no value is held,
     * unless the argument is itself 0 or -999.
     */
    public boolean equals(long checkSum) {

        if (this.checkSum == checkSum) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean exists(File stateLocationPath, String cacheID) {

        File cacheFile = new File(stateLocationPath, cacheID);

        if (cacheFile.exists()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Reads the stream in 8192-byte blocks until read returns -1, so 20000 bytes feed updates of
     * 8192, 8192 and 3616 bytes. The stream is always closed with close errors ignored, and the
     * result lies between 0 and 2^32 - 1.
     */
    public static final long computeCheckSum(InputStream inStrm) throws IOException {

        CRC32 checksumEngine = new CRC32();
        int len = 0;
        byte[] buf = new byte[8192];

        try {

            while ((len = inStrm.read(buf)) > 0) {
                checksumEngine.update(buf, 0, len);
            }

        } finally {
            if (inStrm != null) {
                try {
                    inStrm.close();
                } catch (Exception e) {
                    // eat the exception, nothing can be done.
                }
            }
        }
        return checksumEngine.getValue();
    }

}
