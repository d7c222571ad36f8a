/*
 * Publishes itself as the IProblemReader service as soon as it is constructed, and lists stored
 * problems as ProblemRecordProxy entries. listProblems checks that close has not run, then checks
 * the filter syntax, then wraps each stored record id in a proxy that loads the record only when
 * its properties are first asked for. After close, the service is unregistered and listProblems
 * throws IllegalStateException.
 */
package com.ibm.esa.transmit.internal.problems;

import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.problems.IProblemEntry;
import com.ibm.esa.problems.IProblemReader;
import com.ibm.esa.transmit.internal.Messages;
import com.ibm.esa.transmit.internal.TransmitManager;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceRegistration;

/**
 * Problem Reader implementation.
 *
 */
public class ProblemReader implements IProblemReader {

	private static Log logger = LogFactory.getLog(ProblemReader.class);

	static final long serialVersionUID = 10000L;

    private boolean alive = true;
	private ServiceRegistration registration;
	/**
	 * Constructor.
	 */
	public ProblemReader() {
		super();
		Hashtable properties = new Hashtable();
		properties.put(Constants.SERVICE_VENDOR, "IBM"); //$NON-NLS-1$
		properties.put(Constants.SERVICE_DESCRIPTION, Messages.problem_reader_service_description);
		// Registration happens before the constructor returns, so the reader can be looked up by
		// other bundles as soon as it exists.
		registration = TransmitManager.getInstance().registerService(IProblemReader.class.getName(), this, properties);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.esa.problems.IProblemReader#close()
	 */
	public synchronized void close() {
        this.alive = false;
        // Nulling the registration makes a second close skip the unregister call.
        if (registration != null) {
			registration.unregister();
			registration = null;
		}
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.esa.problems.IProblemReader#listProblems(java.lang.String)
	 */
	public IProblemEntry[] listProblems(String filterString) throws InvalidSyntaxException {
		//check validity
		checkAlive();		
		//filter should be valid if we're going to do anything with it at the local level
		if (filterString != null) {
			// The filter is built only to check its syntax; a malformed string throws
			// InvalidSyntaxException before any record is read, and the built filter is not kept.
			TransmitManager.getInstance().getContext().createFilter(filterString);
		}
		
		String[] recordIds = TransmitManager.getInstance().getPersistenceMgr().getAllProblemRecordIds();
		List proxies = new LinkedList();
		for (int i = 0; i < recordIds.length; i++) {
			ProblemRecordProxy proxy = new ProblemRecordProxy(recordIds[i]);
			proxies.add(proxy);
		}
		// With no stored ids, this gives an empty array rather than null.
		IProblemEntry[] result = new IProblemEntry[proxies.size()];
		return (IProblemEntry[]) proxies.toArray(result);
	}

	public void checkAlive() {
		if (!alive) {
			throw new IllegalStateException(Messages.problem_reader_unregistered_exception);
		}				
	}
}
