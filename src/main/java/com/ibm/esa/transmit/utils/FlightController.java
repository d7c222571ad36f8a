/*
 * Static-only reporting helper whose private constructor keeps other classes from creating
 * instances; record writes one line of the form REPORT: who :: msg to standard error, with no
 * logging framework or level involved.
 */
package com.ibm.esa.transmit.utils;

public class FlightController {

    static public final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
            + "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    private FlightController() {
    }

    public static void record(String who, String msg) {
        System.err.println("REPORT: " + who + " :: " + msg);
    }
}
