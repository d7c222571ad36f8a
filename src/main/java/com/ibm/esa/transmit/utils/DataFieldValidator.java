package com.ibm.esa.transmit.utils;

import com.ibm.esa.transmit.internal.utils.ECCHelper;

import org.osgi.framework.ServiceReference;

/**
 * Reads and checks enablement fields of a service reference.
 */
public final class DataFieldValidator {

    private DataFieldValidator() {
    }

    /**
     * The property as a String, "" when it is missing.
     */
    public static String safeGet(ServiceReference ref, String key) {
        return ECCHelper.safeGet(ref, key);
    }

    /**
     * True for a non-blank value.
     */
    public static boolean isValid(String value) {
        return PlatformDetectionHelper.isValid(value);
    }
}
