package com.ibm.esa.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Where a bundle keeps its files.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * The bundle's state location, or null when there is none.
     */
    public static File getStateLocation(Bundle bundle) {
        try {
            IPath path = Platform.getStateLocation(bundle);
            return path != null ? path.toFile() : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Appends a line to a log file in the workspace's logs folder. A line that cannot be written is
     * dropped.
     */
    public static synchronized void appendToLog(String fileName, String line) {
        try {
            File dir = new File(Platform.getLocation().toFile(), "logs");
            dir.mkdirs();
            Files.writeString(new File(dir, fileName).toPath(), line + System.lineSeparator(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException | RuntimeException e) {
            // nowhere to write it
        }
    }
}
