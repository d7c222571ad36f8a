package com.ibm.esa.problems;

/**
 * A change to a stored problem. Types in use: 1 new record, 2 submitted, 4 submit failed,
 * 5 deleted. The entry may be null.
 */
public class ProblemEvent {

    private final int type;
    private final IProblemEntry entry;

    public ProblemEvent(int type, IProblemEntry entry) {
        this.type = type;
        this.entry = entry;
    }

    public int getType() {
        return type;
    }

    public IProblemEntry getEntry() {
        return entry;
    }

    public String toString() {
        return "ProblemEvent[type=" + type + ", entry=" + (entry != null ? entry.getId() : null) + "]";
    }
}
