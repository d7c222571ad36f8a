/*
 * Maps JDBC result rows onto Java objects by reflection. For each column, getField builds a
 * table.column key from the metadata and looks up a field name for it in the sql Properties. It
 * finds that field on the class or on up to two superclasses, and populateObject then sets it
 * according to the field's type. getObjects makes one object per row, and getStrings joins each
 * row's columns into a colon-separated string. Reflection errors are printed per column and
 * skipped, so one unmapped column does not stop the others.
 */
package com.ibm.esa.transmit.internal.dao;

import com.ibm.esa.transmit.internal.TransmitManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * This class is a helper tool for populating objects from database result sets
 */
public class DAOHelper {

	/**
	 * Returns the names in column order, turning JDBC's 1-based indexes into array order; a null
	 * result set gives an empty array.
	 */
	public static String[] getColumnNames( final ResultSet rs ) throws SQLException {
		if( rs == null ) {
			return new String[ 0 ];
		}
		final ResultSetMetaData rsMetaData = rs.getMetaData();
		final int numberOfColumns = rsMetaData.getColumnCount();
		final List list = new ArrayList();
		for( int i = 1; i < numberOfColumns + 1; i++ ) {
			final String columnName = rsMetaData.getColumnName( i );
			rsMetaData.getTableName( i );
			list.add( columnName );
		}

		return ( String[] )list.toArray( new String[ list.size() ] );
	}

	/**
	 * The result set must already be on a row. A field of a type not matched below, such as long,
	 * is left unchanged.
	 */
	public static void populateObject( final Object obj, final ResultSet rs, final Properties sql ) throws SQLException {

		final String[] columnNames = getColumnNames( rs );
		final Class cls = obj.getClass();

		for( int i = 0; i < columnNames.length; i++ ) {
			final String columnName = columnNames[ i ];
			try {
				// i is the 0-based array index; getField adds one to reach the JDBC column index.
				final Field fld = getField( cls, columnName, rs, i, sql );
				if( fld != null ) {
					final Class type = fld.getType();
					if( type.isAssignableFrom( String.class ) ) {
						final String value = rs.getString( columnName );
						fld.set( obj, value );
					} else if( type.isAssignableFrom( boolean.class ) ) {
						// getBoolean and getInt return false and 0 for SQL NULL, so a null column
						// still overwrites the field.
						final boolean val = rs.getBoolean( columnName );
						System.out.println(  columnName + " = " + val );
						fld.set( obj, val );
					} else if( type.isAssignableFrom( Date.class ) ) {
						final Timestamp ts = rs.getTimestamp( columnName );
						// A NULL timestamp leaves the Date field as it was instead of setting it
						// to null.
						if( ts != null ) {
							fld.set( obj, new Date( ts.getTime() ) );
						}
					} else if( type.isAssignableFrom( int.class ) ) {
						final int val = rs.getInt( columnName );
						fld.set( obj, val );
					} else if( type.isAssignableFrom( String[].class ) ) {
						final String str = rs.getString( columnName );
						// The whole column value becomes a one-element array; for example, "a,b"
						// is stored as {"a,b"} and is not split.
						fld.set( obj, new String[]{str} );
					}
				}
			} catch( final SecurityException e ) {
				e.printStackTrace();
			} catch( final IllegalArgumentException e ) {
				e.printStackTrace();
			} catch( final NoSuchFieldException e ) {
				e.printStackTrace();
			} catch( final IllegalAccessException e ) {
				e.printStackTrace();
			}
		}
		TransmitManager.log( "populateObject() - " + obj.toString() );
	}

	/**
	 * Lookup order: the declared field named by the property, then the same name on the superclass
	 * and on its superclass, and last a public field named after the lowercased column. When no
	 * property maps the key, fieldName is null and the method returns null, so the column is
	 * skipped.
	 */
	public static Field getField( final Class clazz, final String columnName, final ResultSet rs, int colIndex, final Properties sql ) throws NoSuchFieldException {
		Field fld = null;
		try {
			// If the metadata reports table T and column C, the key is "T.C".
			final String key = rs.getMetaData().getTableName( colIndex + 1 ) + "." + columnName;
			final String fieldName = sql.getProperty( key );

			try {
				if( fieldName != null ) {
					fld = clazz.getDeclaredField( fieldName );
					fld.setAccessible( true );
				}
			} catch( final SecurityException e ) {
				e.printStackTrace();
			} catch( final NoSuchFieldException e ) {
				// for super class fields
				try {
					fld = clazz.getSuperclass().getDeclaredField( fieldName );
					fld.setAccessible( true );
				} catch( final NoSuchFieldException e1 ) {
					try {
						// for superclass's superclass fields
						fld = clazz.getSuperclass().getSuperclass().getDeclaredField( fieldName );
						fld.setAccessible( true );
					} catch( final NoSuchFieldException e2 ) {
						fld = clazz.getField( columnName.toLowerCase() );
						fld.setAccessible( true );
					}
				}
			}
		} catch( final SQLException e ) {
			e.printStackTrace();
			// When the metadata cannot be read, only the public lowercased column name is tried,
			// and a miss throws NoSuchFieldException to populateObject.
			fld = clazz.getField( columnName.toLowerCase() );
			fld.setAccessible( true );
		}
		return fld;
	}

	/**
	 * cls needs an accessible no-argument constructor. The array is created with cls as its
	 * element type, so callers can cast it; for example, ProblemRecordDAO casts it to
	 * ProblemRecord[]. No rows gives a zero-length array.
	 */
	public static Object[] getObjects( final Class cls, final ResultSet rs, final Properties sql ) throws SQLException,
	IllegalAccessException, InstantiationException {
		final List list = new ArrayList();
		while( rs.next() ) {
			final Object obj = cls.newInstance();
			populateObject( obj, rs, sql );
			list.add( obj );
		}
		final Object[] array = ( Object[] )Array.newInstance( cls, list.size() );

		return list.toArray( array );
	}

	public static String[] getStrings( final ResultSet rs, final Properties sql ) throws SQLException {
		final List list = new ArrayList();

		while( rs.next() ) {
			final String[] columns = getColumnNames( rs );
			// Columns are joined with ':'; for example, a row of "A1" and "B2" gives "A1:B2", and
			// an SQL NULL is added as the text "null".
			String entry = "";
			for( int i = 0; i < columns.length; i++ ) {
				if( entry.length() == 0 ) {
					entry += rs.getString( i + 1 );
				} else {
					entry += ":" + rs.getString( i + 1 );
				}
			}
			list.add( entry );
		}

		return ( String[] )list.toArray( new String[ list.size() ] );
	}
}
