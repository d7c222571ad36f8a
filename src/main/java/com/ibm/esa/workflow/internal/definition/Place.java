/*
 * Node of the workflow net: a type (Intermediate unless given), an optional guard that transitions
 * check before putting a token here, and a set of outgoing transitions. Linking is two-way, since
 * adding an outgoing transition also registers this place as that transition's incoming place.
 * Identity rests only on the counter-issued id.
 */
package com.ibm.esa.workflow.internal.definition;

import com.ibm.esa.workflow.definition.IGuard;
import com.ibm.esa.workflow.definition.IPlace;
import com.ibm.esa.workflow.definition.ITransition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Place implements IPlace {

	protected IPlace.Type type = IPlace.Type.Intermediate;
	/**
	 * Must be declared before START_PLACE and END_PLACE so it exists when they are built during
	 * class initialization; they therefore take ids "1" and "2".
	 */
	private static final AtomicLong NEXT_ID = new AtomicLong();

	/**
	 * The id is a number counted up for each place and is the place's whole identity. hashCode and
	 * equals are built on it, and PlaceFactory keys its registry by it.
	 */
	protected String id = String.valueOf(NEXT_ID.incrementAndGet());
	/**
	 * Used as a set keyed by the transition itself, so adding the same transition twice keeps one
	 * entry.
	 */
	protected Map<ITransition, ITransition> outgoingTransitions = new HashMap<ITransition, ITransition>(2);
	protected IGuard guard;

	protected final static Place START_PLACE = new Place(IPlace.Type.Start);
	protected final static Place END_PLACE = new Place(IPlace.Type.End);

	public Place() {
	}

	public Place(IPlace.Type type) {
		this();
		this.type = type;
	}

	public Place(IGuard guard) {
		this();
		this.guard = guard;
	}

	public Place(IPlace.Type type, IGuard guard) {
		this();
		this.guard = guard;
		this.type = type;
	}

	public IGuard getGuard() {
		return guard;
	}

	public IPlace.Type getType() {
		return type;
	}

	public boolean equals(Object o) {
		// Objects count as equal when their hash codes match, which for places is the hash of the
		// id string.
		if (o != null && hashCode() == o.hashCode()) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		return id.hashCode();
	}

	public ITransition[] getOutgoingTransition() {
		Collection<ITransition> values = outgoingTransitions.values();
		return values.toArray(new ITransition[values.size()]);
	}

	public void addOutgoingTransition(ITransition transition) {
		outgoingTransitions.put(transition, transition);
		// Runs after the put, so the back-link is made on every call, including a repeated one.
		transition.addIncomingPlace(this);
	}

	public String getId() {
		return id;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[" + getClass().getName());
		builder.append(",[id=" + id);
		builder.append(", type=" + type);
		if (guard != null) {
			builder.append(", guard=" + guard.getClass().getName());
		} else {
			builder.append(", guard=no guard");
		}
		builder.append(", outgoing transitions=" + outgoingTransitions.size());
		builder.append("]");
		return builder.toString();
	}
}
