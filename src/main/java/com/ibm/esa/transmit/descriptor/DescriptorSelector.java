/*
 * Loads Descriptors from the Eclipse extension registry when the object is built, turning each
 * "target" child element into a selector Dictionary. A getDescriptor call first writes platform,
 * transaction type and, where given, file name pattern into the caller's system Dictionary. It
 * then scores every loaded descriptor against that Dictionary and returns the best one. The
 * platform value is worked out by a static helper and kept in a static field shared by all
 * instances.
 */
package com.ibm.esa.transmit.descriptor;

import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.transmit.utils.DataUtils;
import com.ibm.esa.transmit.utils.PlatformDetectionHelper;
import com.ibm.esa.workflow.ICaseContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class DescriptorSelector implements IDescriptorSelector {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" 
		+ "\n"
		+ "(C) Copyright Example Vendor Inc. 2012. All Rights Reserved.\n" 
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n" 
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
	/**
	 * Holds Descriptor objects in registry order. That order decides ties, because only a strictly
	 * higher score replaces the current choice.
	 */
	private List extensions;
	
	/**
	 * The extension registry must be available by the time the object is built, since loading
	 * happens here.
	 */
	public DescriptorSelector() {
		start();
	}
	
	@SuppressWarnings({ "unused", "rawtypes" })
	public Descriptor getDescriptor(String type, ICaseContext context) {
		// The case context must hold an IResource under the "system" key.
		return getDescriptor(type, (IResource) context.getProperties().get("system"));
	}
	
	public Descriptor getDescriptor(String type, IResource system) {
		return getDescriptor(type, system.getProperties());
	}
	
	@SuppressWarnings({ "rawtypes", "unused" })
	public Descriptor getDescriptor(String type, Dictionary system) {
		// The caller's Dictionary is changed here and keeps the added keys after the call.
		populatePlatform(system);
		safePut(system, "transaction_type", type);
		Logger.info("DescriptorSelector find descriptor for: " + system);
		Iterator itr = extensions.iterator();
		Descriptor selectedDescriptor = null;
		// Starting at 0 means a descriptor scoring 0 or -1 is never chosen, and null is returned
		// if none scores higher. With scores A=2, B=3 and C=3, B is chosen.
		int maxMatchedAttributes = 0;
		int matchedAttributes = 0;
		while (itr.hasNext()) {
			Descriptor descriptor = (Descriptor)itr.next();
			matchedAttributes = descriptor.match(system);
			if (matchedAttributes > maxMatchedAttributes) {
				selectedDescriptor = descriptor;
				maxMatchedAttributes = matchedAttributes;
			}
		}
		return selectedDescriptor;
	}
	
	public Descriptor getDescriptor(String type, IResource system, String filePattern) {
		return getDescriptor(type, system.getProperties(), filePattern);
	}
	
	@SuppressWarnings({ "rawtypes", "unused" })
	public Descriptor getDescriptor(String type, Dictionary system, String filePattern) {
		populatePlatform(system);
		//these 2 properties are specific to descriptor selector
		safePut(system, "transaction_type", type);
		// A null filePattern is skipped by safePut, so no pattern key is added.
		safePut(system, "file_name_pattern", filePattern);
		System.err.println("system.os = " +  system.get("system.os"));
		System.err.println("system.os.arch= " + system.get("system.os.arch"));
		System.err.println("system.platform =  " + system.get("system.platform"));
		System.err.println("resourcetype = " + system.get("resourcetype"));
		Logger.info("DescriptorSelector find descriptor for: " + system);
		Iterator itr = extensions.iterator();
		Descriptor selectedDescriptor = null;
		int maxMatchedAttributes = 0;
		int matchedAttributes = 0;
		String value = null;
		while (itr.hasNext()) {
			Descriptor descriptor = (Descriptor)itr.next();
			value = descriptor.getValue();
			System.err.println(value);
			matchedAttributes = descriptor.match(system);
			if (matchedAttributes > maxMatchedAttributes) {
				selectedDescriptor = descriptor;
				maxMatchedAttributes = matchedAttributes;
			}
		}
		if (selectedDescriptor != null) {
			Logger.info("descritor found name:  " + selectedDescriptor.getName() + " value: " + selectedDescriptor.getValue());
		}
		return selectedDescriptor;
	}
	
	/**
	 * Returns null when no descriptor scores above zero.
	 */
	public String getDescriptorValue(String type, Dictionary system) {
		Descriptor descriptor = getDescriptor(type, system);
		if (descriptor != null) {
			return descriptor.getValue();
		}
		return null;
	}
	
	/**
	 * Returns the live internal list, not a copy, so changes to it change later selection.
	 */
	public Collection getAllDescriptors() {
		return extensions;
	}

	/**
	 * Replaces any earlier list and then reloads it from the registry.
	 */
	protected void start() {
		extensions = new ArrayList();
		loadExtensions();
	}
	
	/**
	 * Afterwards the list is null, so start must run again before the descriptor methods are used.
	 */
	public void stop() {
		extensions.clear();
		extensions = null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
	protected void loadExtensions() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] descriptors = reg.getConfigurationElementsFor(EXTENSION_ID);
		for (int i = 0; i < descriptors.length; i++) {
			IConfigurationElement descriptorEle = descriptors[i];
			Logger.info(descriptorEle.getName() + " " + descriptorEle.getAttribute("value"));
			// getAttribute returns null for an attribute that is absent, so a missing
			// filename_syntax reaches FileNameFormatter as null.
			Descriptor descriptor = new Descriptor(descriptorEle.getAttribute("name"), descriptorEle.getAttribute("value"), descriptorEle.getAttribute("filename_syntax"));
			String fileType = descriptorEle.getAttribute("file_type");
			// An empty file_type attribute is ignored, which leaves getFileType to detect the
			// type.
			if (fileType != null && fileType.length() > 0) {
				descriptor.setFileType(fileType);
			}
			IConfigurationElement[] targets = descriptorEle.getChildren("target");
			for (int j = 0; j < targets.length; j++) {
				IConfigurationElement targetEle = targets[j];
				String osName = targetEle.getAttribute("osname");
				String arch = targetEle.getAttribute("architecture");
				String vendor = targetEle.getAttribute("vendor");
				vendor = DataUtils.stripManufactureName(vendor);
				String solution = targetEle.getAttribute("solution");
				String platform = targetEle.getAttribute("platform");
				String resourceType = targetEle.getAttribute("resource_type");
				String transactionType = targetEle.getAttribute("transaction_type");
				String file_name_pattern = targetEle.getAttribute("file_name_pattern");
				
				// The keys mirror those placed on the system Dictionary; attributes that are
				// absent are simply not added to the target.
				Dictionary target = new Hashtable(10);
				safePut(target, "system.os", osName);
				safePut(target, "system.os.arch", arch);
				safePut(target, "system.manufacturer", vendor);
				safePut(target, "system.solution", solution);
				safePut(target, "system.platform", platform);
				safePut(target, "system.type", resourceType);
				safePut(target, "transaction_type", transactionType);
				safePut(target, "file_name_pattern", file_name_pattern);
				descriptor.addTargetSelector(target);
			}	
			extensions.add(descriptor);
		}
	}
	
	/**
	 * Shared by every instance. Each populatePlatform call recomputes it and keeps the latest
	 * result.
	 */
	private static String platform = null;
	
	@SuppressWarnings({ "rawtypes", "unused" })
	protected static void populatePlatform(Dictionary system) {
		if (platform != null) {
			system.put("system.platform", platform);
		}
		// On Director: SDMC with a "dpsm" manager type (any case) gives DPSM; otherwise FRM gives
		// Accipiter; otherwise Director. Off Director it is Standalone. The manager type is read
		// from PlatformManagerType first, then from system.director.pm.type.
		boolean isDirector = PlatformDetectionHelper.isDirector();
		if (isDirector) {
			String platformManagerType = (String) system.get("PlatformManagerType");
			if (platformManagerType == null) {
				platformManagerType = (String) system.get("system.director.pm.type");
			}
			if (PlatformDetectionHelper.isInSDMC() && platformManagerType != null && platformManagerType.equalsIgnoreCase("dpsm")) {
				platform = "DPSM";
			}
			else if (PlatformDetectionHelper.isInFRM()) {
				platform = "Accipiter";
			} else {
				platform = "Director";
			}
		} else {
			platform = "Standalone";
		}
		// Always overwrites any system.platform value already present; platform is never null at
		// this point.
		system.put("system.platform", platform);
	}
	
	/**
	 * Hashtable, used here for targets, throws on null keys or values, so pairs with a null are
	 * skipped instead of put.
	 */
	protected static void safePut(Dictionary props, String key, String value) {
		if (key != null && value != null) {
			props.put(key, value);
		}
	}

	/**
	 * Extension point whose configuration elements loadExtensions reads.
	 */
	private static final String EXTENSION_ID = "com.ibm.esa.transmit.descriptorselector";
	
	private static final String DPSM_BUNDLE_ID = "com.ibm.esa.director.dpsm";


}
