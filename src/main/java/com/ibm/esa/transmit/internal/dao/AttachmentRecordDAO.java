/*
 * Stores attachment records for a parent record across three tables: the base record row written
 * by RecordDAO, an attachment row holding the handle, and a list row linking the parent id to the
 * attachment's record id. init creates the attachment and list tables, and updateAttachment writes
 * all three rows or falls back to updating them. getAttachmentsByRecordId reads the attachments
 * back through DAOHelper's reflective mapping, and deleteAttachmentRecord removes the list and
 * attachment rows. Every method takes an open connection and the loaded sql Properties from its
 * caller, and looks up each statement's text in them by key.
 */
package com.ibm.esa.transmit.internal.dao;

import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.exceptions.TransmitException;
import com.ibm.esa.transmit.internal.model.AttachmentRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class AttachmentRecordDAO {

	/**
	 * Each constant is a key into the sql Properties, not SQL text; the statement is looked up at
	 * the time of each call.
	 */
	private static final String INSERT_ATTACHMENT_RECORD = "INSERT_ATTACHMENT_RECORD";
	private static final String INSERT_ATTACH_LIST = "INSERT_ATTACH_LIST";
	private static final String UPDATE_ATTACHMENT_RECORD = "UPDATE_ATTACHMENT_RECORD";
	private static final String CREATE_TABLE_RECORD_ATTACHMENT = "CREATE_TABLE_RECORD_ATTACHMENT";
	private static final String CREATE_TABLE_RECORD_ATTACH_LIST = "CREATE_TABLE_RECORD_ATTACH_LIST";
	private static final String SELECT_ATTACHMENTS_RECORD_BY_PARENT_ID = "SELECT_ATTACHMENTS_RECORD_BY_PARENT_ID";
	private static final String DELETE_ATTACH_LIST = "DELETE_ATTACH_LIST";
	private static final String DELETE_ATTACHMENT = "DELETE_ATTACHMENT";

	/**
	 * The two create statements run separately, so a failure of the first does not stop the
	 * second. Any SQLException is reported as an existing table and swallowed.
	 */
	public static void init( Connection conn, Properties sql ) {
		try( final PreparedStatement stmt =
					conn.prepareStatement( sql.getProperty( CREATE_TABLE_RECORD_ATTACHMENT ) ) ) {
			stmt.execute();
		} catch( final SQLException e ) {
			System.out.println( "Table already exists: " + e.getMessage() );
		}
		try( final PreparedStatement stmt =
					conn.prepareStatement( sql.getProperty( CREATE_TABLE_RECORD_ATTACH_LIST ) ) ) {
			stmt.execute();
		} catch( final SQLException e ) {
			System.out.println( "Table already exists: " + e.getMessage() );
		}
	}

	/**
	 * Binds the parent id as the only parameter and builds one AttachmentRecord per row, so no
	 * match gives an empty list. Closing the statement also closes its result set, under JDBC
	 * rules.
	 */
	public static Collection getAttachmentsByRecordId( final String parentId, final Connection conn,
			final Properties sql ) throws SQLException {
		try( final PreparedStatement stmt =
				conn.prepareStatement( sql.getProperty( SELECT_ATTACHMENTS_RECORD_BY_PARENT_ID ) ) ) {
		stmt.setString( 1, parentId );
		final List list = new ArrayList();
		final ResultSet rs = stmt.executeQuery();
		while( rs.next() ) {
			final AttachmentRecord record = new AttachmentRecord();
			// Fields are filled from the columns whose table.column key the sql Properties map to
			// a field name.
			DAOHelper.populateObject( record, rs, sql );
			TransmitManager.log( "getAttachmentsByRecordId() - " + record );
			list.add( record );
		}
		return list;
		}
	}

	/**
	 * Each record is written in its own transaction, in array order. A TransmitException from one
	 * stops the loop and leaves the earlier records committed.
	 */
	public static void updateAttachments( final String parentId, final AttachmentRecord[] records, Connection conn, Properties sql ) {
		for( int i = 0; i < records.length; i++ ) {
			updateAttachment( parentId, records[ i ], conn, sql );
		}
	}

	/**
	 * Tries an insert first. A row that is already there rolls it back, and the same record is then
	 * written as an update. The update path does not write the list row, so it relies on the link
	 * made by the first insert. Any other failure is rolled back and thrown as TransmitException
	 * type 50.
	 */
	public static void updateAttachment( final String parentId, final AttachmentRecord record,
			Connection conn, Properties sql ) {
		TransmitManager.log( "updateAttachment() - " + record );
		try {
			// With autocommit off, the record, attachment and list inserts commit together or roll
			// back together.
			conn.setAutoCommit( false );
			RecordDAO.insertRecord( record, conn, sql );

			try( final PreparedStatement stmt2 = conn.prepareStatement( sql.getProperty( INSERT_ATTACHMENT_RECORD ) ) ) {
			stmt2.setString( 1, record.getRecordId() );
			stmt2.setString( 2, record.getHandle() );
			stmt2.execute();
			}

			// The link row takes the parent id first and the attachment's record id second.
			try( final PreparedStatement stmt3 = conn.prepareStatement( sql.getProperty( INSERT_ATTACH_LIST ) ) ) {
			stmt3.setString( 1, parentId );
			stmt3.setString( 2, record.getRecordId() );
			stmt3.execute();
			}

			conn.commit();
			// On success autocommit is restored here; the failure path restores it through commit
			// below or through rollBack.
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

				// The update takes the handle first and the record id, as its key, second, which
				// is the reverse of the insert's order.
				try( final PreparedStatement stmt2 = conn.prepareStatement( sql.getProperty( UPDATE_ATTACHMENT_RECORD ) ) ) {
				stmt2.setString( 1, record.getHandle() );
				stmt2.setString( 2, record.getRecordId() );
				stmt2.execute();
				}

				conn.commit();
				conn.setAutoCommit( true );
			} catch( final SQLException e1 ) {
				e1.printStackTrace();
				// rollBack undoes the open transaction and turns autocommit back on before the
				// error is rethrown as unchecked.
				ProblemRecordDAO.rollBack( conn );
				throw new TransmitException( TransmitException.DAO_ERROR, e1 );
			}
		}
	}

	/**
	 * Returns silently when there is no connection or sql. It removes the list rows before the
	 * attachment row in one transaction and reports errors only by printing, so callers cannot see
	 * a failure.
	 */
	public static void deleteAttachmentRecord( String id, Connection conn, Properties sql ) {
		if( conn == null || sql == null )
			return;
		try {
			conn.setAutoCommit( false );
			try( final PreparedStatement stmt = conn.prepareStatement( sql.getProperty( DELETE_ATTACH_LIST ) ) ) {
			stmt.setString( 1, id );
			stmt.execute();
			}

			try( final PreparedStatement stmt2 = conn.prepareStatement( sql.getProperty( DELETE_ATTACHMENT ) ) ) {
			stmt2.setString( 1, id );
			stmt2.execute();
			}

			conn.commit();
		} catch( final SQLException e ) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch( final SQLException e1 ) {
				e1.printStackTrace();
			}
		} finally {
			// Runs on both paths, so the connection always leaves this method with autocommit on.
			try {
				conn.setAutoCommit( true );
			} catch( final SQLException e ) {
				e.printStackTrace();
			}
		}
	}

}
