package com.ibm.esa.utils;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Tells whether this agent runs inside the Director management server.
 */
public final class DirectorHelper {

    private DirectorHelper() {
    }

    /**
     * True when a Director bundle (symbolic name com.ibm.director...) is installed.
     */
    public static boolean isInDirector() {
        BundleContext context = FrameworkUtil.getBundle(DirectorHelper.class).getBundleContext();
        for (Bundle bundle : context.getBundles()) {
            String name = bundle.getSymbolicName();
            if (name != null && name.startsWith("com.ibm.director")) {
                return true;
            }
        }
        return false;
    }
}
