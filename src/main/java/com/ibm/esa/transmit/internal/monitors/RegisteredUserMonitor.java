/*
 * Tracks IRegisteredUser services and sends each service's "ibm.id" to ECC, associated with the
 * credentials of every known system. Each ID that was sent is recorded as a line in a file under
 * the bundle's state location, so the same ID is not sent twice. addingService hands the work to
 * processChange on a new thread, while modifiedService calls it on the caller's thread.
 * processChange is synchronized, so sends and cache updates run one at a time. getIBMID reads the
 * latest reference, and getIBMIDs rebuilds associations from the cache file.
 */
package com.ibm.esa.transmit.internal.monitors;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.profile.Association;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.enable.IRegisteredUser;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.profile.CredentialFactory;
import com.ibm.esa.transmit.internal.utils.ECCHelper;
import com.ibm.esa.transmit.internal.utils.FormatECCMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class RegisteredUserMonitor extends ServiceTracker {

	private static final String COPYRIGHT =
		"Licensed Materials - Property of IBM, " + "5722-SSI, 5765-E73, 5639-N89 " + "(C) COPYRIGHT 2006, 2007.  All Rights Reserved. " + "US Government Users restricted Rights - Use, Duplication or " + "Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private final static Log LOGGER = LogFactory.getLog(RegisteredUserMonitor.class);

	/**
	 * Set by addingService and modifiedService whenever their reference is non-null;
	 * removedService leaves it unchanged.
	 */
	private ServiceReference reference;

	/**
	 * File name inside the bundle's state location; the file holds one sent ID per line.
	 */
	private static final String REG_USER_CACHE_ID = "reguser.cache";

	public RegisteredUserMonitor(BundleContext context) {
		super(context, IRegisteredUser.class.getName(), null);
		open();
	}

	/**
	 * Reads the last reference added or modified, and the field stays null until the first one
	 * arrives. No reference yet or a missing property gives "".
	 */
	public String getIBMID() {
		LOGGER.debug("getIBMID() Service Reference: " + reference);
		Object id = reference != null ? reference.getProperty("ibm.id") : null;
		if (id != null) {
			return id.toString();
		} else
			return "";
	}

	/**
	 * The reference is recorded before the send so getIBMID sees it at once; processChange runs on
	 * its own thread so this tracker callback returns without waiting for the network send.
	 */
	public Object addingService(final ServiceReference ref) {
		if (ref != null) {
			LOGGER.debug("addingService() A new Service Reference will be used for IBM ID: " + ref);
			reference = ref;
		}

		// The service object becomes the tracked object; removedService releases it with
		// ungetService.
		IRegisteredUser reguser = (IRegisteredUser) context.getService(ref);

		Thread thread = new Thread() {
			public void run() {
				processChange(ref);
			}
		};

		thread.start();

		return reguser;
	}

	/**
	 * This message will remove the service from the OSGi container
	 * 
	 * @param ref
	 *            - The service reference
	 * @param obj
	 *            - The object
	 */
	public void removedService(final ServiceReference ref, final Object obj) {
		context.ungetService(ref);
	}

	/**
	 * The reference is recorded before the filter check, so it is updated even when the service is
	 * then dropped.
	 */
	public void modifiedService(final ServiceReference ref, final Object obj) {

		if (ref != null) {
			LOGGER.debug("modifiedService() A new Service Reference will be used for IBM ID: " + ref);
			reference = ref;
		}

		// If the changed properties no longer match the tracker's filter, remove stops tracking
		// the service; otherwise the service is processed again so a new ibm.id gets sent.
		if (!super.filter.match(ref)) {
			remove(ref);
			return;
		}

		processChange(ref);
	}

	/**
	 * Builds one Association per cached line, using the same scope and authority as sendIBMID;
	 * gives an empty array when there is no cache file.
	 */
	public Association[] getIBMIDs() {
		List ids = getCachedIds();
		Iterator itr = ids.iterator();

		Association[] assoc = new Association[ids.size()];

		int i = 0;
		while (itr.hasNext()) {
			String id = (String) itr.next();
			assoc[i] = new Association();
			assoc[i].setId(id);
			assoc[i].setScope("ibm/inventory");
			assoc[i].setAuthority("ibm/eps");
			i++;
		}

		return assoc;
	}

	protected synchronized void processChange(ServiceReference userRef) {
		LOGGER.info("processChange() start");
		LOGGER.info("regUserRef=" + userRef);

		if (userRef == null)
			return;

		LOGGER.info("processChange(...) proccessing activation IBM ID");

		String ibmId = ECCHelper.safeGet(userRef, "ibm.id");

		// A RuntimeException from safeCheck means the ID is unusable, so nothing is sent or
		// cached.
		try {
			ECCHelper.safeCheck(ibmId);
		} catch (RuntimeException e) {
			LOGGER.info("processChange(...) Missing Required Data.");
			return;
		}

		// Only an ID that was sent is cached; one whose send failed is sent again at its next change.
		if (!exists(ibmId)) {
			if (sendIBMID(ibmId)) {
				cache(ibmId);
			}
		}

		LOGGER.info("processChange(...) end");
	}

	/**
	 * Returns true only when the ID association is accepted; a failure to add the system
	 * credentials is only printed, and the ID is still sent. The context is always closed in
	 * finally, and a failing close does not change the result.
	 */
	protected boolean sendIBMID(String id) {
		boolean sent = false;

		if (id != null) {
			ProfileContext profileContext = new ProfileContext();

			profileContext.associateWithDefaultProfile();

			try {
				profileContext.addAssociations(getCredentials());
			} catch (ECCException e1) {
				e1.printStackTrace();
			}

			Association association = new Association();
			association.setId(id);
			association.setScope("ibm/inventory");
			association.setAuthority("ibm/eps");

			Association[] associations = new Association[] { association };

			String eccErrorMessage = null;
			try {
				profileContext.addAssociations(associations);

				AuditLogManager.log("ea_auth_user_success", id);
				sent = true;

				LOGGER.info("setIBMRegistrationID() The IBM ID " + id + " has been sent successfully.");
				LOGGER.debug("setIBMRegistrationID() Transaction ID: " + profileContext.getLastTransactionId());
				LOGGER.debug("setIBMRegistrationID() State: " + profileContext.getState());
			} catch (ECCException eccExc) {
				eccErrorMessage = FormatECCMessages.getECCCauseMessages(eccExc);
				AuditLogManager.log("ea_auth_user_failed_i", id);
				LOGGER.error("setIBMRegistrationID() The IBM ID " + id + " is not valid. Message: " + eccErrorMessage, eccExc);
			} finally {
				try {
					LOGGER.info("setIBMRegistrationID() Closing the ProfileContext object...");
					profileContext.close();
				} catch (ECCException eccExc) {
					eccErrorMessage = FormatECCMessages.getECCCauseMessages(eccExc);
					LOGGER.warn("setIBMRegistrationID() Error closing the Profile Context object: " + eccErrorMessage, eccExc);
				}
			}
		} else {
			LOGGER.warn("IBM ID is null");
		}
		return sent;
	}

	/**
	 * Systems without a "system.id", or without a credential from CredentialFactory, are skipped;
	 * for example, three systems where one lacks an id give at most two handles.
	 */
	protected CredentialHandle[] getCredentials() {
		List systemGuids = TransmitManager.getInstance().getSystemProvider().getSystems();
		List handleList = new ArrayList();
		Iterator itr = systemGuids.iterator();
		while (itr.hasNext()) {
			Dictionary system = (Dictionary) itr.next();
			String guid = (String) system.get("system.id");
			LOGGER.debug("Sending IBM ID for " + guid);

			if (guid != null) {
				CredentialHandle handle = CredentialFactory.getCredential(guid);
				if (handle != null) {
					handleList.add(handle);
				}
			}
		}
		return (CredentialHandle[]) handleList.toArray(new CredentialHandle[handleList.size()]);
	}

	/**
	 * An IOException drops the write silently, so the ID stays uncached and is sent again at its
	 * next change.
	 */
	protected void cache(String ibmId) {
		File path = getStateLocationPath();
		File cache = new File(path, REG_USER_CACHE_ID);
		PrintWriter writer = null;
		try {
			// Appends the ID as a line of its own; exists() and getCachedIds() read the file by lines.
			writer = new PrintWriter(new FileWriter(cache, true));
			writer.println(ibmId);
		} catch (IOException e) {
			return;
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Creates an empty cache file when it is missing. Both sides are trimmed and lowercased, so a
	 * cached line " ABC " matches the ID "abc".
	 */
	protected boolean exists(String ibmId) {
		File path = getStateLocationPath();
		File cache = new File(path, REG_USER_CACHE_ID);

		if (!cache.exists()) {
			try {
				cache.createNewFile();
			} catch (IOException e) {
			}
		}

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(cache));

			String line = null;

			while ((line = reader.readLine()) != null) {
				line = line.trim().toLowerCase();
				ibmId = ibmId.trim().toLowerCase();

				if (line.equals(ibmId))
					return true;
			}

			// Reached only after every line was read without a match.
			return false;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}

		// Reached when reading fails, so the caller treats the ID as new and sends it again.
		return false;

	}

	/**
	 * Lines are trimmed and lowercased, and a blank line is kept as an empty string.
	 */
	protected List getCachedIds() {
		File path = getStateLocationPath();
		File cache = new File(path, REG_USER_CACHE_ID);

		List ids = new ArrayList();

		if (!cache.exists())
			return ids;

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(cache));

			String line = null;

			while ((line = reader.readLine()) != null) {
				line = line.trim().toLowerCase();

				ids.add(line);
			}

			return ids;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}

		return ids;
	}

	/**
	 * Throws when the platform gives no state location; exists, cache and getCachedIds do not
	 * catch it, so it reaches their callers.
	 */
	protected File getStateLocationPath() {
		IPath path = Platform.getStateLocation(context.getBundle());

		if (path == null) {
			// no place to write file
			throw new RuntimeException();
		}

		return path.toFile();
	}

}
