/*
 * Holds the single JDBC connection that the DAO classes use and offers synchronized record
 * operations over it. The constructor loads the SQL text from sql.properties and opens an OSGi
 * ServiceTracker for PersistenceProvider services. When a provider is added, its connection is
 * taken and initDB creates the schema and tables, then starts the problem reader. The public
 * methods pass conn and the sql Properties to the static DAOs; most turn checked exceptions into
 * null or empty results, and updateProblemRecord lets TransmitException through.
 */
package com.ibm.esa.transmit.internal.dao;

import com.ibm.esa.transmit.PersistenceProvider;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.exceptions.TransmitException;
import com.ibm.esa.transmit.internal.model.AttachmentRecord;
import com.ibm.esa.transmit.internal.model.ProblemRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Properties;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Class used to initialize the database ...
 */
public class PersistenceManager implements ServiceTrackerCustomizer {

	/**
	 * Set and cleared by the tracker callbacks. It is null while no provider supplies a
	 * connection. Every thread shares it, so the methods that use it are synchronized.
	 */
	private Connection conn;

	/**
	 * SQL statement text by key, loaded once. If the file cannot be opened this stays empty, and
	 * the tracker is never created, so conn stays null.
	 */
	private Properties sql;

	private ServiceTracker persistTkr;

	public PersistenceManager() {
		try {
			final File file = TransmitManager.getInstance().findPath( "sql.properties" );
			sql = new Properties();
			try( FileInputStream in = new FileInputStream( file ) ) {
				sql.load( in );
			}
			// The tracker is opened only after sql is loaded, because opening it calls
			// addingService for providers already registered, and that call runs initDB, which
			// reads sql.
			persistTkr =
					TransmitManager.getInstance().createTracker( PersistenceProvider.class.getName(), this );
			persistTkr.open();

			init();
		} catch( final FileNotFoundException e ) {
			e.printStackTrace();
		} catch( final IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the problem row first and then the attachments linked to its record id. A
	 * TransmitException from either write reaches the caller.
	 */
	public synchronized void updateProblemRecord( final ProblemRecord record ) {
		TransmitManager.log( "updateProblemRecord" );
		ProblemRecordDAO.updateProblemRecord( record, conn, sql );
		final AttachmentRecord[] attachments = record.getAttachments();
		if( attachments != null && attachments.length > 0 ) {
			AttachmentRecordDAO.updateAttachments( record.getRecordId(), attachments, conn, sql );
		}
	}

	public synchronized ProblemRecord getProblemRecord( final String recordId ) {
		TransmitManager.log( "getProblemRecord" );
		try {
			final ProblemRecord record = ProblemRecordDAO.getProblemRecordById( recordId, conn, sql );
			TransmitManager.log( "getProblemRecord() - " + record );
			final Collection attachments = AttachmentRecordDAO.getAttachmentsByRecordId( recordId, conn, sql );
			// Attachments are read separately by parent id and attached only after the problem
			// record is found.
			record.addAttachments( attachments );
			return record;
		} catch( final SQLException e ) {
			e.printStackTrace();
		} catch( final TransmitException e ) {
			// Any other exception type falls through to the null return below without logging,
			// including the error a missing connection raises.
			if( e.type == TransmitException.DAO_NOT_FOUND ) {
				TransmitManager.logError( "getProblemRecord() - recordId: " + recordId + " not found" );
				return null;
			}
		}
		return null;
	}

	public synchronized ProblemRecord[] getAllProblemRecords() {
		TransmitManager.log( "getAllProblemRecords" );
		try {
			// Without a connection the DAO logs and returns an empty array.
			return ProblemRecordDAO.getProblemRecords( conn, sql );
		} catch( final SQLException e ) {
			e.printStackTrace();
		} catch( final IllegalAccessException e ) {
			e.printStackTrace();
		} catch( final InstantiationException e ) {
			e.printStackTrace();
		}
		return new ProblemRecord[ 0 ];
	}

	public synchronized String[] getAllProblemRecordIds() {
		TransmitManager.log( "getAllProblemRecordIds" );
		try {
			return ProblemRecordDAO.getProblemRecordIds( conn, sql );
		} catch( final SQLException e ) {
			e.printStackTrace();
		} catch( final IllegalAccessException e ) {
			e.printStackTrace();
		} catch( final InstantiationException e ) {
			e.printStackTrace();
		}
		return new String[ 0 ];
	}

	/**
	 * Delete the problem record with the given id
	 */
	public synchronized void deleteProblemRecord( final String id ) {
		// Does nothing when no connection is present.
		ProblemRecordDAO.deleteProblemRecord( id, conn, sql );
	}

	public synchronized void cleanDB() {
		if( conn != null ) {
			// Each drop runs and fails on its own, so one failure does not stop the rest. The
			// tables go first, starting with the link table, and the schema is dropped last, after
			// all of its tables.
			try( final PreparedStatement stmt = conn.prepareStatement( sql.getProperty( "DROP_TABLE_ATTACH_LIST" ) ) ) {
				stmt.execute();
			} catch( final SQLException e ) {
				e.printStackTrace();
			}
			try( final PreparedStatement stmt =
						conn.prepareStatement( sql.getProperty( "DROP_TABLE_ATTACHMENT_RECORD" ) ) ) {
				stmt.execute();
			} catch( final SQLException e ) {
				e.printStackTrace();
			}
			try( final PreparedStatement stmt =
						conn.prepareStatement( sql.getProperty( "DROP_TABLE_PROBLEM_RECORD" ) ) ) {
				stmt.execute();
			} catch( final SQLException e ) {
				e.printStackTrace();
			}
			try( final PreparedStatement stmt =
						conn.prepareStatement( sql.getProperty( "DROP_TABLE_RECORD" ) ) ) {
				stmt.execute();
			} catch( final SQLException e ) {
				e.printStackTrace();
			}
			try( final PreparedStatement stmt =
						conn.prepareStatement( sql.getProperty( "DROP_SCHEMA" ) ) ) {
				stmt.execute();
			} catch( final SQLException e ) {
				e.printStackTrace();
			}
		}
	}

	private void init() {
	}

	/**
	 * Without a connection it returns; it runs again each time a provider supplies one. A failed
	 * schema creation is printed and ignored. The problem reader starts only after all table
	 * creation has run.
	 */
	public synchronized void initDB() {
		if( conn == null ) {
			return;
		}
		TransmitManager.log( "Found DB Connection" );

		try( final PreparedStatement stmt = conn.prepareStatement( sql.getProperty( "CREATE_SCHEMA" ) ) ) {
			stmt.execute();
		} catch( final SQLException e ) {
			System.out.println( e.getMessage() );
		}
		RecordDAO.init( conn, sql );
		ProblemRecordDAO.init( conn, sql );
		AttachmentRecordDAO.init( conn, sql );
		TransmitManager.getInstance().initProblemReader();
	}

	/**
	 * The newest provider's connection replaces the current one; a provider that gives no
	 * connection leaves it. Returning null tells the tracker not to track such a provider, whose
	 * service is released again.
	 */
	public synchronized Object addingService( final ServiceReference ref ) {
		final PersistenceProvider persist =
				( PersistenceProvider )TransmitManager.getInstance().getContext().getService( ref );
		final Connection connection = persist.getConnection();
		System.out.println( "Found PersistenceProvider" );
		// The newest provider's connection replaces the one in use, and initDB runs at once on it.
		if( connection != null ) {
			conn = connection;
			initDB();
			return persist;
		}
		TransmitManager.getInstance().getContext().ungetService( ref );
		return null;
	}

	/**
	 * Changes to a tracked provider are ignored; its connection is taken only when it is added.
	 */
	public void modifiedService( final ServiceReference ref, final Object obj ) {
	}

	/**
	 * conn is cleared only when the departing provider's connection is the one in use. Removing an
	 * older, replaced provider therefore keeps the newer connection.
	 */
	public synchronized void removedService( final ServiceReference ref, final Object obj ) {
		final PersistenceProvider persist = ( PersistenceProvider )obj;
		if( persist.getConnection() != null && persist.getConnection() == conn ) {
			conn = null;
		}
		TransmitManager.getInstance().getContext().ungetService( ref );
	}
}
