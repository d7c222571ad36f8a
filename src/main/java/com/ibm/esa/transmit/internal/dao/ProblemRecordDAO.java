/*
 * Reads and writes problem records, each made of a problem row plus the base record row handled by
 * RecordDAO. The reads either bind an id or select the whole table, and map rows through
 * DAOHelper. updateProblemRecord inserts or falls back to an update. deleteProblemRecord removes
 * the problem row, its attachments and its base record. rollBack is shared with
 * AttachmentRecordDAO for failed writes.
 */
package com.ibm.esa.transmit.internal.dao;

import com.ibm.esa.transmit.ProblemState;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.exceptions.TransmitException;
import com.ibm.esa.transmit.internal.model.ProblemRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

public class ProblemRecordDAO {

	/**
	 * Keys into the sql Properties, not SQL text.
	 */
	private static final String SELECT_PROBLEM_REPORT_BY_ID = "SELECT_PROBLEM_REPORT_BY_ID";
	private static final String SELECT_ALL_PROBLEM_REPORT = "SELECT_ALL_PROBLEM_REPORT";
	private static final String SELECT_ALL_PROBLEM_REPORT_IDS = "SELECT_ALL_PROBLEM_REPORT_IDS";
	private static final String UPDATE_PROBLEM_RECORD = "UPDATE_PROBLEM_RECORD";
	private static final String DELETE_PROBLEM_RECORD = "DELETE_PROBLEM_RECORD";
	private static final String INSERT_PROBLEM_RECORD = "INSERT_PROBLEM_RECORD";

	/**
	 * Any creation error is logged as an existing table and swallowed.
	 */
	public static void init( Connection conn, Properties sql ) {
		try( final PreparedStatement stmt =
					conn.prepareStatement( sql.getProperty( "CREATE_TABLE_RECORD_PROBLEM" ) ) ) {
			stmt.execute();
		} catch( final SQLException e ) {
			TransmitManager.log( "Table already exists" );
		}
	}

	/**
	 * Throws TransmitException type 40 when no row matches, and type 50 without a connection, which
	 * PersistenceManager turns into null. The id is set before populating, so a mapped id column
	 * may overwrite it.
	 */
	public static ProblemRecord getProblemRecordById( final String recordId, final Connection conn, final Properties sql )
			throws SQLException {
		if( conn == null || sql == null ) {
			throw new TransmitException( TransmitException.DAO_ERROR );
		}
		try( final PreparedStatement stmt =
				conn.prepareStatement( sql.getProperty( SELECT_PROBLEM_REPORT_BY_ID ) ) ) {
		stmt.setString( 1, recordId );
		final ResultSet rs = stmt.executeQuery();
		// Only the first matching row is used.
		if( rs.next() ) {
			final ProblemRecord record = new ProblemRecord();
			record.setRecordId( recordId );
			DAOHelper.populateObject( record, rs, sql );
			return record;
		} else {
			// No records
			throw new TransmitException( TransmitException.DAO_NOT_FOUND );
		}
		}
	}

	/**
	 * A missing connection or sql is logged and gives an empty array. Otherwise each row becomes a
	 * ProblemRecord filled by reflection.
	 */
	public static ProblemRecord[] getProblemRecords( final Connection conn, final Properties sql ) throws SQLException,
	IllegalAccessException, InstantiationException {
		if( conn == null || sql == null ) {
			TransmitManager.logError( "getProblemRecords - invalid argument: connection:" + conn + " sql:" + sql );
			return new ProblemRecord[ 0 ];
		}
		try( final PreparedStatement stmt =
				conn.prepareStatement( sql.getProperty( SELECT_ALL_PROBLEM_REPORT ) ) ) {
		final ResultSet rs = stmt.executeQuery();
		return ( ProblemRecord[] )DAOHelper.getObjects( ProblemRecord.class, rs, sql );
		}
	}

	/**
	 * Each entry is a row's columns joined with ':', so a select of only the id column gives the
	 * plain ids.
	 */
	public static String[] getProblemRecordIds( final Connection conn, final Properties sql ) throws SQLException,
	IllegalAccessException, InstantiationException {
		if( conn == null || sql == null ) {
			TransmitManager.logError( "getProblemRecords - invalid argument: connection:" + conn + " sql:" + sql );
			return new String[ 0 ];
		}
		try( final PreparedStatement stmt =
				conn.prepareStatement( sql.getProperty( SELECT_ALL_PROBLEM_REPORT_IDS ) ) ) {
		final ResultSet rs = stmt.executeQuery();
		return DAOHelper.getStrings( rs, sql );
		}
	}

	/**
	 * Inserts first. A row that is already there rolls it back, and the same record is then written
	 * as an update. Any other failure is rolled back and thrown as TransmitException type 50.
	 * Occurrence must be non-null on both paths.
	 */
	public static void updateProblemRecord( final ProblemRecord record, final Connection conn, final Properties sql ) {
		if( record == null || conn == null || sql == null ) {
			TransmitManager.logError( "updateProblemRecord - invalid argument: record:" + record + " connection:" + conn + " sql:" + sql );
			return;
		}
		try {
			// With autocommit off, the base record and the problem row commit together or roll
			// back together.
			conn.setAutoCommit( false );
			RecordDAO.insertRecord( record, conn, sql );

			try( final PreparedStatement stmt2 = conn.prepareStatement( sql.getProperty( INSERT_PROBLEM_RECORD ) ) ) {
			stmt2.setString( 1, record.getRecordId() );
			stmt2.setInt( 2, record.getSeverity() );
			stmt2.setTimestamp( 3, new Timestamp( record.getOccurance().getTime() ) );
			stmt2.setBoolean( 4, record.isTest() );
			stmt2.setString( 5, record.getPmr() );
			// New rows always start with state 0; the record's own state is written only on the
			// update path.
			stmt2.setInt( 6, 0 );
			stmt2.setString( 7, record.getReportUri() );
			stmt2.setString( 8, record.getEventId() );
			stmt2.setString( 9, record.getErrorCode() );
			stmt2.setString( 10, record.getProblemDescription() );
			stmt2.execute();
			}

			conn.commit();
			conn.setAutoCommit( true );
		} catch( final SQLException e ) {
			System.out.println( e.getErrorCode() + " " + e.getMessage() );
			try {
				conn.rollback();
				// 23505: the row is already there; any other failure is not an update
				if( !"23505".equals( e.getSQLState() ) ) {
					throw e;
				}
				RecordDAO.updateRecord( record, conn, sql );

				// A state string of "3" gives 3. A null or non-numeric state makes parseInt throw,
				// which keeps ProblemState.UNKNOWN.
				int state = ProblemState.UNKNOWN;
				try {
					state = Integer.parseInt( record.getState() );
				} catch( final Exception e1 ) {
					// keep the default state
				}
				// The update writes no event id, error code or description, so those keep the
				// values from the first insert. The record id is bound last, as the key.
				try( final PreparedStatement stmt2 = conn.prepareStatement( sql.getProperty( UPDATE_PROBLEM_RECORD ) ) ) {
				stmt2.setInt( 1, record.getSeverity() );
				stmt2.setTimestamp( 2, new Timestamp( record.getOccurance().getTime() ) );
				stmt2.setBoolean( 3, record.isTest() );
				stmt2.setString( 4, record.getPmr() );
				stmt2.setInt( 5, state );
				stmt2.setString( 6, record.getReportUri() );
				stmt2.setString( 7, record.getRecordId() );
				stmt2.execute();
				}

				conn.commit();
				conn.setAutoCommit( true );
			} catch( final SQLException e1 ) {
				e1.printStackTrace();
				rollBack( conn );
				throw new TransmitException( TransmitException.DAO_ERROR, e1 );
			}
		}
	}

	/**
	 * Returns silently without a connection or sql. It deletes the problem row, then the
	 * attachments, then the base record, and reports failures only by printing.
	 */
	public static void deleteProblemRecord( final String id, final Connection conn, final Properties sql ) {
		if( conn == null || sql == null )
			return;
		try {
			conn.setAutoCommit( false );
			try( final PreparedStatement stmt = conn.prepareStatement( sql.getProperty( DELETE_PROBLEM_RECORD ) ) ) {
			stmt.setString( 1, id );
			stmt.execute();
			}

			AttachmentRecordDAO.deleteAttachmentRecord( id, conn, sql );
			RecordDAO.deleteRecord( id, conn, sql );
			conn.commit();
		} catch( final SQLException e ) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch( final SQLException e1 ) {
				e1.printStackTrace();
			}
		} finally {
			try {
				conn.setAutoCommit( true );
			} catch( final SQLException e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Undoes the open transaction and turns autocommit back on; a failure of either is printed.
	 */
	static void rollBack( final Connection conn ) {
		// Rolls back before turning autocommit on, because under JDBC rules, switching autocommit
		// on during a transaction commits the pending work.
		try {
			conn.rollback();
			conn.setAutoCommit( true );
		} catch( final SQLException e ) {
			e.printStackTrace();
		}
	}
}
