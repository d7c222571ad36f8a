package com.ibm.esa.transmit.utils;

import com.ibm.esa.symptom.Symptom;

/**
 * Small conversions of data values.
 */
public final class DataUtils {

    private DataUtils() {
    }

    /**
     * The vendor name of a descriptor target without surrounding blanks; null stays null. Lists
     * ("a,b"), "*" and "all" are kept for the target filter.
     */
    public static String stripManufactureName(String vendor) {
        return vendor != null ? vendor.trim() : null;
    }

    /**
     * Element index of the symptom's MessageArguments property (a String array), or null when it
     * has none there.
     */
    public static String getMessageArgumentsEventDetailValue(Symptom symptom, int index) {
        Object args = symptom != null ? symptom.getProperties().get("MessageArguments") : null;
        if (args instanceof String[] && index >= 0 && index < ((String[]) args).length) {
            return ((String[]) args)[index];
        }
        return null;
    }

    /**
     * The identifier as it is.
     */
    public static String formatIBMiIdentifier(String identifier) {
        return identifier;
    }
}
