/*
 * Stand-in for the service-provider client library: the state of an inventory report context.
 * Not the real library.
 */
package com.ibm.ecc.inventoryservice;

public enum InventoryReportContextState {
    created, completed, error
}
