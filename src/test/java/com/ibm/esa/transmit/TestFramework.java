package com.ibm.esa.transmit;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import com.ibm.esa.problems.IProblemListener;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * One real Equinox for all in-process tests: every bundle of the test class path (the plug-in's
 * classes included) installed and started by Atomos, with the settings run.sh gives.
 */
public final class TestFramework {

    static final File WORK = new File("target/framework").getAbsoluteFile();
    static final File ECC = new File(WORK, "ecc");
    static final File WORKSPACE = new File(WORK, "workspace");
    static final File STATE = new File(WORKSPACE, ".metadata/.plugins/com.ibm.esa.transmit");

    private static Framework framework;

    private TestFramework() {
    }

    static synchronized BundleContext context() throws Exception {
        if (framework == null) {
            delete(WORK);
            ECC.mkdirs();
            System.setProperty("ecc.root", ECC.getPath());
            System.setProperty("sysctxt.manufacturer", "IBM");
            System.setProperty("sysctxt.machine.type", "7915");
            System.setProperty("sysctxt.model", "AC1");
            System.setProperty("sysctxt.serial", "06ABCDE");
            System.setProperty("sysctxt.system.name", "esa-host");
            Map<String, String> config = new HashMap<>();
            config.put("org.osgi.framework.storage", new File(WORK, "storage").getPath());
            config.put("org.osgi.framework.storage.clean", "onFirstInit");
            config.put("osgi.instance.area", WORKSPACE.toURI().toString());
            config.put("gosh.args", "--nointeractive");
            config.put("eclipse.consoleLog", "true");
            // lets a test add registry contributions
            config.put("eclipse.registry.nulltoken", "true");
            framework = Atomos.newAtomos().newFramework(config);
            framework.start();
            framework.getBundleContext().registerService(IProblemListener.class,
                event -> EVENTS.add(event.getType() + ":" + (event.getEntry() != null ? event.getEntry().getId() : null)), null);
        }
        return bundle().getBundleContext();
    }

    /** The framework's own context, valid while the plug-in is stopped. */
    static BundleContext system() throws Exception {
        context();
        return framework.getBundleContext();
    }

    /** The problem events that reached the tests' listener, as "type:id", in order. */
    static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    /** Waits for the problem event. */
    static void waitForEvent(int type, String id) throws Exception {
        waitFor("problem event " + type + " of " + id, () -> EVENTS.contains(type + ":" + id));
    }

    static Bundle bundle() {
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            if ("com.ibm.esa.transmit".equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        throw new IllegalStateException("the plug-in is not installed");
    }

    static <T> T service(Class<T> type) throws Exception {
        BundleContext context = context();
        return type.cast(context.getService(context.getServiceReference(type.getName())));
    }

    /** Waits up to 30 seconds for the condition. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A properties file of the service-provider store (empty when it is not there). */
    static Properties stored(String path) throws IOException {
        Properties stored = new Properties();
        File file = new File(ECC, "provider/" + path);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                stored.load(in);
            }
        }
        return stored;
    }

    /** How many entries a folder of the service-provider store has. */
    static int count(String folder) {
        String[] names = new File(ECC, "provider/" + folder).list();
        return names != null ? names.length : 0;
    }

    /** The text of a log file in the workspace's logs folder ("" when it is not there). */
    static String log(String name) throws IOException {
        File file = new File(WORKSPACE, "logs/" + name);
        return file.isFile() ? Files.readString(file.toPath()) : "";
    }

    static void delete(File file) throws IOException {
        if (file.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(file.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }
}
