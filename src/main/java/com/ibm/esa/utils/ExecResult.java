package com.ibm.esa.utils;

/**
 * The outcome of a command: its exit code and what it wrote to standard output.
 */
public class ExecResult {

    private final int exitCode;
    private final String output;

    public ExecResult(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    public boolean isSuccess() {
        return exitCode == 0;
    }

    public String getOutput() {
        return output;
    }
}
