/*
 * Pairs a named value with target selectors and works out transfer file types. match scores a
 * system's property Dictionary against every selector and returns the best count of matched
 * attributes. getFileType uses a configured file type if one was set. Otherwise it builds an
 * "application/ext(content)" string for archives, reading the entries of zip and jar files, and
 * for other files it asks the content type from a URLConnection. A file-name formatter is created
 * on demand when none was given.
 */
package com.ibm.esa.transmit.descriptor;

import com.ibm.esa.transmit.internal.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings({"rawtypes"})
public class Descriptor {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" 
		+ "\n"
		+ "(C) Copyright Example Vendor Inc. 2012. All Rights Reserved.\n" 
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n" 
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
	public static final String STATUS_TYPE = "STATUS";
	public static final String EED_TYPE = "EED";
	public static final String FFDC_TYPE = "FFDC";
	public static final String PM_TYPE = "PM";
	public static final String IQYYPELL_TYPE = "IQYYPELL";
	public static final String IQYYLOG_TYPE = "IQYYLOG";
	private static final String APPLICATION = "application";
	private static final String OCTET_STREAM = "application/octet-stream";
	private String value;
	private Collection targetSelectors;
	private String name;
	// When this is set, getFileType returns it as is and skips all detection.
	private String fileType = null;
	// Stays null under the two-argument constructor until getFileNameFormatter first runs.
	private FileNameFormatter formatter;
	
	public Descriptor(String name, String value) {
		this.value = value;
		this.name = name;
		this.targetSelectors = new ArrayList();
	}
	
	public Descriptor(String name, String value, String fileNameSyntax)
	{
		this(name, value);
		this.formatter = new FileNameFormatter(fileNameSyntax);
	}

	public TargetSelector addTargetSelector(String str) {
		TargetSelector selector = new TargetSelector(str);
		targetSelectors.add(selector);
		return selector;
	}

	public TargetSelector addTargetSelector(Dictionary target) {
		TargetSelector selector = new TargetSelector(target);
		targetSelectors.add(selector);
		return selector;
	}

	// Builds a formatter with a null syntax on the first call and returns that same instance
	// afterwards.
	public FileNameFormatter getFileNameFormatter() {
		if (formatter == null) {
			formatter = new FileNameFormatter(null);
		}
		return this.formatter;
	}
	
	// Returns -1 when no selector matches or the list is empty. Otherwise it returns the largest
	// getMatchedAttributes among matching selectors; for example, matches of 2 and 3 attributes
	// give 3.
	public int match(Dictionary system) {
		Iterator itr = targetSelectors.iterator();
		int maxMatchedAttributes = -1;
		while (itr.hasNext()) {
			TargetSelector targetSelector = (TargetSelector) itr.next();
			boolean foundMatch = targetSelector.match(system);
			if (Logger.logger.isInfoEnabled()) {
				Logger.logger.info("DataCollectionTargetSelector - match: " + foundMatch + "\n" + "System properties: " + system + "\n" + "TargetSelector properties: " + targetSelector.getFilterString());
			}

			if (foundMatch && (targetSelector.getMatchedAttributes() > maxMatchedAttributes)) {
				maxMatchedAttributes = targetSelector.getMatchedAttributes();
			}
		}
		return maxMatchedAttributes;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return getName() + " " + getValue();
	}
	
	public void setFileType(String filetype) {
        this.fileType = filetype;
    }
	
	public String getFileType(File file) {
           String type = null;
           
           if (fileType != null) {
                type = fileType;
           } else {
        	   String fileExt = null;
        	   String fileContent = null;
               String name = file.getName();
             	
               // With no dot, lastIndexOf gives -1, so the whole lower-cased name becomes the
               // extension.
               fileExt = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
             	
               // String.matches must match the whole string, so this holds only when the extension
               // is exactly one of the listed names.
               if (fileExt.matches("^zip|jar|gz|gzip|tgz|bz2|tar|zip|7z|xz")) { 
               		/*
               		 * Archive types carry the content type of their entries
               		 * where it can be determined
               		 */
                	if (fileExt.matches("^zip|jar")) {
                		// try-with-resources closes the zip whether the scan ends normally or by
                		// an exception.
                		try (ZipFile zipFile = new ZipFile(file)) {
                			Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                			boolean mixed = false;
                		
                			while(zipEntries.hasMoreElements() && !mixed) {
                				String filename = zipEntries.nextElement().getName();
                				// The entry's extension is not lower-cased. Entries a.xml and
                				// b.xml give "application/zip(xml)"; a.xml and b.txt stop the loop
                				// at once and give "application/zip(application/octet-stream)".
                				String currentFile = filename.substring(filename.lastIndexOf(".") + 1) ; 
                				if (fileContent == null) {
                					fileContent = currentFile;
                				} else if ((currentFile.equals(fileContent) == false ))  {
                					type = APPLICATION + "/" + fileExt + "(" + OCTET_STREAM + ")";
                					mixed = true;
                				}
                			} 
                			
                			// A zip with no entries leaves fileContent and type null, so null is
                			// returned.
                			if ((!mixed) && fileContent != null) {
                				type = APPLICATION + "/" + fileExt + "(" + fileContent +")";
                			}
                		} catch (Exception e) {
                			// An unreadable or corrupt archive falls back to the octet-stream form
                			// instead of failing.
                			Logger.logger.warn("Exception occurred in getFileType()", e);
                			type = APPLICATION + "/" + fileExt +  "("+ OCTET_STREAM +")";
                		}
                	}  else { //other archived type
                		// "logs.tar.gz" has extension "gz" but contains "tar.gz", so it gives
                		// "application/tar.gzip(application/octet-stream)"; a plain "a.gz" gives
                		// "application/gzip(application/octet-stream)".
                		if ((name.indexOf("tar.gzip") > -1) || (name.indexOf("tar.gz") > -1)) {
    						fileExt = "tar.gzip"; //or tar.gz .. gzip
    					} else if (fileExt.equalsIgnoreCase("gz")){
    						fileExt = "gzip";
    					}
                		
                		type = APPLICATION + "/" + fileExt +  "("+ OCTET_STREAM +")";
                	} 
              } else {
     	        try {
      	        	// For files that are not archives, the type is whatever the file URL
      	        	// connection reports.
      	        	URL u = file.toURI().toURL();
      	        	URLConnection uc = null;
      	        	uc = u.openConnection();
     	        	type = uc.getContentType();
     	        	// getContentType opened the file when it could; that stream is closed again
     	        	try {
     	        		uc.getInputStream().close();
     	        	} catch (IOException e) {
     	        		// the file could not be opened, so nothing is open
     	        	}
     	        } catch (Exception e) {
     	        	Logger.logger.warn("Exception occurred in getFileType()", e);
     	        	// Any failure to build the URL or open the connection falls back to a bare
     	        	// octet-stream type.
     	        	type = OCTET_STREAM;
     	        }
              }
        }
        return type;
    }
	
	/*for testing*/
    public static void main(String args[]) {
    	
    	Descriptor d =  new Descriptor("Service Station Taddm CDM data", "data/servicestation.taddm");
    	File file = new File("C:\\Users\\example_user\\Desktop\\taddmdata\\xmlfile.xml");
        // Manual check that prints the type detected for one local file.
        String fileType = d.getFileType(file);
    	System.out.println(fileType);
    	

    }
}
