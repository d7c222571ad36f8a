/*
 * Opens one connection to an embedded H2 file database named esadb in the given folder. That same
 * connection is handed out until close.
 */
package com.ibm.esa.transmit.internal.dao;

import com.ibm.esa.transmit.PersistenceProvider;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The problem database: an embedded H2 file database, esadb, in the given folder.
 */
public class H2PersistenceProvider implements PersistenceProvider {

	private final String url;

	private final Connection connection;

	public H2PersistenceProvider(File folder) throws SQLException {
		url = "jdbc:h2:" + new File(folder, "esadb").getAbsolutePath();
		// Connects through the H2 driver with an empty property set; a failure reaches the caller
		// as an SQLException from the constructor.
		connection = org.h2.Driver.load().connect(url, new Properties());
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * After this, getConnection still returns the connection, but it is closed.
	 */
	public void close() throws SQLException {
		connection.close();
	}

	public String toString() {
		return "H2 Persistence Provider: " + url;
	}
}
