/*
 * Carries one ACL update: a system id and an alternate entity id, which are set at construction
 * and make up its identity, plus a local problem id and URI attached later. equals and hashCode
 * look only at the two ids.
 */
package com.ibm.esa.transmit.acl;

public class AclUpdate implements IAclUpdate {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" 
		+ "\n"
		+ "(C) Copyright Example Vendor Inc. 2012. All Rights Reserved.\n" 
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n" 
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
	private static final long serialVersionUID = 1L;
	private String systemId;
	private String altEntityId;
	/**
	 * problemId and problemURI are left out of equals and hashCode, so two updates that differ
	 * only in problem data compare equal and hash alike.
	 */
	private String problemId;
	private String problemURI;
	
	public AclUpdate(String systemId, String altEntityId) 
	{
		this.systemId = systemId;
		this.altEntityId = altEntityId;
	}
	
	@Override
	public String getSystemId()
	{
		return this.systemId;
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("AclUpdate ").append("[altEntityId=").append(this.altEntityId).append(", systemId=").append(this.systemId).append("]").toString();
	}
	
	@Override
	public void setSystemId(String systemId) 
	{
		this.systemId = systemId;
	}
	
	@Override
	public String getAltEntityId() 
	{
		return this.altEntityId;
	}
	
	@Override
	public void setAltEntityId(String altEntityId) 
	{
		this.altEntityId = altEntityId;
	}
	
	public String getLocalProblemId() {
		return problemId;
	}
	 
	public void setLocalProblemId(String problemId) {
		this.problemId = problemId;
	}

	public void setLocalProblemURI(String problemURI) {
		this.problemURI = problemURI;
	}

	public String getLocalProblemURI() {
		return problemURI;
	}

	/**
	 * Uses the usual 31-multiplier mix of altEntityId and then systemId, with a null id counting
	 * as 0, so it agrees with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((altEntityId == null) ? 0 : altEntityId.hashCode());
		result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact-class check means an instance of a subclass is never equal to a plain
		// AclUpdate, even with the same ids.
		if (getClass() != obj.getClass())
			return false;
		AclUpdate other = (AclUpdate) obj;
		// Two null ids count as equal; a null on one side only makes the objects unequal.
		if (altEntityId == null) {
			if (other.altEntityId != null)
				return false;
		} else if (!altEntityId.equals(other.altEntityId))
			return false;
		if (systemId == null) {
			if (other.systemId != null)
				return false;
		} else if (!systemId.equals(other.systemId))
			return false;
		return true;
	}
}
