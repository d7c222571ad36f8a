/*
 * Writes per-record transmission rows through SQL that is looked up by key in the supplied
 * Properties, so the statement text lives outside this class. init creates the table, and then
 * insertRecord, updateRecord and deleteRecord bind record fields to positional parameters. The
 * configured statements must declare their placeholders in that same order. The caller owns the
 * Connection; each method opens and closes only its own PreparedStatement.
 */
package com.ibm.esa.transmit.internal.dao;

import com.ibm.esa.transmit.internal.model.Record;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

public class RecordDAO {
	private static final String UPDATE_RECORD = "UPDATE_RECORD";
	private static final String INSERT_RECORD = "INSERT_RECORD";
	private static final String DELETE_RECORD = "DELETE_RECORD";

	public RecordDAO(){
		
	}
	
	/**
	 * Any SQLException is printed and swallowed, not only one for an existing table, so repeated
	 * calls at startup never throw.
	 */
	public static void init(Connection conn, Properties sql){
		
		try(PreparedStatement stmt = conn.prepareStatement(sql.getProperty("CREATE_TABLE_RECORD"))){
			stmt.execute();
		}catch(SQLException e){
			System.out.println("Table already exists: "+e.getMessage());
		}	
		
	}
	
	public static void updateRecord(Record record,Connection conn,Properties sql) throws SQLException{
		
			try(PreparedStatement stmt = conn.prepareStatement(sql.getProperty(UPDATE_RECORD))){
			
			// Parameters bind as last-sent time, success flag and attempt count, then the record
			// id that the configured statement matches on. A missing last-sent time is bound as
			// SQL NULL.
			if(record.getLastSent()==null)
				stmt.setNull(1,Types.TIMESTAMP);
			else
				stmt.setTimestamp(1, new Timestamp(record.getLastSent().getTime()));
			stmt.setBoolean(2, record.isSentSuccess());
			stmt.setInt(3,record.getNumberOfAttempts());
			stmt.setString(4, record.getRecordId());
			stmt.execute();	
			}

	}
	
	public static void insertRecord(Record record,Connection conn,Properties sql) throws SQLException{
			try(PreparedStatement stmt = conn.prepareStatement(sql.getProperty(INSERT_RECORD))){
			
			stmt.setString(1, record.getRecordId());
			
			// Only the first system id is stored; a null or empty array stores an empty string
			// instead.
			if(record.getSystemId()==null||record.getSystemId().length<=0)
				stmt.setString(2, "");
			else
				stmt.setString(2, record.getSystemId()[0]);
							
			if(record.getLastSent()==null)
				stmt.setNull(3,Types.TIMESTAMP);
			else
				stmt.setTimestamp(3, new Timestamp(record.getLastSent().getTime()));
			
			stmt.setBoolean(4, record.isSentSuccess());
			stmt.setInt(5, record.getNumberOfAttempts());
			
			stmt.execute();
			}
			
			
	}
	
	public static void deleteRecord(String id,Connection conn,Properties sql){
		// Unlike insert and update, delete returns silently on a null connection or SQL set. It
		// also prints SQL errors instead of throwing them.
		if(conn==null||sql==null)
			return;
		try (PreparedStatement stmt = conn.prepareStatement(sql.getProperty(DELETE_RECORD))) {
			stmt.setString(1, id);
			stmt.execute();
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
	}
	
}
