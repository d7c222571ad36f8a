/*
 * Builds the protocol objects for a service transmission (a contact, an address, a system
 * identity, an optional cluster environment and retry settings) from the properties of OSGi
 * service references. Most string properties are read through safeGet, which turns a null
 * reference, an empty key or a missing property into "", so the builders produce blank fields
 * rather than nulls. The Integer and Boolean readers fall back to null or false when a value is
 * absent or has the wrong type, and the retry methods then use the ProblemRetryMonitor defaults.
 * The shared static LOGGER records debug traces and the runtime failures these builders catch.
 */
package com.ibm.esa.transmit.internal.utils;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.ecc.protocol.Telephone;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.internal.monitors.ProblemRetryMonitor;

import org.osgi.framework.ServiceReference;

public class ECCHelper {
	
	/**
	 * Returns 0 unless retry.automatically is a Boolean true. When it is true, retry.unlimited
	 * selects Integer.MAX_VALUE, and otherwise the Integer in retry.quantity is used, or the
	 * monitor default. Example: automatic true, unlimited false, quantity 5 gives 5. A quantity
	 * stored as the String "5" is not an Integer, so it gives the default. retryRef must be
	 * non-null, because getBoolean calls getProperty on it directly.
	 */
	public static int toNumberOfRetries(ServiceReference retryRef) {
		boolean automaticallyRetry = ECCHelper.getBoolean(retryRef, "retry.automatically");
		boolean retryUnlimited = ECCHelper.getBoolean(retryRef, "retry.unlimited");
		
		Integer intObject = ECCHelper.getInteger(retryRef, "retry.quantity");
		int numberOfRetries = (intObject != null)? intObject.intValue(): ProblemRetryMonitor.NUMBER_OF_RETRIES;

		if(automaticallyRetry) {
			if(retryUnlimited) {
				return Integer.MAX_VALUE;
			}
			else {
				return numberOfRetries;
			}			
		}
		return 0;
	}

	/**
	 * Returns the Integer in retry.interval, or the monitor default when that property is missing
	 * or not an Integer.
	 */
	public static int toRetryIntervalInMinutes(ServiceReference retryRef) {
		Integer intObject = ECCHelper.getInteger(retryRef, "retry.interval");
		return (intObject != null)? intObject.intValue(): ProblemRetryMonitor.RETRY_INTERVAL_IN_MINUTES;
	}

	public static Contact toDefaultSystemLocationContact(ServiceReference locationRef) {
		String locPhone = ECCHelper.safeGet(locationRef, "location.phone");
		String locCountry = ECCHelper.safeGet(locationRef, "location.country");
		String addr1 = ECCHelper.safeGet(locationRef, "location.address.1");
		String addr2 = ECCHelper.safeGet(locationRef, "location.address.2");
		String addr3 = ECCHelper.safeGet(locationRef, "location.address.3");
		String building = ECCHelper.safeGet(locationRef, "location.building");
		String city = ECCHelper.safeGet(locationRef, "location.city");
		String state = ECCHelper.safeGet(locationRef, "location.state");
		String zip = ECCHelper.safeGet(locationRef, "location.zip");
	
		// The address is attached to the contact before its remaining fields are set. If a setter
		// inside the try throws, the contact is still returned with whatever was set up to that
		// point.
		Contact systemLocation = new Contact();
		Telephone locPh = new Telephone();
		locPh.setNumber(locPhone);
		systemLocation.setVoice(new Telephone[] {locPh});
	
		Address sysAddr = new Address();
		sysAddr.setCountry(locCountry);
		
		systemLocation.setAddress(new Address[] {sysAddr});
		
		try {
			sysAddr.setPostalCode(zip);
			sysAddr.setState(state);
			sysAddr.setCity(city);
			// Address lines and the building are joined with "\n", and empty parts are skipped.
			// Example: addr1 "" and addr2 "B" give "\nB", because only addr1 is written without a
			// separator.
			String addr = "";
			if(addr1 != null && addr1.length() > 0)
				addr += addr1;
			if(addr2 != null && addr2.length() > 0)
				addr += "\n" + addr2;
			if(addr3 != null && addr3.length() > 0)
				addr += "\n" + addr3;
			if(building != null && building.length() > 0)
				addr += "\n" + building;
			sysAddr.setLocaleDependentLines(addr);
		} catch(RuntimeException e) {
			ECCHelper.LOGGER.warn(e.getMessage(), e);
		}
		
	return systemLocation;
	}

	public static Identity toDefaultEnvironment(ServiceReference service) {
		// Stays null unless system.clustered is a Boolean true. A non-Boolean value fails the cast
		// with ClassCastException.
		Identity environment = null;
		LOGGER.debug("toDefaultEnvironment() Service Reference: " + service);
		Boolean isClustered = (Boolean) service.getProperty("system.clustered");
		
		if(isClustered != null && isClustered) {
			LOGGER.debug("toDefaultEnvironment() There is Cluster information...");
			String clusterModel = (String) service.getProperty("system.cluster.model");
			String clusterType = (String) service.getProperty("system.cluster.type");
			String clusterSerial = (String) service.getProperty("system.cluster.serial");
			LOGGER.debug("toDefaultEnvironment() Cluster Model: " + clusterModel +
					     ", Cluster Type: " + clusterType +
					     ", Cluster Serial: " + clusterSerial);

			environment = new Identity();
			environment.setType( IdentityType.cluster );
			environment.setSerialNumber(clusterSerial);
			// The cluster values are read without safeGet, so a missing type or model becomes the
			// text "null" in the concatenation, for example "IBM/null/M".
			environment.setProduct("IBM/" + clusterType + "/" + clusterModel);
		}
		
		return environment;
	}

	/**
	 * Requires system.manufacturer, system.model and system.serial, and throws
	 * IllegalArgumentException carrying a message key when any of them is missing. The remaining
	 * properties are optional and are applied only when present.
	 */
	public static Identity toDefaultSystem(ServiceReference service) {
		String manufacturer = (String) service.getProperty("system.manufacturer");
		if(manufacturer == null) {
			throw new IllegalArgumentException("identity_missing_manufacturer");
		}
		
		String model = (String) service.getProperty("system.model");
		if(model == null) {
			throw new IllegalArgumentException("identity_missing_model");
		}
		
		String serial = (String) service.getProperty("system.serial");
		if(serial == null) {
			throw new IllegalArgumentException("identity_missing_serial");
		}
		 
		Identity s = new Identity();
		s.setType(IdentityType.hardware);
		s.setName("Electronic Service Agent");

		String name = (String) service.getProperty("system.name");
		if(name != null)
			s.setHostName(name);
	
		String mt = (String) service.getProperty("system.ibm.machine.type");
		String mm = (String) service.getProperty("system.ibm.machine.model");
		// Machine type and machine model take precedence over system.model. Example: manufacturer
		// "M", type "9", model "A" gives "M/9/A". Without both of them, the result is
		// manufacturer, an empty middle part and system.model, such as "M//X".
		if(mt != null && mm != null) {
			s.setProduct(manufacturer+"/"+mt+"/"+mm);
		} else {
			s.setProduct(manufacturer+"/" + "/" + model);
		}
		
		s.setSerialNumber(serial);

		// This is set after system.name, so system.host.name overwrites it when both are present.
		String host = (String) service.getProperty("system.host.name");
		if(host != null)
			s.setHostName(host);

		String os = (String) service.getProperty("system.os.name");
		// system.os.name is preferred, and system.os is used only when system.os.name is missing.
		if(os == null)
			os = (String) service.getProperty("system.os");
		if(os != null)
			s.setPlatform(os);

		String version = (String) service.getProperty("system.os.version");
		if(version != null)
			s.setPlatformVersion(version);

		String arch = (String) service.getProperty("system.os.arch");
		if(arch != null)
			s.setReference(arch);

		String partition = (String) service.getProperty("system.partition.id");
		// An absent partition is recorded as "-1", so the partition id is never null.
		if(partition == null )
			partition = "-1";
		s.setPartitionId(partition);
		
		// The id is the manufacturer and the serial joined by a comma, for example "M,123".
		s.setId(manufacturer+","+serial); 
		
		return s;
	}
	
	public static Address toSystemAddress(ServiceReference locationRef) {
		String locCountry = ECCHelper.safeGet(locationRef, "location.country");
		String locState = ECCHelper.safeGet(locationRef, "location.state");
		String locZip = ECCHelper.safeGet(locationRef, "location.zip");
		String locCity = ECCHelper.safeGet(locationRef, "location.city");
		String locAddr1 = ECCHelper.safeGet(locationRef, "location.address.1");
		String locAddr2 = ECCHelper.safeGet(locationRef, "location.address.2");
		String locAddr3 = ECCHelper.safeGet(locationRef, "location.address.3");

		Address sysAddr = new Address();
		sysAddr.setCountry(locCountry);
		sysAddr.setState(locState);
		sysAddr.setCity(locCity);
		// The lines are joined unconditionally. Because safeGet returns "" for missing values,
		// addr1 "A" with nothing else gives "A\n\n", never the text "null".
		sysAddr.setLocaleDependentLines(locAddr1+"\n"+locAddr2+"\n"+locAddr3);
		sysAddr.setPostalCode(locZip);
		
		return sysAddr;
	}

	public static Contact toLocationContact(ServiceReference locRef) {
		// A null reference is only logged. safeGet then returns "" for it, so the contact is built
		// with an empty phone number.
		if(locRef == null) {
			LOGGER.debug("toLocationContact() The Service Reference is null");
		}
		String phone = ECCHelper.safeGet(locRef, "location.phone");
		String name = "Machine Location";

		Contact locContact = new Contact();
		locContact.setName(name);
		Telephone tel = new Telephone();
		tel.setNumber(phone);
		locContact.setVoice(new Telephone[] {tel});
		return locContact;
	}

	public static Contact toContact(ServiceReference contactRef) {
		if(contactRef == null) {
			LOGGER.debug("toContact() The Service Reference is null");
		}
		String comp = ECCHelper.safeGet(contactRef, "contact.company");
		String name = ECCHelper.safeGet(contactRef, "contact.name");
		String phone = ECCHelper.safeGet(contactRef, "contact.phone");
		String email = ECCHelper.safeGet(contactRef, "contact.email");
		String country = ECCHelper.safeGet(contactRef, "contact.country");
		String addr1 = ECCHelper.safeGet(contactRef, "contact.address.1");
		String addr2 = ECCHelper.safeGet(contactRef, "contact.address.2");
		String addr3 = ECCHelper.safeGet(contactRef, "contact.address.3");
		String city = ECCHelper.safeGet(contactRef, "contact.city");
		String emailAlt = ECCHelper.safeGet(contactRef, "contact.email.alt");
		String fax = ECCHelper.safeGet(contactRef, "contact.fax");
		String faxAlt = ECCHelper.safeGet(contactRef, "contact.fax.alt");
		ECCHelper.safeGet(contactRef, "contact.help.desk");
		String pager = ECCHelper.safeGet(contactRef, "contact.pager");
		String state = ECCHelper.safeGet(contactRef, "contact.state");
		String zip = ECCHelper.safeGet(contactRef, "contact.zip");

		Contact contact = new Contact();
		contact.setOrganization(comp);
		contact.setName(name);
		Telephone tel = new Telephone();
		tel.setNumber(phone);
		contact.setVoice(new Telephone[] {tel});
		
		Address conAddr = new Address();
		conAddr.setCountry(country);
		
		contact.setAddress(new Address[] {conAddr});
		
		try {
			// Both arrays always hold two entries, one per property, even when one of them is "".
			contact.setEmail(new String[] {email, emailAlt});
			Telephone pagerNum = new Telephone();
			pagerNum.setNumber(pager);
			contact.setPager(new Telephone[] {pagerNum});
			Telephone fax1 = new Telephone();
			fax1.setNumber(fax);
			Telephone fax2 = new Telephone();
			fax2.setNumber(faxAlt);
			contact.setFax(new Telephone[] {fax1, fax2});
	
			conAddr.setCity(city);
			conAddr.setState(state);
			conAddr.setPostalCode(zip);
			String addr = "";
			if(addr1 != null && addr1.length() > 0)
				addr += addr1;
			if(addr2 != null && addr2.length() > 0)
				addr += "\n" + addr2;
			if(addr3 != null && addr3.length() > 0)
				addr += "\n" + addr3;
			conAddr.setLocaleDependentLines(addr);
		} catch(RuntimeException e) {
			ECCHelper.LOGGER.warn(e.getMessage(), e);
		}

		return contact;
	}
	
    /**
     * Returns "" for a null reference, a null or empty key, or an absent property. Any present
     * value is cast to String, so a property of another type throws ClassCastException.
     */
    public static final String safeGet(ServiceReference dic, String key) {
        if (dic == null || key == null)
            return("");
        if (key.length() > 0) {
            Object obj = dic.getProperty(key);  
            if (obj == null) {
            	return("");
            }
            LOGGER.debug(key + "=" + obj);
            return ((String) obj);
        }
        else {
            return ("");
        }
    }        
    
	/**
	 * Get an integer property from the provided properties object.
	 *
	 * @param properties Properties object
	 * @param propertyName Name of property to retrieve
	 * @return Retrieved value, or null if it doesn't exist
	 */
	public static Integer getInteger(ServiceReference properties, String propertyName) {
		// Returns null both when the property is missing and when it holds a non-Integer, so
		// callers cannot tell those two cases apart.
		Object value = properties.getProperty(propertyName);
		if (value == null) {
			return null;
		} else if (!(value instanceof Integer)) {
			return null;
		} else {
			return (Integer) value;
		}
	}
	
	/**
	 * Get an boolean property from the provided properties object.
	 *
	 * @param properties Properties object
	 * @param propertyName Name of property to retrieve
	 * @return Retrieved value, or false if it doesn't exist
	 */
	public static Boolean getBoolean(ServiceReference properties, String propertyName) {
		LOGGER.debug("getBoolean() Service Reference: " + properties);
		LOGGER.debug("getBoolean() Property Name: " + propertyName);
		Object value = properties.getProperty(propertyName);
		if (value == null) {
			return Boolean.FALSE;
		} else if (!(value instanceof Boolean)) {
			return Boolean.FALSE;
		} else {
			return (Boolean) value;
		}
	}
	
    /**
     * Throws IllegalArgumentException, with no message, for null or "".
     */
    public static final void safeCheck(String value) {
        if (value == null || value.length() <= 0)
        	throw new IllegalArgumentException();
    }    
    
    /**
     * Shared by all methods above, including the warnings logged when a builder's setters throw.
     */
    static Log LOGGER = LogFactory.getLog(ECCHelper.class);
}
