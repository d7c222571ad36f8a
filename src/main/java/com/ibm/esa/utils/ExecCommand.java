package com.ibm.esa.utils;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Runs a command line (words split on blanks) and waits for it.
 */
public final class ExecCommand {

    private ExecCommand() {
    }

    /**
     * A command that cannot be started gives exit code -1 and no output.
     */
    public static ExecResult runCommand(String commandLine) {
        try {
            Process process = new ProcessBuilder(commandLine.trim().split("\\s+")).start();
            String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
            return new ExecResult(process.waitFor(), output);
        } catch (IOException e) {
            return new ExecResult(-1, "");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ExecResult(-1, "");
        }
    }
}
