/*
 * Unchecked exception that carries an integer category code, chosen from the constants below,
 * alongside the usual message and cause.
 */
package com.ibm.esa.transmit.internal.exceptions;

public class TransmitException extends RuntimeException {
	
	public TransmitException(int type,String msg,Throwable e){
		super(msg,e);
		this.type = type;
	}
	
	public TransmitException(int type,Throwable e){
		super(e);
		this.type = type;
	}
	
	public TransmitException(int type){
		this.type = type;
	}
	/**
	 * Every constructor overwrites this after the initializer runs, so -1 never remains on a
	 * constructed instance.
	 */
	public int type = -1;
	
	public static final int NOT_ENROLLED = 0;
	
	public static final int CREDENTIAL_CREATE_FAILURE = 10;
	public static final int PROFILE_CREATE_FAILURE = 20;
	
	public static final int PROBLEM_FAILURE = 30;
	public static final int DAO_NOT_FOUND = 40;
	public static final int DAO_ERROR = 50;
	
	private static final long serialVersionUID = 1L;

}
