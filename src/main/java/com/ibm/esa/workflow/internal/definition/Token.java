/*
 * A workflow token sitting on a place, moving from FREE to LOCKED to CONSUMED. A transition claims
 * it with lock, which records that transition as owner, and only that owner can then consume it.
 * lock, consume and isOwner synchronize on the token, so a claim and its checks cannot interleave.
 */
package com.ibm.esa.workflow.internal.definition;

import com.ibm.esa.workflow.definition.IPlace;
import com.ibm.esa.workflow.definition.IToken;
import com.ibm.esa.workflow.definition.ITransition;

import java.io.Serializable;

public class Token implements IToken,Serializable {

	protected IPlace placement;
	protected IToken.Status status;

	/**
	 * The id is the nanoTime value at creation, as text; equals and hashCode rest on it.
	 */
	protected String id = String.valueOf(System.nanoTime());
	protected ITransition owner;

	
	
	private static final long serialVersionUID = -7063239485721941714L;

	public Token(IPlace placement) {
		status = IToken.Status.FREE;
		// A null placement is allowed and shows as "none" in toString.
		place(placement);
	}

	public IPlace getPlacement() {
		return placement;
	}

	public IToken.Status getStatus() {
		return status;
	}

	protected void changeStatus(IToken.Status status) {
		this.status = status;
	}

	public void place(IPlace place) {
		this.placement = place;
	}

	public synchronized boolean lock(ITransition transition) {
		// Only a FREE token can be locked; any later lock, even by the same transition, returns
		// false.
		if (status.equals(IToken.Status.FREE)) {
			owner = transition;
			changeStatus(IToken.Status.LOCKED);
			return true;
		}
		return false;
	}

	public synchronized boolean consume(ITransition transition) {
		// A token locked by transition A cannot be consumed by B, and a FREE or already CONSUMED
		// token returns false.
		if (status.equals(IToken.Status.LOCKED) && owner != null && owner.equals(transition)) {
			changeStatus(IToken.Status.CONSUMED);
			return true;
		}
		return false;
	}

	public synchronized boolean isOwner(ITransition transition) {
		if (owner != null && owner.equals(transition)) {
			return true;
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public boolean equals(Object o) {
		if (o != null && hashCode() == o.hashCode()) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		String str = "[" + getClass().getName() + ", id: " + id
				+ ", status: " + status;
		if (placement != null) {
			str += ", placement: " + placement.toString();
		} else {
			str += ", placement: none";
		}
		if (owner != null) {
			str += ", owner: " + owner.getId();
		} else {
			str += ", owner: none";
		}
		return str;
	}
}
