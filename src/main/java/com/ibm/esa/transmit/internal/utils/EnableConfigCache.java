/*
 * Stores a single checksum as decimal text in a file under a state directory, so a later run can
 * compare a new checksum with the stored one. The constructor loads the file if it exists, write
 * replaces both the field and the file, and computeCheckSum produces the CRC32 value to store.
 * getCheckSum rejects the unset values 0 and -999.
 */
package com.ibm.esa.transmit.internal.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.zip.CRC32;

/**
 * Utility class used to write out and read a cached checksum.  Comparing with an object of another type results in an IllegalArgumentException.
 * 
 */
public final class EnableConfigCache {
	private long checkSum;
	private File cacheFile;
	
	public EnableConfigCache(File stateLocationPath, String cacheID) throws IOException {
		cacheFile = new File(stateLocationPath, cacheID);
		if(cacheFile.exists()) {
			// When no file exists, checkSum stays 0, so getCheckSum throws until write has been
			// called.
			load();
		}
	}

	protected void load() throws IOException {
		Scanner scanner = new Scanner(cacheFile);
		try {
			// nextLong throws InputMismatchException, a subclass of NoSuchElementException, for
			// non-numeric text. So both empty and non-numeric files load as -999.
			checkSum = scanner.nextLong();
		} catch(NoSuchElementException e) {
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
	
	public long getCheckSum() {
		if( checkSum == 0 || checkSum == -999) {
			throw new IllegalStateException();
		}
		return checkSum;
	}
	public void write(long newCheckSum) throws IOException {
		checkSum = newCheckSum;
		store();
	}
	
	@Override
	public boolean equals(Object o) {
		// Throws NullPointerException for null and IllegalArgumentException for any other type
		// instead of returning false.
		if(o == null) {
			throw new NullPointerException();
		}
		if (o instanceof EnableConfigCache) {
			if(checkSum == ((EnableConfigCache) o).checkSum)
				return true;
			else
				return false;
		} 
		throw new IllegalArgumentException();
	}
	/**
	 * Compares directly with no exception, even when the stored value is 0 or -999.
	 */
	public boolean equals(long value) {
		if(checkSum == value)
			return true;
		return false;
	}
	
	public static boolean exists(File stateLocationPath, String cacheID) {
		File file = new File(stateLocationPath, cacheID);
		if(file.exists()) {
			return true;
		}
		return false;
	}
	public final static long computeCheckSum(InputStream inStrm) throws IOException {
		CRC32 checksumEngine = new CRC32();
		int len = 0;
		byte[] buf = new byte[8192];
		try {
			// Reads in 8 KB chunks until read returns -1. The stream is always closed afterwards,
			// and any exception from close is ignored.
			while ((len = inStrm.read(buf)) > 0)
				checksumEngine.update(buf, 0, len);
		} finally {
			if(inStrm != null){
				 try {
					inStrm.close();
				} catch (Exception ex) {
				}
			}
		}
		return checksumEngine.getValue();
	}
}
