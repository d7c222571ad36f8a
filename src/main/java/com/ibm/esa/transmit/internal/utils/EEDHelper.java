/*
 * Caches an Inventory on disk and loads it back. cacheInventory serializes it with Java
 * serialization into the TransmitManager state location and returns an AttachmentRecord whose
 * handle is the file's absolute path. retrieveInventory deserializes that handle, and purgeData
 * deletes the file. I/O failures are printed and reported as a null result rather than thrown.
 */
package com.ibm.esa.transmit.internal.utils;

import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.AttachmentRecord;
import com.ibm.esa.transmit.internal.model.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EEDHelper {
	
	public static AttachmentRecord cacheInventory(Record record, Inventory inv) {
		// The file is named after the record id plus either the data file's name or the data's
		// class name. For example, record "42" with data file "inv.xml" gives "42.inv.xml". A null
		// data value throws NullPointerException at getClass.
		String dataName = "";
		Object data = inv.getData();
		if(data instanceof File) {
			dataName = ((File)data).getName();
		} else {
			dataName = data.getClass().getName();
		}
		File path = TransmitManager.getStateLocationPath();
		File inventoryFile = new File(path, record.getRecordId() + "." + dataName);
		try (FileOutputStream file = new FileOutputStream(inventoryFile);
				ObjectOutputStream out = new ObjectOutputStream(file)) {
			out.writeObject(inv);
			out.flush();
			out.close();
			AttachmentRecord attachment = new AttachmentRecord();
			attachment.setHandle(inventoryFile.getAbsolutePath());
			// The attachment starts as not yet sent, and its handle is what retrieveInventory and
			// purgeData later take.
			attachment.setSentSuccess(false);
			return attachment;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Inventory retrieveInventory(String handle) {
		if(handle == null || handle.length() < 0)
			throw new IllegalArgumentException();
		try (FileInputStream file = new FileInputStream(new File(handle));
				ObjectInputStream in = new ObjectInputStream(file)) {
			Object obj = in.readObject();
			// A file that deserializes to anything other than an Inventory gives null, the same
			// result as a read failure.
			if( ! (obj instanceof Inventory)) {
				return null;
			}
			return (Inventory) obj;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void purgeData(String handle) {
		if(handle == null || handle.length() < 0)
			return;
		File data = new File(handle);
		if(data != null && data.exists()) {
			data.delete();
		}
	}
}
