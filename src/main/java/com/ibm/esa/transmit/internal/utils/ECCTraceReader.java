package com.ibm.esa.transmit.internal.utils;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the 'submit -- RESPONSE' record from the eccTrace0.0.log file.
 * This class then parses the record to extract out any fault information.
 *
 */
public class ECCTraceReader {

	/**
	 * Shared by all calls; stays null if creation fails, and parseEccErrorRecord then returns
	 * null.
	 */
	private static SAXParser parser = null;
	/**
	 * A record older than now minus this is treated as stale and ignored.
	 */
	private static long CURRENT_RECORD_TIME_OFFSET = 10 * 1000L; // 10 seconds in milliseconds
	/**
	 * 2048 bytes per block when scanning the log backward.
	 */
	private static final int BUFFER_SIZE = 4 * 512;
	/**
	 * At most 5 blocks are read forward when collecting the record.
	 */
	private static final int BUFFERS = 5;
	private static final String SUBMIT_RESPONSE_TAG = "<method>submit -- RESPONSE</method>";
	private static final String RECORD_START_TAG = "<record>";
	private static final String RECORD_END_TAG = "</record>";
	private static final String INSTALL_DIRECORY= "InstallDirectory";
	private static final String ECC_TRACE_LOG = "runtime/core/workspace/.metadata/.plugins/com.ibm.usmi.services.updates.acquisition.eccbase/ecc/log/eccTrace0.0.log";
	private static File eccTraceLogFile = null;
	
	static {
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// The features are set in their own try so a factory that rejects them still yields a
			// parser.
			try {
				// do not resolve external entities from the log content
				parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			parser = parserFactory.newSAXParser();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parses the eccTrace0.0.log under the install directory and reads out the fault details
	 * of the last 'submit -- RESPONSE' record, if that record is recent.
	 * @return the fault details, or an empty string if there are none
	 * @throws Exception
	 */
	public final static String getLastFaultDetails(boolean formatInHtml) throws Exception {
		return getLastFaultDetails(getEccTraceLogFile(), formatInHtml);
	}
	
	/**
	 * Parses the given eccTrace log and reads out the fault details
	 * of the last 'submit -- RESPONSE' record, if that record is recent.
	 * @return the fault details, or an empty string if there are none
	 * @throws Exception
	 */
	private final static String getLastFaultDetails(File eccFile, boolean formatInHtml) throws Exception {
		EccErrorRecord errorRecord = getLastSubmitErrorRecord(eccFile);
		if (errorRecord == null) {
			return "";
		}

		// our return values only cares about the most recent error details. 
		// So we don't like a stale -- RESPONSE in eccTrace0.0.log to affect any decision about our current situation (say - present fix failed/product fix installation failed just now) 
		// A record without a readable date cannot be shown to be recent either.
		if (errorRecord.getTimestamp() == null || new Date().getTime() - CURRENT_RECORD_TIME_OFFSET > errorRecord.getTimestamp().getTime()) {
			return "";
		}

		return errorRecord.getErrorDetails(formatInHtml);
	}

	/**
	 * Fetches last submit response error details from a given eccTrace
	 * @param eccTrace
	 * @return
	 * @throws IOException
	 */
	private final static EccErrorRecord getLastSubmitErrorRecord(File eccTrace) throws IOException {
		// A missing file gives null, which callers turn into "".
		if ((eccTrace == null) || (!eccTrace.exists())) {
			return null;
		}

		RandomAccessFile raf = null;
		int count = BUFFER_SIZE;
		byte[] buffer = new byte[count];
		int n = 0;
		try {
			raf = new RandomAccessFile(eccTrace, "r");
			// Start at the last block: a 5000-byte file is read from 2952; a file shorter than
			// 2048 bytes is read from 0.
			long position = raf.length();
			position = position - count;
			if (position < 0) {
				position = 0;
			}
			raf.seek(position);
			boolean beginingReached  = false;
			boolean matchFound = false;
			long matchEnd = 0;
			// Walks backward one block at a time, so the first block with the tag is the latest
			// one holding it.
			while ((n = raf.read(buffer)) != -1) {
				String text = new String(buffer, 0, n);
				int ind = text.indexOf(SUBMIT_RESPONSE_TAG);
				if (ind != -1) {
					matchFound = true;
					matchEnd = position + n;
					break;
				} else {
					// The blocks overlap by the tag's length, so a tag across a block boundary
					// lies whole in one of them.
					position -= count - SUBMIT_RESPONSE_TAG.length();
					// A step below 0 reads the block at 0 once more before giving up, e.g. 2952,
					// 940, then 0, then stop.
					if (position <= 0 && !beginingReached) {
						position = 0L;
						beginingReached = true;
					} else if ((position <= 0) && (beginingReached)) {
						break;
					}
					raf.seek(position);
				}
			}

			if (matchFound) {
				// E.g. a match in the block at 2952 restarts reading at 904.
				position -= count;
				if (position < 0) {
					position = 0;
				}
				raf.seek(position);

				// start one block before the match so the enclosing <record> start is included,
				// then read up to BUFFERS blocks until the whole record has been collected.
				StringBuilder sb = new StringBuilder();
				int buffersRead = 0;
				String errorRecordXml = null; 
				// Returns as soon as the collected text holds the whole matched block and the
				// whole latest record; otherwise falls through to null.
				while (((n = raf.read(buffer)) != -1) && (buffersRead < BUFFERS)) {
					sb.append(new String(buffer, 0, n));
					errorRecordXml = getSubmitResponseErrorRecord(sb);
					if (errorRecordXml != null && raf.getFilePointer() >= matchEnd) {
						return parseEccErrorRecord(errorRecordXml);
					}
					buffersRead++;
				}
			}
		} finally {
			if (raf != null) {
				raf.close();
			}
		}

		return null;
	}

	/**
	 * Finds the last RESPONSE record after submit and returns the entire record block as String.
	 * @param sb
	 * @return
	 */
	private final static String getSubmitResponseErrorRecord(StringBuilder sb) {
		String text = sb.toString();
		int ind = text.lastIndexOf(SUBMIT_RESPONSE_TAG);
		if (ind != -1) {
			// found the response for 'submit'; next find out if inside this found block we have the last </record> and the last <record> tag as well
			int recordStart = text.lastIndexOf(RECORD_START_TAG, ind);
			int recordEnd = text.indexOf(RECORD_END_TAG, ind);
			if ((recordStart == -1) || (recordEnd == -1)) {
				return null;
			}
			return text.substring(recordStart, recordEnd + RECORD_END_TAG.length());
		} else {
			return null;
		}
	}
	
	
	/**
	 * Two passes with one handler: the record gives date, level and the escaped message; the
	 * message is then parsed as XML for the fault fields. Any exception, including a record with
	 * no message element, gives null.
	 */
	private final static EccErrorRecord parseEccErrorRecord(String recordXml) {
		try {
			EccErrorParser eccRecordParser = new EccErrorParser();
			parser.parse(new InputSource(new StringReader(recordXml)), eccRecordParser);
			// Read before the second pass, which may overwrite the handler's fields.
			Date timestamp = eccRecordParser.getDate();
			String level = eccRecordParser.getLevel();
			String messageXml = eccRecordParser.getMessageXml();
			parser.parse(new InputSource(new StringReader(messageXml)), eccRecordParser);
			return new EccErrorRecord(timestamp, level, eccRecordParser.getErrorType(), eccRecordParser.getDescription(), eccRecordParser.getSubCode());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fault data from one response record; any field may be null.
	 */
	private static class EccErrorRecord {
		private Date timestamp;
		private String level;
		private String errorType;
		private String description;
		private String subCode;
		
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getErrorType() {
			return errorType;
		}
		public void setErrorType(String errorType) {
			this.errorType = errorType;
		}
		public String getLevel() {
			return level;
		}
		public void setLevel(String level) {
			this.level = level;
		}
		public String getSubCode() {
			return subCode;
		}
		public void setSubCode(String subCode) {
			this.subCode = subCode;
		}
		public Date getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(Date timestamp) {
			this.timestamp = timestamp;
		}
		public EccErrorRecord(Date timestamp, String level, String errorType, String description, String subCode) {
			this.timestamp = timestamp;
			this.level = level;
			this.errorType = errorType;
			this.description = description;
			this.subCode = subCode;
		}

		/**
		 * HTML shows only description and code; plain text adds the error type. With no such
		 * fields, or in HTML with only an error type, the result is "".
		 */
		public String getErrorDetails(boolean htmlFormat) {
			StringBuilder sb = new StringBuilder();
			if (htmlFormat) {
				if ((description != null) || (errorType != null) || (subCode != null)) {
					if (description != null) {
						sb.append("<br><b>" + description + "</b>");
					}
					if (subCode != null) {
						sb.append("<p>Error Code: " + subCode);
					}
				}
			} else {
				if ((description != null) || (errorType != null) || (subCode != null)) {
					if (description != null) {
						sb.append("\nDescription: " + description);
					}
					if (errorType != null) {
						sb.append("\nError Type: " + errorType);
					}
					if (subCode != null) {
						sb.append("\nError Code: " + subCode);
					}
				}	
			}
			return sb.toString();
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			if (timestamp != null) {
				sb.append("\nTimestamp: " + timestamp);
			}
			if (level != null) {
				sb.append("\nLevel: " + level);
			}
			if (description != null) {
				sb.append("\nDescription: " + description);
			}
			if (errorType != null) {
				sb.append("\nError Type: " + errorType);
			}
			if (subCode != null) {
				sb.append("\nError Code: " + subCode);
			}
			return sb.toString();
		}
	}
	
	// SAX Parser for parsing the SUBMIT_RESPONSE_TAG record 
	static class EccErrorParser extends DefaultHandler {

		public EccErrorParser() {
			reset();
		}
		
		public void reset() {
			faultFound = false;
			errorType = null;
			description = null;
			subCode = null;
			date = null;
			level = null;
			messageXml = null;
		}
		
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\nTimestamp=" + date);
			sb.append("\nErrorType=" + errorType);
			sb.append("\nDescription=" + description);
			sb.append("\nSubcode=" + subCode);
			sb.append("\nLevel=" + level);
			sb.append("\nmessageXml" + messageXml);
			return sb.toString();
		}
		
		/**
		 * Reset at every start tag, so at an end tag it holds only text since the most recent
		 * start tag.
		 */
		private CharArrayWriter text = new CharArrayWriter();
		private boolean faultFound = false;
		private String errorType;
		private String description;
		private String subCode;
		private Date date;
		private String level;
		private String messageXml;
		private static final String FAULT_0_TAG = "fault-0";
		private static final String CLASS_TAG = "class";
		private static final String DESCRIPTION_TAG = "description";
		private static final String DATE_TAG = "date";
		private static final String LEVEL_TAG = "level";
		private static final String SUBCODE_TAG = "subcode";
		private static final String MESSAGE_TAG = "message";
		private static final String YYYY_MM_DD_PATTERN = "yyyy-MM-dd";
		private static final String HH_mm_ss_PATTERN = "HH:mm:ss";
		private static final String DATE_TIME_DELIM = "T"; // make sure eccTrace doesn't change this format
		
		/**
		 * Content of the record's message element with XML entities unescaped
		 * @return
		 */
		public String getMessageXml() {
			return messageXml;
		}

		public String getText() {
			return text.toString().trim();
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException {
			text.write(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Matched on qName ignoring case; namespace prefixes are not stripped.
			if (qName.equalsIgnoreCase(FAULT_0_TAG)) {
				faultFound = true;
			} else if (qName.equalsIgnoreCase(CLASS_TAG)) {
				errorType = getText();
			} else if (qName.equalsIgnoreCase(DESCRIPTION_TAG)) {
				description = getText();
			} else if (qName.equalsIgnoreCase(SUBCODE_TAG)) {
				subCode = getText();
			} else if (qName.equalsIgnoreCase(DATE_TAG)) {
				date = parseRecordTimestamp(getText());
			} else if (qName.equalsIgnoreCase(LEVEL_TAG)) {
				level = getText();
			} else if (qName.equalsIgnoreCase(MESSAGE_TAG)) {
				// The message body is escaped inside the record; unescaping it lets the second
				// pass parse it.
				messageXml = makeXmlParsingReady(getText());
			}
		}
		
		private String makeXmlParsingReady(String aText) {
			if (aText == null) {
				return "";
			}
			
			// &amp; is replaced last so "&amp;lt;" becomes "&lt;", not "<".
			aText = aText.replaceAll("&lt;", "<");
			aText = aText.replaceAll("&gt;", ">");
			aText = aText.replaceAll("&quot;", "\"");
			aText = aText.replaceAll("&#039;", "'");
			aText = aText.replaceAll("&amp;", "&");
			return aText;
		}
		
		/**
		 * Expects the date part before the first 'T' and the time right after it; without a 'T' or
		 * with fewer than 8 characters after it, the result is null.
		 */
		private Date parseRecordTimestamp(String dateStr) {
			try {
				int dateTimeDelimInd = dateStr.indexOf(DATE_TIME_DELIM);
				String yyyyMMdd = dateStr.substring(0, dateTimeDelimInd);
				// takes the HH:mm:ss part
				String HHmmss = dateStr.substring(dateTimeDelimInd + 1, dateTimeDelimInd + 1 + 8);
				Calendar date = Calendar.getInstance();
				date.setTime(new SimpleDateFormat(YYYY_MM_DD_PATTERN).parse(yyyyMMdd));
				Calendar time = Calendar.getInstance();
				// Parsing the time alone gives the epoch date, so year, month and day are copied
				// from the date part; both use the default time zone.
				time.setTime(new SimpleDateFormat(HH_mm_ss_PATTERN).parse(HHmmss));
				time.set(Calendar.YEAR, date.get(Calendar.YEAR));
				time.set(Calendar.MONTH, date.get(Calendar.MONTH));
				time.set(Calendar.DATE, date.get(Calendar.DATE));
				return time.getTime();
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		public void startElement(String uri, String localName, String qname,
				Attributes attr) throws SAXException {
			text.reset();
		}

		public String getDescription() {
			return description;
		}

		public String getErrorType() {
			return errorType;
		}

		public boolean isFaultFound() {
			return faultFound;
		}

		public String getSubCode() {
			return subCode;
		}

		public Date getDate() {
			return date;
		}

		public String getLevel() {
			return level;
		}		
	}
	
	/**
	 * Cached after the first successful call. If InstallDirectory is unset, creating the File
	 * fails and null is returned, which leads to "".
	 */
	private static final File getEccTraceLogFile() {
		if (eccTraceLogFile == null) {
			try {
				File lwiDir = new File(System.getProperty(INSTALL_DIRECORY));
				eccTraceLogFile = new File(lwiDir, ECC_TRACE_LOG);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return eccTraceLogFile;
	}

	

}
