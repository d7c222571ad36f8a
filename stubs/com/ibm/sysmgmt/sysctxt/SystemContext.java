/*
 * Stand-in for the system-context library: the hardware identity of this machine, from the
 * system properties sysctxt.manufacturer, sysctxt.machine.type, sysctxt.model, sysctxt.serial and
 * sysctxt.system.name (default: the host name); the operating system from the JVM.
 * Not the real library.
 */
package com.ibm.sysmgmt.sysctxt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class SystemContext {

    private String manufacturer;
    private String machineType;
    private String modelNumber;
    private String serialNumber;
    private String systemName;
    private String operatingSystemType;
    private String operatingSystemVersion;

    /** The argument is not used. */
    public static SystemContext getContext(Properties p) throws SystemContextException {
        SystemContext c = new SystemContext();
        c.manufacturer = System.getProperty("sysctxt.manufacturer");
        c.machineType = System.getProperty("sysctxt.machine.type");
        c.modelNumber = System.getProperty("sysctxt.model");
        c.serialNumber = System.getProperty("sysctxt.serial");
        c.systemName = System.getProperty("sysctxt.system.name");
        if (c.systemName == null) {
            c.systemName = hostName();
        }
        c.operatingSystemType = System.getProperty("os.name");
        c.operatingSystemVersion = System.getProperty("os.version");
        return c;
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMachineType() {
        return machineType;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getOperatingSystemType() {
        return operatingSystemType;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }
}
