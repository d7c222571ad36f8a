/*
 * Turns inventory objects handed to this processor into inventory reports and submits them through
 * the transmit manager's inventory handler. process filters by data type and builds a Record for
 * the system id. createInventoryReport attaches the data file, submitter, contact and location.
 * sendReport then sets the subject identity and credentials, submits, and marks the Record as sent
 * or failed. The submitter identity is built once and cached until shutdown clears it, and the
 * instance registers itself as a Processor service on construction.
 */
package com.ibm.esa.transmit.internal.processors;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.inventoryservice.InventoryReportContext;
import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.transmit.Processor;
import com.ibm.esa.transmit.SystemProvider;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.exceptions.TransmitException;
import com.ibm.esa.transmit.internal.model.Record;
import com.ibm.esa.transmit.internal.profile.CredentialFactory;
import com.ibm.esa.transmit.internal.profile.ProfileFactory;
import com.ibm.sysmgmt.sysctxt.SystemContextException;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Dictionary;

import org.osgi.framework.ServiceRegistration;

public class InventoryProcessor implements Processor
{
	/**
	 * Built lazily by getSubmitter and reused for every report; shutdown resets it so the next
	 * call rebuilds it.
	 */
	private Identity submitter;
	
	/**
	 * Registered with this instance and no properties during construction, so the processor is
	 * offered as a service as soon as it exists; shutdown unregisters it.
	 */
	private ServiceRegistration reg = 
		TransmitManager.getInstance().registerService(Processor.class.getName(), this, null);

	public void process(Object obj)
	{
		TransmitManager.log("INVENTORY PROCESSOR got: " + obj);
		// Objects of any other type are only logged.
		if (obj instanceof Inventory)
		{
			try
			{
				Inventory inv = (Inventory)obj;
				String type = inv.getDataType();
				// An inventory with a null or empty data type produces no report.
				if(type == null || type.length() == 0)
					return;
				if(type.equalsIgnoreCase(EEDProcessor.EED_TYPE) ) /* EED inventory is not reported here */
				    return;
				// The record carries a single system id, and sendReport always reads element 0.
				Record record = new Record();
				record.setSystemId(new String[] {inv.getSystemId()});
				InventoryReportContext report = createInventoryReport(inv); 	 
				sendReport(report, record);
			}
			catch (RuntimeException e)
			{
				// Runtime failures while building the report, including the IllegalStateException
				// from populateInventory, end processing of this object without propagating.
				TransmitManager.log("Inventory Processor found error: " + e.getMessage());
			}
		}
	}
	
	protected InventoryReportContext createInventoryReport(Inventory inventory)
	{
		InventoryReportContext context = new InventoryReportContext();	
		populateInventory(inventory, context);
		context.setSubmitter(getSubmitter());
		Contact contact = TransmitManager.getInstance().getEnableMgr().getContact(inventory.getSystemId());
		context.setContacts(new Contact[]{contact});
		context.setSubjectLocation(getSubjectLocation(inventory.getSystemId()));
		return context;		
	}
	
	protected void sendReport(InventoryReportContext report, Record record)
	{
		try 
		{
			ProfileContext defaultProfile = new ProfileContext();
			// The default credential handle is taken here, before refresh, and later becomes the
			// first of two credentials when the target system differs from the sender.
			defaultProfile.associateWithDefaultProfile();
			CredentialHandle defaultCh =  defaultProfile.getCredentialHandle();
			SystemProvider systemProvider = TransmitManager.getInstance().getSystemProvider();
			if (systemProvider == null)
			{
				TransmitManager.log("Profile Provider Not Available");
				throw new TransmitException(30);
			}
			// The provider is fetched again rather than reusing the checked local; the system
			// dictionary is looked up by the record's first system id.
			Dictionary system = TransmitManager.getInstance().getSystemProvider().getSystem(record.getSystemId()[0]);
			if (system == null)
			{
				TransmitManager.logError("System not found: " + record.getSystemId()[0]);
				throw new TransmitException(0);				
			}
			Identity subject = getSubject(system);	
			// Refreshed before reading the identity, so the serial compared below is current; a
			// case-insensitive match, such as "abc1" against "ABC1", means the sender reports on
			// itself.
			defaultProfile.refresh();
			Identity id = defaultProfile.getIdentity();
			String serial = id.getSerialNumber();
			String sysSerial = (String)system.get("system.serial");
			if(serial != null && sysSerial != null && serial.equalsIgnoreCase(sysSerial))
			{
				TransmitManager.log("System: " + sysSerial + " found to be sending & target system");
				subject.setId(defaultProfile.getEntityId());
			}
			else
			{
				TransmitManager.log("System: " + sysSerial + " found to be different from sending system");
				// For a different target, a credential and profile are obtained for that system,
				// and both the default and target credentials go on the report.
				CredentialHandle ch = CredentialFactory.getCredential(record.getSystemId()[0]);
				ProfileContext profile = ProfileFactory.getProfile(record.getSystemId()[0], ch);
				report.addCredentials(new CredentialHandle[]{defaultCh, ch});
				subject.setId(profile.getEntityId());
			}
			report.setSubject(subject);	
			
			// The attempt is counted and timestamped before submission, so a failed submit still
			// counts; success is set only if submitInventoryReport returns normally.
			record.setLastSent(new java.util.Date());
			record.incAttempts();
			report.submitInventoryReport(TransmitManager.getInstance().getHandlerManager().getInventoryHandler());
			record.setSentSuccess(true);
		}
		catch (TransmitException e)
		{
			// Each catch marks the record as failed and none rethrows, so callers see failure only
			// through the record.
			TransmitManager.log("EXCEPTION: type = " + e.type);
			record.setSentSuccess(false);
	
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			record.setSentSuccess(false);
		}
		catch (ECCException e)
		{
			e.printStackTrace();
			record.setSentSuccess(false);
		}
	}
	
	protected Identity getSubject(Dictionary system)
	{
		if (system == null)
			throw new IllegalArgumentException();
		
		Identity subject = new Identity();
		
		subject.setType(IdentityType.hardware);
		
		Object type = system.get("system.ibm.machine.type");
		Object model = system.get("system.ibm.machine.model");
		// The product is set only when both values exist, for example type T and model M give
		// "IBM/T/M".
		if (type != null && model != null)
			subject.setProduct("IBM/"+type+"/"+model);
		
		Object serial = system.get("system.serial");
		if(serial != null)
			subject.setSerialNumber(serial.toString());
		
		Object hostName = system.get("system.host.name");
		if(hostName != null)
			subject.setHostName(hostName.toString());

		return subject;
	}
	
	protected void populateInventory(Inventory inventory, InventoryReportContext context)
	{
		try {
			// The inventory data must be a File. If an ECCException occurs, no report is sent.
			com.ibm.ecc.inventoryservice.Inventory eccInventory = new com.ibm.ecc.inventoryservice.Inventory((File)inventory.getData(), "text/xml/ibm-cdm.resource-collection");
			eccInventory.setDescription("ESA/SD Inventory");
			eccInventory.setDescriptor(inventory.getDataType());
			eccInventory.setCollectionEnabled(false);
			context.setInventory(eccInventory);
		} catch (ECCException e) {
			e.printStackTrace();
			// Wrapping in an unchecked exception lets process catch it and skip sending.
			throw new IllegalStateException("The inventory cannot be attached: " + e.getMessage(), e);
		}
	}

	protected Identity getSubmitter()
	{
		if (submitter == null)
		{
			submitter = new Identity();
			try
			{
				Dictionary system = TransmitManager.getInstance().getSystemContext();
				Object type = system.get("system.ibm.machine.type");
				Object model = system.get("system.ibm.machine.model");
				Object serial = system.get("system.serial");
				// Unlike getSubject, this runs even when type or model is null, so string
				// concatenation puts "null" into the product.
				submitter.setProduct("IBM/"+type+"/"+model);
				if (serial != null)
					submitter.setSerialNumber(serial.toString());
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
			catch (SystemContextException e)
			{
				e.printStackTrace();
			}
			// The name is set even when reading the system context failed, leaving a partly filled
			// submitter cached.
			submitter.setName("Service Agent");
		}
		return submitter;
	}
	
	protected Address getSubjectLocation(String id)
	{
		return TransmitManager.getInstance().getEnableMgr().getLocation(id);
	}
	
	public void shutdown()
	{
		// Drops the service registration and the cached submitter.
		reg.unregister();
		reg = null;
		submitter = null;
	}

}
