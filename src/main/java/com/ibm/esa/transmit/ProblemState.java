/*
 * Distinct integer codes, one through six, naming the states a problem can be in.
 */
package com.ibm.esa.transmit;

/**
 * ProblemState
 *
 * Problem states
 */

public interface ProblemState {

	public static final int OPEN = 1;
	public static final int CLOSED = 2;
	public static final int REPORTED = 3;
	public static final int FAILED = 4;
	public static final int UNKNOWN = 5;
	public static final int DETECTED = 6;
	
	
	
}
