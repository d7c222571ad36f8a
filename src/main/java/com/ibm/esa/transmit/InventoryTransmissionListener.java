/*
 * Callback told whether sending a scan result XML file succeeded or failed.
 */
package com.ibm.esa.transmit;

import java.io.File;

public interface InventoryTransmissionListener {

	void transmissionComplete(File scanResultXML);
	void transmissionFailed(File scanResultXML);
	
}
