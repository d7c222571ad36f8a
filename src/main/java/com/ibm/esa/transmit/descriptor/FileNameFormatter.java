/*
 * Builds the outgoing name of a file from a placeholder syntax, stamps it with a ".sent.<millis>."
 * tag, and strips such a name back toward its source. format substitutes each placeholder in turn
 * and drops leftover brackets. It then calls tagTimeStamp, which puts the tag before a known
 * archive extension or else before the last extension. A name that already contains "sent" skips
 * the syntax and only has its tag renewed. unformat acts only on names containing "sent": it
 * removes substituted values, the sent tag, the [TS] value and the tagged path, guided by the same
 * syntax, so it needs the syntax and values that format used.
 */
package com.ibm.esa.transmit.descriptor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a file name from a syntax containing placeholders such as [FILENAME], [MT], [MODEL], [SERIAL],
 * [SR], [PROBID], [HOSTNAME], [PATH] and [TS], and tags the result with a "sent" timestamp.
 *
 * unformat reverses the placeholder substitution as far as the syntax allows.
 */
public class FileNameFormatter {
	
	public final static String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //
	        "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //
	        "US Government Users Restricted Rights - Use, duplication or\n" + //
	        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	
	/**
	 * Placeholders recognised in the syntax; each one is replaced literally, at every occurrence,
	 * through String.replace.
	 */
	public final static String SYNTAX_TIMESTAMP = "[TS]";
	public final static String SYNTAX_MACHINETYPE = "[MT]";
	public final static String SYNTAX_MODEL = "[MODEL]";
	public final static String SYNTAX_SERIAL = "[SERIAL]";
	public final static String SYNTAX_FILENAME = "[FILENAME]";
	public final static String SYNTAX_SERVICEREQUEST = "[SR]";
	public final static String SYNTAX_PROBLEMID = "[PROBID]";
	public final static String SYNTAX_HOSTNAME = "[HOSTNAME]";
	public final static String SYNTAX_PATH = "[PATH]";

	private String fileNameSyntax;
	/**
	 * Millisecond value written into the sent tag; it is fixed per instance, while [TS] takes the
	 * current time on each format call.
	 */
	private long timestamp = System.currentTimeMillis();

	/**
	 * Shared by every instance; SimpleDateFormat keeps mutable state, so each use is wrapped in a
	 * synchronized block on this object.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Extensions that tagTimeStamp keeps whole, so the tag goes before "tar.gz" rather than
	 * between "tar" and "gz".
	 */
	private static final String TAR = "tar";
	private static final String TAR_XZ = "tar.xz";
    private static final String GZIP = "gz";
    private static final String XML_GZIP = "xml.gz";
	private static final String TAR_GZIP = "tar.gz";
	private static final String TAR_BZ2 = "tar.bz2";
    private static final String ZIP = "zip";
    private static final String PAX_Z = "pax.Z";
    private static final String TGZ = "tgz";
	
	/**
	 * Marker inserted as ".sent.<millis>."; a name containing this text anywhere is treated as
	 * already sent.
	 */
	protected static final String SENT_TAG = "sent";
	
	private static final String DOT = ".";
	
	// if this Tag is in the name, the dot notation path starting at it is cut up to the DOT before the
	// second to last element; afterwards any "problem." and "pmh." parts are removed
	private static final String DPSM_EED_TAG = "INIT_CALL_HOME_DATA_SET";
	private static final String PROBLEM = "problem";
	private static final String PMH = "pmh";

	
	/**
	 * The syntax may be null or empty, in which case format only adds the sent tag.
	 */
	public FileNameFormatter( String fileNameSyntax, long timestamp ) {
		this.fileNameSyntax = fileNameSyntax;
		this.timestamp = timestamp;
	}

	public FileNameFormatter( String fileNameSyntax ) {
		this( fileNameSyntax, System.currentTimeMillis() );
	}

	/**
	 * Plain substring test: any occurrence of "sent", including one inside a longer word, counts.
	 */
	protected static boolean wasSent( String fileName ) {
		if ( fileName.indexOf( SENT_TAG ) > -1 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a File in the same parent directory. With a non-empty syntax and an unsent name, the
	 * syntax becomes the new name; [FILENAME] is filled first, so placeholders carried in the
	 * original name are also replaced by the later steps.
	 */
	public File format( File file, String serviceRequest, String problemId, String machineType, String model, String serial, String hostname ) {
		String tempFile = file.getName();
		if ( fileNameSyntax != null && fileNameSyntax.length() > 0 && !wasSent( tempFile ) ) {
			tempFile = replace( fileNameSyntax, SYNTAX_FILENAME, file.getName() );
			tempFile = replace( tempFile, SYNTAX_MACHINETYPE, machineType );
			tempFile = replace( tempFile, SYNTAX_MODEL, model );
			tempFile = replace( tempFile, SYNTAX_PROBLEMID, problemId );
			tempFile = replace( tempFile, SYNTAX_SERIAL, serial );
			tempFile = replace( tempFile, SYNTAX_SERVICEREQUEST, serviceRequest );
			
			// Guards the shared static formatter, which is not safe for concurrent use.
			synchronized ( formatter ) {
				tempFile = replace(tempFile, SYNTAX_TIMESTAMP, formatter.format(new Date()));
			}
			tempFile = replace( tempFile, SYNTAX_HOSTNAME, hostname );
			
			// [PATH] becomes the absolute parent directory with separators turned into dots, e.g.
			// "C:\data\in" gives "C:.data.in", and dropping the drive then leaves ".data.in".
			String dotNotationOfFile = getFileDirectoryPath( file );
			dotNotationOfFile = removeWindowsDrive( dotNotationOfFile );
			tempFile = replace(tempFile, SYNTAX_PATH, dotNotationOfFile);

			// Strip the brackets of any tags left unreplaced, they should not
			// appear in the final filename
			tempFile = tempFile.replaceAll("\\[|\\]", "");
			// The tag goes onto the substituted name, so "MT1_app.log" becomes
			// "MT1_app.sent.<millis>.log".
			return new File( file.getParent(), tagTimeStamp( tempFile, timestamp ) );
		}
		else {
			// An already-sent name has its tag timestamp replaced by this instance's value; any
			// other name just gets tagged.
			tempFile = tagTimeStamp( tempFile, timestamp );
			return new File( file.getParent(), tempFile );
		}
	}
	
	/**
	 * Returns null for null, and the same File when the name has no sent tag. Substituted values
	 * are removed first, then the sent tag, then the [TS] value, and the tagged path last; the
	 * values must equal those given to format for their text to be found.
	 */
	public File unformat( File file, String serviceRequest, String problemId, String machineType, String model, String serial, String hostname ) {
		if ( file == null ) {
			return null;
		}
		String tempFile = file.getName();
		if ( !wasSent( tempFile ) ) {
			return file;
		} 
		
		// Remove the substituted parts from the filename, guided by the filename syntax.
		tempFile = removeFilenamePart (tempFile, fileNameSyntax, machineType, SYNTAX_MACHINETYPE);
		tempFile = removeFilenamePart (tempFile, fileNameSyntax, model, SYNTAX_MODEL);
		tempFile = removeFilenamePart (tempFile, fileNameSyntax, serial, SYNTAX_SERIAL);
		tempFile = removeFilenamePart (tempFile, fileNameSyntax, hostname, SYNTAX_HOSTNAME);
		tempFile = removeFilenamePart (tempFile, fileNameSyntax, serviceRequest, SYNTAX_SERVICEREQUEST);
		tempFile = removeFilenamePart (tempFile, fileNameSyntax, problemId, SYNTAX_PROBLEMID);
		
		tempFile = removeSentTimestamp (tempFile, DOT);
		
		tempFile = removeTaggedTimestamp (tempFile, fileNameSyntax, DOT);
		
		tempFile = removeDpsmTaggedPath (tempFile, fileNameSyntax);

		return new File (file.getParent(), tempFile);
	}
	
	/**
	 * Looks at the character right after the first occurrence of the placeholder in the syntax.
	 * Example: with syntax "[MT]_[FILENAME]" and part "MT1", index 0 + 4 = 4 points at '_', so
	 * every "MT1_" in the name is removed. Without the placeholder in the syntax, the name is
	 * returned unchanged.
	 */
	protected static String removeFilenamePart (String fileName, String fileNameSyntax, String filenamePart, String syntaxPart) {
		if (fileNameSyntax != null && fileNameSyntax.contains(syntaxPart)) {
			int separatorCharIndex = fileNameSyntax.indexOf(syntaxPart) + syntaxPart.length();
			// If the part is followed by a separator (not a letter or digit) in the syntax,
			// the separator is removed together with the part. A part that ends the syntax has
			// none.
			if (separatorCharIndex < fileNameSyntax.length() && !Character.isLetterOrDigit(fileNameSyntax.charAt(separatorCharIndex))) {
				return FileNameFormatter.replace (fileName, (filenamePart + fileNameSyntax.charAt(separatorCharIndex)), "");
			} else {
				return FileNameFormatter.replace (fileName, filenamePart, "");
			}
		}
		return fileName;
	}
	
	/**
	 * Cuts "sent", its separator, the digits and the following dot. Example: in "a.sent.123.zip"
	 * the start is 2 and the next dot lies at 3 within "123.zip", so the end is 3+2+1+4+1 = 11;
	 * "sent.123." is removed, leaving "a.zip". Any index failure returns the input unchanged.
	 */
	protected static String removeSentTimestamp (String file, String separator) {
		// Degenerate case checking.
		if (file != null && file.length() > 0 && !wasSent(file)) {
			return file;
		}
		try {
			int tsStartIndex = file.indexOf (SENT_TAG);
			int tsEndIndex = file.substring(
					tsStartIndex + SENT_TAG.length() + separator.length(), file.length())
					.indexOf (DOT)
					+ tsStartIndex
					+ separator.length()
					+ SENT_TAG.length()
					+ separator.length();
			return file.replace (file.substring (tsStartIndex, tsEndIndex), "");
		} catch (Exception e) {
			return file;
		}
	}
	
	/**
	 * Takes the syntax text between the separator before [TS] and the separator before that one,
	 * finds it in the name, and removes the segment that follows. Example: syntax
	 * "data.ts.[TS].[FILENAME]" gives prefix ".ts"; in "data.ts.123.log" the cut runs from 7 to
	 * 11, leaving "data.ts.log". With no earlier separator the substring throws and the name is
	 * returned unchanged.
	 */
	protected static String removeTaggedTimestamp (String file, String fileNameSyntax, String separator) {
		// Degenerate case checking.
        if (fileNameSyntax != null && fileNameSyntax
						.contains(FileNameFormatter.SYNTAX_TIMESTAMP)) {
			try {
				// The substring from the last separator before [TS] to [TS].
				int prefixEndIndex = fileNameSyntax.indexOf(
						FileNameFormatter.SYNTAX_TIMESTAMP)
						- separator.length();

				int prefixStartIndex = fileNameSyntax.substring(0, prefixEndIndex).lastIndexOf(separator);

				String prefix = fileNameSyntax.substring (prefixStartIndex, prefixEndIndex);

				int cutStartIndex = file.indexOf (prefix) + prefix.length();

				int cutEndIndex = file.substring(
						cutStartIndex + separator.length(), file.length())
						.indexOf (separator)
						+ cutStartIndex
						+ separator.length();

				return file.substring(0, cutStartIndex)
						+ file.substring(cutEndIndex, file.length());
			} catch (Exception e) {
				return file;
			}
		}
		return file;
    }
	
	/**
	 * Runs only when the syntax has [PATH]. Example: "a.INIT_CALL_HOME_DATA_SET.x.y.log" becomes
	 * "a.y.log". A name without the tag makes indexOf return -1, the substring throws, and the
	 * name comes back unchanged, with "problem." and "pmh." left in place.
	 */
	protected static String removeDpsmTaggedPath (String file, String fileNameSyntax) {
		// Degenerate case checking.
		if (fileNameSyntax != null && fileNameSyntax
						.contains(FileNameFormatter.SYNTAX_PATH)) {
			try {
				// First, cut out the INIT_CALL_HOME_DATA_SET part.
				int cutStartIndex = file.indexOf (DPSM_EED_TAG);
				
				int cutEndIndex = file.substring(
						cutStartIndex, file.length()).lastIndexOf(DOT)
						+ cutStartIndex;
				cutEndIndex = file.substring (cutStartIndex, cutEndIndex).lastIndexOf (DOT)
						+ cutStartIndex
						+ DOT.length();
				
				String tempFile = file.substring (0, cutStartIndex)
						+ file.substring(cutEndIndex, file.length());
				
				tempFile = tempFile.replace (PROBLEM + DOT, "");
				tempFile = tempFile.replace (PMH + DOT, "");
				
				return tempFile;
			} catch (Exception e) {
				return file;
			}
		}
		return file;
    }

	/**
	 * Drops the first two characters when the second is a colon, e.g. "C:.data" becomes ".data";
	 * strings of two characters or fewer are left as they are.
	 */
	protected static String removeWindowsDrive (String fileName) {
		if (fileName != null) {
			if (fileName.length() > 2 && fileName.charAt(1) == ':') {
				fileName = fileName.substring (2);
			}
		}
		return fileName;
    }

    /**
     * An already-tagged name is split around ".sent.<digits>." and rebuilt with ts, so
     * "a.sent.100.zip" with ts 200 becomes "a.sent.200.zip". Otherwise compound extensions are
     * tested before the shorter ones they end with, such as "xml.gz" before "gz". Any other name
     * gets the tag before its last extension, and a name without a dot is returned unchanged.
     */
    protected static String tagTimeStamp( String fileName, long ts ) {
		if ( wasSent( fileName ) ) {
            String[] arr = fileName.split( "[.]" + SENT_TAG + "[.][0-9]*[.]" );
			if ( arr.length > 1 ) {
				StringBuffer buf = new StringBuffer( 8 );
				buf.append( arr[0] );
				buf.append( DOT );
				buf.append( SENT_TAG );
				buf.append( DOT );
				buf.append( ts );
				buf.append( DOT );
				buf.append( arr[1] );
				return buf.toString();
			}
		}
		if ( fileName.endsWith( TAR_XZ ) ) {
			return tagExtension( fileName, TAR_XZ, ts );
        } else if ( fileName.endsWith( XML_GZIP ) ) {
            return tagExtension( fileName, XML_GZIP, ts );
		} else if ( fileName.endsWith( TAR_GZIP ) ) {
			return tagExtension( fileName, TAR_GZIP, ts );
		} else if ( fileName.endsWith( TGZ ) ) {
			return tagExtension( fileName, TGZ, ts );
	    } else if ( fileName.endsWith( ZIP ) ) {
	    	return tagExtension( fileName, ZIP, ts );
	    } else if ( fileName.endsWith( TAR ) ) {
			return tagExtension( fileName, TAR, ts );
		} else if ( fileName.endsWith( GZIP ) ) {
			return tagExtension( fileName, GZIP, ts );
	    } else if ( fileName.endsWith( PAX_Z ) ) {
	        return tagExtension( fileName, PAX_Z, ts );
		} else if ( fileName.endsWith( TAR_BZ2 ) ) {
			return tagExtension( fileName, TAR_BZ2, ts );
		}
		else {
			int pos = fileName.lastIndexOf( '.' );
			if ( pos > -1 ) {
				fileName = fileName.substring( 0, pos ) + DOT + SENT_TAG + DOT + ts + DOT + fileName.substring( pos + 1 );
			}

			return fileName;
		}
	}

	// Inserts the sent tag and timestamp in front of the trailing extension only.
	private static String tagExtension( String fileName, String extension, long ts ) {
		// Example: "b.tar.gz" loses its last 6 characters, leaving "b.", which gives
		// "b.sent.5.tar.gz".
		return fileName.substring( 0, fileName.length() - extension.length() ) + SENT_TAG + DOT + ts + DOT + extension;
	}

	/**
	 * Uses the absolute parent path, so a relative File still yields the full directory; each
	 * platform separator becomes a dot.
	 */
	protected static String getFileDirectoryPath( File file ) {
		String path=file.getParentFile().getAbsolutePath();
		return path.replace(File.separatorChar, '.');
	}

	/**
	 * Returns str unchanged when any argument is null, so a null value leaves its placeholder in
	 * place; format later strips the brackets, turning "[MODEL]" into "MODEL".
	 */
	protected static String replace( String str, String key, String value ) {
		if ( str != null && key != null && value != null ) {
			return str.replace( key, value );
		}
		return str;
	}

}
