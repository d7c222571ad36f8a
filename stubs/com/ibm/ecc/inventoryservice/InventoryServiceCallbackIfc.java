/*
 * Stand-in for the service-provider client library: the callbacks of the inventory service.
 * Not the real library.
 */
package com.ibm.ecc.inventoryservice;

public interface InventoryServiceCallbackIfc {

    void collectInventoryComplete(InventoryReportContext context);

    void collectInventoryFailed(InventoryReportContext context);

    void submitInventoryReportComplete(InventoryReportContext context);

    void submitInventoryReportFailed(InventoryReportContext context);
}
