package com.ibm.esa.transmit;

import java.sql.Connection;

/**
 * PersistenceProvider
 *
 * Provides access to the persistence store
 */

public interface PersistenceProvider {
	/**
	 * Returns the connection being used for this persistence source.
	 */
	public Connection getConnection();
}
