/*
 * Classifies the host environment, and the systems and symptoms it handles, by reading string
 * properties from dictionaries and by asking registered OSGi appliance services, so callers can
 * label outgoing call-home data. The system predicates (OS, architecture, blade, storage,
 * solution) are stateless lookups of keys such as "system.os", "system.os.arch" and "system.type",
 * mostly compared case-insensitively. getCallhomeAppId walks an ordered chain of appliance,
 * director and host-OS checks to pick one CallHomeApp attribute. The AIX and Linux answers are
 * worked out once and cached in volatile fields under double-checked locking. Every appliance
 * query goes through getApplianceServices and combines the answers of all services it returns.
 */
package com.ibm.esa.transmit.utils;

import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.esa.symptom.Symptom;
import com.ibm.esa.transmit.appliance.IApplianceService;
import com.ibm.esa.transmit.internal.Activator;
import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.transmit.internal.core.SystemSelector;
import com.ibm.esa.utils.DirectorHelper;
import com.ibm.esa.utils.ExecCommand;
import com.ibm.esa.utils.ExecResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class PlatformDetectionHelper {
    public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" +
                                            "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" +
    		                                "US Government Users Restricted Rights - Use, duplication or\n" +
    		                                "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Accepted values of the problem-type property, matched case-insensitively by
     * detectIdentityType.
     */
    public static final String IBMi_PROBLEM_TYPE_HARDWARE = "hardware";
    public static final String IBMi_PROBLEM_TYPE_SOFTWARE = "software";
    public static final String IBMi_PROBLEM_TYPE_MICROCODE = "microcode";
    /**
     * Symptom property key read by getIBMiProblemType.
     */
    public static final String IBMi_PROBLEM_TYPE = "ibm.i.problem.type";
    /**
     * The dictionary must be non-null; unlike getIBMiProblemType there is no null guard here.
     */
    public static boolean isIBMi(Dictionary system) {
        // "system.os" wins; "system.os.name" is read only when the first key is absent.
        String osType = (String)system.get("system.os");
        if (osType == null) {
            osType = (String)system.get("system.os.name");
        }
        
        // Lowercasing lets the lowercase os400 token match any case, e.g. "OS400" becomes "os400"
        // and returns true.
        osType = (osType != null) ? osType.toLowerCase() : null;        
        if (osType != null && osType.contains(PlatformDetectionHelper.os400)) {
        	return true;
        }
        
        return false;
    } 
    
    public static String getIBMiComponentId(Symptom symptom) {
        // The component id is taken from the message argument at index 5 of the symptom's event
        // details; no argument there yields null.
        String compId = DataUtils.getMessageArgumentsEventDetailValue(symptom, 5);
        if (compId == null) {
            return null;
        }
        
        // If compId doesn't start with IBM, add IBM as the vendor name
        if (!compId.startsWith("IBM/")) {
        	compId = "IBM/" + compId;
        }
        
        // The prefixed id, e.g. "ABC" becoming "IBM/ABC", is passed on to DataUtils for final
        // formatting; an id that already carries the prefix is not prefixed twice.
        return DataUtils.formatIBMiIdentifier(compId);
    }
    /**
     * Maps the problem-type property to an IdentityType; a null dictionary, a missing property or
     * any other value gives null, while "Hardware" in any case gives hardware.
     */
    public static IdentityType detectIdentityType(Dictionary symptomProps) {
        String ibmiProblemType  = getIBMiProblemType(symptomProps);
        if (IBMi_PROBLEM_TYPE_HARDWARE.equalsIgnoreCase(ibmiProblemType)) {
        	return IdentityType.hardware;
        }
        
        if (IBMi_PROBLEM_TYPE_SOFTWARE.equalsIgnoreCase(ibmiProblemType)) {
        	return IdentityType.software;
        }
        
        if (IBMi_PROBLEM_TYPE_MICROCODE.equalsIgnoreCase(ibmiProblemType)) {
        	return IdentityType.microcode;
        }       
        
        return null;
    }
    
    public static String getIBMiProblemType(Dictionary system) {
        return (system != null) ? (String)system.get(IBMi_PROBLEM_TYPE) : null;
    }

    /**
     * Same lookup order as isIBMi: "system.os", then "system.os.name", lowercased and searched for
     * "aix"; a null dictionary is not allowed.
     */
    public static boolean isAIX(Dictionary system) {
        String osType = (String)system.get("system.os");
        if (osType == null) {
            osType = (String)system.get("system.os.name");
        }
        
        osType = (osType != null) ? osType.toLowerCase() : null;        
        if (osType != null && osType.contains(PlatformDetectionHelper.AIX)) {
        	return true;
        }
        
        return false;
    } 
    
    /**
     * Checks run in a fixed order and the first hit wins, so an appliance or solution environment
     * always overrides the host OS. Purescale is tested before FRM because isInFRM is also true
     * inside Purescale, and the order keeps the Purescale label. Apart from the cached AIX and
     * Linux answers, every call repeats the bundle scan and the service lookups.
     */
    public static ExtendedAttribute getCallhomeAppId() {
        ExtendedAttribute callhomeApp = null;
        if (isServiceStationAppliance()) {
            callhomeApp = new ExtendedAttribute("CallHomeApp", SERVICE_STATION);
        } else if (isInPurescaleSolution()) {
        	callhomeApp = new ExtendedAttribute("CallHomeApp", PURESCALE);
        } else if (isInFRM()) {
        	callhomeApp = new ExtendedAttribute("CallHomeApp", FRM_CALLHOME_APP);
        } else if (isInSDMC()) {
        	callhomeApp = new ExtendedAttribute("CallHomeApp", SDMC_CALLHOME_APP);
        } else if (DirectorHelper.isInDirector()) {
        	callhomeApp = new ExtendedAttribute("CallHomeApp", VANILLA_DIRECTOR);
        } else if (Platform.getOS().equals(WIN32)) {
            callhomeApp = new ExtendedAttribute("CallHomeApp", XESA_WINDOWS_APP);
        } else if (Platform.getOS().equals(PlatformDetectionHelper.AIX)) {
            callhomeApp = AIXCallHomeAppId();
        } else if (Platform.getOS().equals(PlatformDetectionHelper.LINUX)) {
            callhomeApp = LinuxCallHomeAppId();
        }
        // Stays null when no branch matches, for example on an OS other than Windows, AIX or
        // Linux.
        return callhomeApp;
    }
    
    /**
     * Cached AIX answer; volatile so the unsynchronized first check sees a fully built value
     * written by another thread.
     */
    private static volatile ExtendedAttribute powerAIXSystemType = null;
    private static Object powerAIXSyncObject = new Object();
    
    /**
     * Double-checked locking: the discovery script runs at most once per process, and because the
     * finally block always assigns a value, the fields never return to null and later calls skip
     * the lock.
     */
    private static ExtendedAttribute AIXCallHomeAppId() {
        if( powerAIXSystemType == null) {
            synchronized(powerAIXSyncObject) {
                if (powerAIXSystemType == null) {
                    try {
                        Logger.debug("Choosing Power AIX or IVM descriptor in PlatformDetectionHelper...");
                        // The script output is expected in properties format, one key=value per
                        // line.
                        ExecResult result = ExecCommand.runCommand("/usr/esa/bin/sys.discover -f props");
                        if (result.isSuccess()) {
                            Properties outputProperties = new Properties();
                            outputProperties.load(new ByteArrayInputStream(result.getOutput().getBytes()));
                            // If the IVM_CONTROLLED key is missing, getProperty returns null and
                            // trim throws; the catch below logs it and the finally block falls
                            // back to the generic descriptor.
                            String isIVMSystem = outputProperties.getProperty("IVM_CONTROLLED").trim().toLowerCase();

                            if ("true".equals(isIVMSystem)) {
                                Logger.debug("Choosing IVM descriptor in PlatformDetectionHelper.");
                                powerAIXSystemType = new ExtendedAttribute("CallHomeApp", PPC_IVM_APP);
                            } else {
                                Logger.debug("Choosing AIX descriptor in PlatformDetectionHelper.");
                                powerAIXSystemType = new ExtendedAttribute("CallHomeApp", PPC_AIX_APP);
                            }
                        } else {
                            Logger.error("Discover script failed to get AIX/IVM property in PlatformDetectionHelper");
                        }
                    } catch(Exception e) {
                        Logger.error("Unexpected exception getting AIX properties in PlatformDetectionHelper: ", e);
                    } finally {
                        // Runs after success, script failure or an exception, so a failed
                        // discovery still caches GENERIC_APP and is not retried.
                        if (powerAIXSystemType == null) {
                            Logger.error("Choosing generic descriptor in PlatformDetectionHelper.");
                            powerAIXSystemType = new ExtendedAttribute("CallHomeApp", GENERIC_APP);
                        }
                    }
                }
            }
        }
        return powerAIXSystemType;
    }

    /**
     * Cached Linux answer, set once under linuxSyncObject by the same double-checked pattern as
     * the AIX one.
     */
    private static volatile ExtendedAttribute linuxSystemType = null;
    private static Object linuxSyncObject = new Object();

    private static ExtendedAttribute LinuxCallHomeAppId() {
        if( linuxSystemType == null) {
            synchronized(linuxSyncObject) {
                if (linuxSystemType == null) {
                    try {
                        Logger.debug("Choosing linux descriptor in PlatformDetectionHelper...");
                        // Only the presence of the discovery script decides between the two Linux
                        // descriptors; its output is never read on this path.
                        if (new File("/opt/ibm/esa/bin/sys.discover").exists()) {
                            Logger.debug("Choosing Power Linux descriptor in PlatformDetectionHelper...");
                            linuxSystemType = new ExtendedAttribute("CallHomeApp", PPC_PL_APP);
                        } else {
                            Logger.debug("Choosing xESA Linux descriptor in PlatformDetectionHelper...");
                            linuxSystemType = new ExtendedAttribute("CallHomeApp", XESA_LINUX_APP);
                        }
                    } catch (Exception e) {
                        Logger.error("Unexpected exception choosing linux descriptor in PlatformDetectionHelper: " + e);
                    } finally {
                        if (linuxSystemType == null) {
                            Logger.error("Choosing generic descriptor in PlatformDetectionHelper...");
                            linuxSystemType = new ExtendedAttribute("CallHomeApp", GENERIC_APP);
                        }
                    }
                }
            }
        }
        return linuxSystemType;
    }

    /**
     * Returns null outside the service-station appliance, so callers must be ready to add no
     * attribute.
     */
    public static ExtendedAttribute getIdentityComponent() {
        ExtendedAttribute identityComponent = null;
        if (isServiceStationAppliance()) {
            identityComponent = new ExtendedAttribute("IdentityComponent", SERVICE_STATION_COMPONENT);
        }
        return identityComponent;
    }

    /**
     * A null identity is ignored. Otherwise the product is chosen from the architecture of the
     * "PrimarySystem" entry.
     */
    public static void setSWSubmitterProduct(Identity swSubmitter) {
        if (swSubmitter == null) {
            return;
        }
        Dictionary props = new SystemSelector().getSystem("PrimarySystem").getProperties();
        // PPC is tested first; an architecture that is neither PPC nor x86, or is missing, falls
        // through to the last product code.
        if (isPPC(props)) {
            swSubmitter.setProduct("IBM/5765DRPAS");
        } else if (isX(props)) {
            swSubmitter.setProduct("IBM/5765DRXLS");
        } else {
            swSubmitter.setProduct("IBM/5765DRXWS");
        }
    }


    /**
     * Property key holding the service processor type; both IMM values share the same leading
     * text.
     */
    public static final String SERVICE_PROCESSOR_TYPE = "system.service.processor.type";
    public static final String IMMv1_SP = "integrated-management-module";
    public static final String IMMv2_SP = "integrated-management-module2";

    /**
     * Lowercase OS tokens, compared against lowercased property values or against
     * Platform.getOS().
     */
    public static final String AIX = "aix";
    public static final String IVM = "ivm";
    public static final String WINDOWS = "windows";
    public static final String WIN32 = "win32";
    public static final String LINUX = "linux"; 

	/**
	 * Tokens that isI5 looks for case-insensitively in the OS and architecture properties.
	 */
	private static final String IBMi = "IBMi";
    private static final String i5OS = "i5OS";
    private static final String i5 = "i5";
    public static final String os400 = "os400";

    /**
     * Architecture tokens for isPPC; matching is a case-insensitive substring test.
     */
    public static final String PPC = "ppc";
    private static final String PPC64 = "ppc64";
    private static final String PPC32 = "ppc32";

    /**
     * Architecture tokens for isX; "x86_64" already matches through "x86".
     */
    public static final String X86 = "x86";
    private static final String X64 = "x64";
    private static final String X86_64 = "x86_64";

    // System Types
    public static final String BBP = "SmartBusiness";
    /**
     * Symptom property key holding the resource type of the event source.
     */
    private static final String EVENT_SOURCE_RESOURCE_TYPE = "EVENT_SOURCE_RESOURCE_TYPE";
    public static final String BLADE_CHASSIS = "SystemChassis";
	public static final String BLADE_SERVER = "BladeServer";
	public static final String SERVER = "Server";
	public static final String STORAGE_PLATFORM = "StoragePlatform";
	public static final String STORAGE_SUBSYSTEM = "StorageSubsystem";

	/**
	 * Symptom property keys that hasSolutionMTSN requires to be present and non-blank.
	 */
	public static final String ISS_HARDWARE_MACHINE_TYPE = "ISS_HARDWARE_MACHINE_TYPE";
	public static final String ISS_HARDWARE_MACHINE_MODEL = "ISS_HARDWARE_MACHINE_MODEL";
	public static final String ISS_HARDWARE_MACHINE_SERIAL = "ISS_HARDWARE_MACHINE_SERIAL";
	
    /**
     * Values placed in the CallHomeApp attribute by getCallhomeAppId and its AIX and Linux
     * helpers.
     */
    public static final String FRM_CALLHOME_APP = "Service Agent - FRM";
    public static final String SDMC_CALLHOME_APP = "Service Agent - SDMC";
    public static final String VANILLA_DIRECTOR = "Service Agent - ISD";
    public static final String PURESCALE = "Service Agent - IPAS";
    public static final String XESA_WINDOWS_APP = "Service Agent - xESAw";
    public static final String XESA_LINUX_APP = "Service Agent - xESAl";
    public static final String SERVICE_STATION = "Service Agent - Technical Support Appliance";
    public static final String PPC_AIX_APP = "Service Agent - pESA";
    public static final String PPC_IVM_APP = "Service Agent - IVM";
    public static final String PPC_PL_APP = "Service Agent - PL";
    public static final String GENERIC_APP = "Service Agent";
    public static final String SERVICE_STATION_COMPONENT = "TECHNICAL_SUPPORT_APPLIANCE";

    /**
     * Both tests must pass, so the dictionary needs a PPC architecture and an AIX OS value.
     */
    public static boolean isPPC_AIX(Dictionary system) {
        if (isPPC(system) && isAIX(system)) {
            return true;
        }
        return false;
    }
   
    /**
     * A missing "system.os.arch" makes containsIgnoreCase return false, so the result is false,
     * not an exception.
     */
    public static boolean isPPC(Dictionary system) {
        String osArch = (String)system.get("system.os.arch");
        if (containsIgnoreCase(osArch, PPC)
        || containsIgnoreCase(osArch, PPC64)
        || containsIgnoreCase(osArch, PPC32)) {
            return true;
        }
        return false;
    }

    public static boolean isX(Dictionary system) {
        String osArch = (String)system.get("system.os.arch");
        if (containsIgnoreCase(osArch, X86)
        || containsIgnoreCase(osArch, X64)
        || containsIgnoreCase(osArch, X86_64)) {
            return true;
        }
        return false;
    }

    /**
     * All three conditions must hold: the system type is Server, the service processor type begins
     * with the IMM text, and the server type is not BladeServer.
     */
    public static boolean isNonBladeWithIMMServiceProcessor(Dictionary system) {
        // 1. Server?
        String endpointType = (String)system.get("system.type");
        if (!SERVER.equalsIgnoreCase(endpointType)) {
        	return false;
        }

        // 2. Service Processor Is IMM?
        String spType = (String)system.get(PlatformDetectionHelper.SERVICE_PROCESSOR_TYPE);
        if (spType == null) {
        	return false;
        }
        // Whitespace is trimmed first, but the prefix test stays case-sensitive. Both
        // "integrated-management-module" and "integrated-management-module2" pass because the
        // second starts with the first.
        spType = spType.trim();
        if (!spType.startsWith(IMMv1_SP)) {
        	return false;
        }
        
        // 3. Not Blade?
        String serverType = (String)system.get("system.server.type");
        // A missing "system.server.type" counts as not a blade, so the method returns true.
        if (BLADE_SERVER.equalsIgnoreCase(serverType)) {
        	return false;
        }
        
        return true;
    }

    public static boolean isBladeChassis(Dictionary system) {
    	String endpointType = (String)system.get("system.type");
        return BLADE_CHASSIS.equalsIgnoreCase(endpointType);
    }

    public static boolean isBlade(Dictionary system) {
        String serverType = (String)system.get("system.server.type");
        return BLADE_SERVER.equalsIgnoreCase(serverType);
    }

    /**
     * Reads the resource type from the symptom's own properties, not from a system dictionary.
     */
    public static boolean isBladeChassis(Symptom symptom) {
        Dictionary prop = symptom.getProperties();
    	String resourceType = (String)prop.get(EVENT_SOURCE_RESOURCE_TYPE);
        return BLADE_CHASSIS.equalsIgnoreCase(resourceType);
    }

    /**
     * True when the system type is either StorageSubsystem or StoragePlatform, compared
     * case-insensitively.
     */
    public static boolean isStorage(Dictionary system) {
        if (isStorageArray(system) || isStorageEnclosure(system)) {
            return true;
        }
        return false;
    }

    public static boolean isStorageArray(Dictionary system) {
        String systemType = (String)system.get("system.type");
        return STORAGE_SUBSYSTEM.equalsIgnoreCase(systemType);
    }

    public static boolean isStorageEnclosure(Dictionary system) {
        String systemType = (String)system.get("system.type");
        return STORAGE_PLATFORM.equalsIgnoreCase(systemType);
    }

    /**
     * Unlike most checks here, the "SmartBusiness" substring test is case-sensitive.
     */
    public static boolean isBBP(Dictionary system) {
        String solution = (String)system.get("system.solution");
        if (solution != null && solution.contains(BBP)) {
            return true;
        }
        return false;
    }

    /**
     * Prefers "system.name" and falls back to "system.host.name"; a null dictionary or both keys
     * missing yields null.
     */
    public static String getSystemName(Dictionary sysInfo) {
        if (sysInfo == null) {
            return null;
        }
        
        String sysName = (String)sysInfo.get("system.name");
        
        if (sysName == null) {
            sysName = (String)sysInfo.get("system.host.name");
        }
        return sysName;
    }

    /**
     * Checks the architecture first, then "system.os", and only then "system.os.name"; any of the
     * three tokens in either OS value counts.
     */
    public static boolean isI5(Dictionary system) {
        String osArch = (String)system.get("system.os.arch");
        if (containsIgnoreCase(osArch, i5)) {
            return true;
        }

        String os = (String)system.get("system.os");
        if (containsIgnoreCase(os, os400)
        || containsIgnoreCase(os, IBMi)
        || containsIgnoreCase(os, i5OS)) {
            return true;
        } else {
            String osName = (String)system.get("system.os.name");
            if (containsIgnoreCase(osName, os400) || containsIgnoreCase(osName, IBMi) || containsIgnoreCase(osName, i5OS))
                return true;
        }
        return false;
    }

    /**
     * A null string or substring gives false; both sides are lowercased, so "PPC64" contains
     * "ppc".
     */
    public static boolean containsIgnoreCase(String str, String subStr) {
        if (str != null && subStr != null) {
            return str.toLowerCase().contains(subStr.toLowerCase());
        }
        return false;
    }
    
    /**
     * A null dictionary gives false. Each of the type, model and serial values must pass isValid.
     */
    public final static boolean hasSolutionMTSN (Dictionary symptomProperties) {
    	if (symptomProperties == null) {
    		return false;
    	}
  
    	if (isValid(symptomProperties.get(ISS_HARDWARE_MACHINE_TYPE))
    	      && isValid(symptomProperties.get(ISS_HARDWARE_MACHINE_MODEL))
    	      && isValid(symptomProperties.get(ISS_HARDWARE_MACHINE_SERIAL))) {
    		return true;
    	}    	
    	return false;
    }
    
    /**
     * Blank values fail: " " trims to length 0 and returns false, while a non-string value is
     * judged by its toString.
     */
    public final static boolean isValid(Object value) {
    	if (value == null)  {
    		return false;
    	}
    	
    	if (value.toString().trim().length() > 0) {
    		return true;
    	}
    	    	
    	return false;
    }
    
    /**
     * Returns null rather than an empty list when the bundle context is unset, the lookup throws,
     * or no services are registered.
     */
    public final static List<IApplianceService> getApplianceServices() {
        ServiceReference[] serviceReferenceArray = null;
        try {
            if (Activator.context != null) {
                // A null filter asks for every service registered under the interface name; OSGi
                // returns null when there are none.
                serviceReferenceArray = Activator.context.getAllServiceReferences(IApplianceService.class.getName(), null);
            }
        } catch (Exception e) {
            Logger.warn("SSM hit an exception getting all IApplianceServices.", e);
        }

        if ((serviceReferenceArray == null) || (serviceReferenceArray != null && serviceReferenceArray.length == 0)) {
            return null;
        }

        List<IApplianceService> serviceList = new ArrayList<IApplianceService>();
        for (ServiceReference ref : serviceReferenceArray) {
            // The use count for each reference is released right after the service object is
            // fetched; the object itself stays in the list. Null service objects are dropped.
            IApplianceService service = (IApplianceService) Activator.context.getService(ref);
            Activator.context.ungetService(ref);
            if (service != null) {
                serviceList.add(service);
            }
        }
        Logger.debug("ESA found " + serviceList.size() + " IApplianceServices.");
        return serviceList;
    }

    /**
     * Returns true if any service reports the given type, compared case-insensitively. Null or
     * empty input, or no services, gives false.
     */
    public final static boolean checkApplianceServicesForType(String type) {
        Logger.debug("ESA checkApplianceServicesForType() called with type: " + type);

        if ((type == null) || (type != null && type.length() == 0)) {
            return false;
        }

        List<IApplianceService> applianceServiceList = null;

        // Throwable is caught, not just Exception, so errors during service lookup also give false
        // and do not reach callers such as the environment checks.
        try {
            applianceServiceList = getApplianceServices();
        } catch (Throwable e) {
            Logger.debug("ESA checkApplianceServicesForType() caught a throwable trying to find appliance services.", e);
            return false;
        }

        if ((applianceServiceList == null)
        || (applianceServiceList != null && applianceServiceList.size() == 0)) {
            return false;
        }

        boolean returnValue = false;

        // The loop does not stop at the first match. A service that throws is skipped and does not
        // change the result.
        for (IApplianceService applianceService : applianceServiceList) {
            try {
                if ((applianceService != null) && (type.equalsIgnoreCase(applianceService.getApplianceType()))) {
                    returnValue = true; // keep checking the remaining services
                }
            } catch (UnsupportedOperationException uoe) {
                // do nothing, we drop to the next service
            } catch (Exception e) {
                Logger.debug("ESA checkApplianceServicesForType() caught an exception).", e);
            }
        }
        Logger.debug("ESA checkApplianceServicesForType() is returning: " + returnValue);
        return returnValue;
    }

    /**
     * Returns null when no services exist or none reports a version.
     */
    public final static String checkApplianceServicesForVersion() {
        Logger.debug("ESA checkApplianceServicesForVersion() called.");

        List<IApplianceService> applianceServiceList = getApplianceServices();

        if ((applianceServiceList == null)
        || (applianceServiceList != null && applianceServiceList.size() == 0)) {
            return null;
        }

        String version = null; // the last service that reports a version wins

        // Each reported version overwrites the result. A later service returning null or
        // throwing keeps an earlier version.
        for (IApplianceService applianceService : applianceServiceList) {
            try {
                String reported = applianceService.getApplianceVersion();
                if (reported != null) {
                    version = reported;
                }
            } catch (UnsupportedOperationException uoe) {
                // do nothing, we drop to the next service
            } catch (Exception e) {
                Logger.debug("ESA checkApplianceServicesForVersion() caught an exception.", e);
            }
        }
        Logger.debug("ESA checkApplianceServicesForVersion() is returning: " + version);
        return version;
    }   

    /**
     * Returns true if any service says the system id is a hardware appliance. Null or empty ids
     * and the absence of services give false.
     */
    public final static boolean checkApplianceServicesForHWAppliance(String systemId) {
        Logger.debug("ESA checkApplianceServicesForHWAppliance() called with systemId: " + systemId);

        if ((systemId == null) || (systemId != null && systemId.length() == 0)) {
                return false;
        }

        List<IApplianceService> applianceServiceList = getApplianceServices();

        if ((applianceServiceList == null)
                || (applianceServiceList != null && applianceServiceList.size() == 0)) {
            return false;
        }

        boolean returnValue = false;

        // Every service is asked even after one returns true; exceptions from a single service are
        // logged or ignored.
        for (IApplianceService applianceService : applianceServiceList) {
            try {
                if ((applianceService != null) && applianceService.isHardwareAppliance(systemId)) {
                    returnValue = true; // keep checking the remaining services
                }
            } catch (UnsupportedOperationException uoe) {
                // do nothing, we drop to the next service
            } catch (Exception e) {
                Logger.debug("ESA checkApplianceServicesForHWAppliance() caught an exception.", e);
            }
        }
        Logger.debug("ESA checkApplianceServicesForHWAppliance() is returning: " + returnValue);
        return returnValue;
    }
                
    /**
     * SDMC: determine if the ESA code-stack is running in SDMC
     */
    public final static boolean isInSDMC() {
        // One appliance-service lookup per call; the result is not cached.
        return checkApplianceServicesForType("SDMC");
    }

    /**
     * Determine if the ESA code-stack is running in SDMC, FRM or a Purescale solution
     */
    public final static boolean hasSDMCcodeStack() {
		// Short-circuit evaluation: an SDMC hit costs one service lookup, while a full miss costs
		// four, since isInFRM itself runs two.
		if (isInSDMC() || isInFRM() || isInPurescaleSolution()) {
			return true;
		} else {
               return false;
        }
    }


    /**
     * FRM: determine if the ESA code-stack is running in FRM
     */
    public final static boolean isInFRM() {
        // Purescale counts as FRM, so this is true whenever isInPurescaleSolution is true or a
        // service reports type "FSM".
        if (isInPurescaleSolution() || checkApplianceServicesForType("FSM")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determine if the ESA code-stack is running in a Purescale solution
     */
    public final static boolean isInPurescaleSolution() {
        // The type match is case-insensitive, so a service reporting "PURESCALE" also counts.
        return checkApplianceServicesForType("Purescale");
    }

	/**
	 * Returns true if running in an Director environment.
	 */
	public static boolean isDirector() {
		// Delegates directly to DirectorHelper; no state is kept here.
		return DirectorHelper.isInDirector();
	}

    /**
     * Returns true if running in an Service Station appliance environment.
     */
    public static boolean isServiceStationAppliance() {
        // Checks the installed bundles, not the services, so a present bundle counts whatever its
        // state.
        BundleContext bc = Activator.getBundleContext();
        Bundle[] bundles = bc.getBundles();
        for (Bundle b:bundles) {
            // Matches the exact, case-sensitive symbolic name; the loop returns on the first
            // match.
            if (b.getSymbolicName().equals("com.ibm.servicestation.core")) {
                return true;
            } 
        }
        return false;
    }
    
    /**
     * Asks each service in turn for data of the given appliance type; null or empty types and the
     * absence of services give null.
     */
    public final static Dictionary getSolutionData(String applianceType) {
    	Logger.debug("ESA getSolutionData() called with applianceType: " + applianceType);

    	  if ((applianceType == null) || (applianceType != null && applianceType.length() == 0)) {
          return null;
    	  }

          List<IApplianceService> applianceServiceList = getApplianceServices();

          if ((applianceServiceList == null)
                  || (applianceServiceList != null
                      && applianceServiceList.size() == 0)) {
              return null;
          }
              
          // Services returning null, throwing UnsupportedOperationException or any other exception
          // are skipped, so a later service can still answer.
          for (IApplianceService applianceService : applianceServiceList) {
            	try {
            		if (applianceService == null) {
            			continue;
            		}

            		Dictionary d = applianceService.getApplianceData(applianceType);
            		if (d == null) {
            			continue;
            		}

            		// The first non-null dictionary wins, in the order the service references were
            		// returned, and the rest are not asked.
            		return d;
            	}
            	catch (UnsupportedOperationException uoe) {
            		// do nothing, we drop to the next service
            	}
            	catch (Exception e) {
            		Logger.debug("ESA getSolutionData() caught an exception.", e);
            	}
            }

          Logger.debug("ESA getSolutionData() is returning null.");
          return null;
    }
}
