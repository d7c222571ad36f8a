/*
 * Integration tests that start the packaged plug-in through ./run.sh and drive its console over
 * standard input, one process per test. console gives each run a fresh work folder, writes the
 * commands in order, always ends with "shutdown", then collects standard output and checks for a
 * clean exit. Each test then asserts on the printed text, often slicing it at "Method Invoked"
 * markers, so the results depend on the order in which the commands were written.
 */
package com.ibm.esa.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs the packaged plug-in as users do: the README's start command, console commands piped in.
 */
public class ConsoleIT {

    /**
     * Starts ./run.sh on a fresh work folder, pipes the commands and "shutdown", and returns what
     * the console printed. "await:PATH" waits until the file PATH (under the work folder) is there
     * before the next command.
     */
    static String console(String name, String... commands) throws Exception {
        // Each test gets its own folder under target/it, named by the test, and any leftovers from
        // an earlier run are deleted before the start.
        File work = new File("target/it/" + name);
        TestFramework.delete(work);
        work.mkdirs();
        // Standard error goes to a file in the work folder, so it never mixes with the console
        // output that the assertions read.
        ProcessBuilder builder = new ProcessBuilder("./run.sh").redirectError(new File(work, "stderr.log"));
        // ESA_WORK points the started program at this folder, and the "await:" paths are resolved
        // against the same folder.
        builder.environment().put("ESA_WORK", work.getAbsolutePath());
        Process process = builder.start();
        try (OutputStream in = process.getOutputStream()) {
            for (String command : commands) {
                if (command.startsWith("await:")) {
                    // Flushing first makes sure commands already written reach the process;
                    // otherwise the awaited file might never appear because the command that
                    // creates it is still buffered.
                    in.flush();
                    // Drops the six-character "await:" prefix, so "await:ecc/x" waits for the file
                    // ecc/x under the work folder.
                    File file = new File(work, command.substring(6));
                    TestFramework.waitFor(file.getPath(), file::isFile);
                } else {
                    in.write((command + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            // shutdown is always the last command, and closing the stream at the end of the try
            // block ends the program's input.
            in.write("shutdown\n".getBytes(StandardCharsets.UTF_8));
        }
        // Reading all output before waitFor blocks until the process closes its standard output,
        // and it keeps a full pipe from stalling the process.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // waitFor returns false if the process is still running after 120 seconds, and that fails
        // the test.
        assertTrue("the program ends on shutdown", process.waitFor(120, TimeUnit.SECONDS));
        // The whole console output is the failure message, so a nonzero exit code comes with
        // everything the program printed.
        assertEquals(out, 0, process.exitValue());
        return out;
    }

    @Test
    public void startsActiveWithItsServices() throws Exception {
        String out = console("start", "lb transmit", "services \"(objectClass=com.ibm.esa.*)\"");
        // (?s) lets .* span lines; the pattern expects a bundle line whose state is Active, whose
        // id is 4 and whose name starts with ESA Transmit.
        assertTrue(out, out.matches("(?s).*\\|Active +\\| +4\\|ESA Transmit.*"));
        assertTrue(out, out.contains("{com.ibm.esa.workflow.admin.IWorkflowAdmin}"));
        assertTrue(out, out.contains("{com.ibm.esa.comm.IIBMCommunicator}"));
        assertTrue(out, out.contains("{com.ibm.esa.transmit.descriptor.IDescriptorSelector}"));
    }

    @Test
    public void dumpCommandsPrintTheRunningParts() throws Exception {
        String out = console("dumps", "help", "dumpQueues", "dumpQueuesDispatchers", "dumpProcessors",
            "dumpPersistProviders", "initESADB", "dumpESADB", "dumpAll");
        // The help text must list dumpQueuesDispatchers on its own tab-indented line, and no entry
        // may use the singular spelling dumpQueueDispatchers.
        assertTrue(out, out.contains("\tdumpQueuesDispatchers\n") && !out.contains("dumpQueueDispatchers"));
        assertTrue(out, out.contains("Transmit Queue: 0 waiting"));
        assertTrue(out, out.contains("internal.monitors.MonitorManager@"));
        for (String processor : new String[] { "EED", "Inventory", "Problem", "Profile", "Heartbeat" }) {
            assertTrue(out, out.contains("internal.processors." + processor + "Processor@"));
        }
        assertTrue(out, out.contains("H2 Persistence Provider: jdbc:h2:"));
        // Some expected markers have a leading underscore and some do not, exactly as the console
        // prints them, and each one must appear on its own line.
        for (String dump : new String[] { "_dumpESADB", "dumpDefaultContact", "_dumpDefaultLocation", "_dumpAllContacts",
                "_dumpAllLocations", "_dumpSelectorServices", "_dumpLocationSelectors", "_dumpContactSelectors" }) {
            assertTrue(out, out.contains("Method Invoked: " + dump + "\n"));
        }
    }

    @Test
    public void addContactAndLocationThenDumpThem() throws Exception {
        String out = console("enable", "dumpDefaultContact", "addContact", "addLocation", "dumpDefaultContact",
            "dumpDefaultLocation", "dumpAllContacts", "dumpAllLocations", "dumpSelectorServices");
        // The text between the first dumpDefaultContact marker and the _addContact marker is the
        // output from before any contact existed, so it must not show the test contact or its
        // city.
        String before = out.substring(out.indexOf("Method Invoked: dumpDefaultContact"), out.indexOf("Method Invoked: _addContact"));
        assertTrue(before, !before.contains("Test Contact") && !before.contains("Dallas"));
        // lastIndexOf selects the second dumpDefaultContact, which runs after addContact and
        // addLocation.
        String contact = out.substring(out.lastIndexOf("Method Invoked: dumpDefaultContact"));
        assertTrue(contact, contact.contains("\nTest Contact\nDallas\nTX\nUS\n555-555-5555\nExample Corp\n"));
        String location = out.substring(out.indexOf("Method Invoked: _dumpDefaultLocation"));
        assertTrue(location, location.contains("\nDallas\nTX\nUS\n"));
        assertTrue(out, out.contains("contact.name=Test Contact\n") && out.contains("location.city=Dallas\n"));
        assertTrue(out, out.contains("ESA Contact and Location Selector"));
    }

    @Test
    public void sendTestProblemIsStoredWithItsServiceRequest() throws Exception {
        // The await holds back dumpESADB until the problem's EED file exists under the work
        // folder.
        String out = console("testproblem", "sendTestProblem", "await:ecc/provider/problems/SR000001/eed.data.test", "dumpESADB");
        String dump = out.substring(out.indexOf("Method Invoked: _dumpESADB"));
        assertTrue(dump, dump.contains("ErrorCode:CIM.System.RAID.RAID_Array_Flash_Copy_Fail"));
        assertTrue(dump, dump.contains("pmr:SR000001") && dump.contains("reportUri:ecc://problems/SR000001"));
        // The path is given relative to the project folder, matching the folder that console
        // created for "testproblem".
        assertTrue(new File("target/it/testproblem/ecc/provider/problems/SR000001/eed.data.test").isFile());
    }
}
