package com.ibm.esa.transmit;

import com.ibm.esa.problems.IProblemEntry;

/**
 * TransmitManagerService
 *
 * Supplies problem data. 
 */

public interface TransmitManagerService {
	/**
	 *  The problem entries.
	 *  
	 * @return ProblemEntry[]
	 */
	public IProblemEntry[] getProblemEntry();
	
	
	/**
	 * Delete the problem entry identified by the supplied problem id.
	 * 
	 * @param probID
	 */
	public void deleteProblemEntry(String probID);
	
	
	/** Get the current state of the problem
	 *			
	 * @param probID
	 * @return int
	 */
	public int retrieveProblemState(String probID);
	
	
	/**
	 * return the Entity identifier for the supplied problem.
	 * 
	 * @param probID
	 * @return String
	 */
	public String retrieveEntityID(String probID);
	
}
