package com.ibm.esa.audit;

import com.ibm.esa.utils.LocationHelper;

import java.util.Arrays;
import java.util.Date;

/**
 * Writes audit entries, one line each (time, key, arguments), to logs/audit.log in the workspace.
 */
public final class AuditLogManager {

    private AuditLogManager() {
    }

    /**
     * Never throws: an entry that cannot be written is dropped.
     */
    public static void log(String key, Object... args) {
        LocationHelper.appendToLog("audit.log", new Date() + " " + key + " " + Arrays.toString(args));
    }
}
