/*
 * Stand-in for the service-provider client library: an inventory report sent to the service
 * provider. "Sending" keeps it in <root>/provider/inventory/<id>/ (inventory.properties and a
 * copy of the inventory file), synchronously. Not the real library.
 */
package com.ibm.ecc.inventoryservice;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.common.ProviderStore;
import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class InventoryReportContext {

    private InventoryReportContextState state = InventoryReportContextState.created;
    private ECCExceptionIfc[] exceptions = new ECCExceptionIfc[0];
    private Inventory inventory;
    private Identity subject;
    private Identity submitter;
    private Contact[] contacts;
    private Address subjectLocation;
    private final List<CredentialHandle> credentials = new ArrayList<>();

    /** Stores the report; any failure is thrown, with the state set to error. */
    public void submitInventoryReport() throws ECCException {
        try {
            store();
        } catch (ECCException e) {
            failed(e);
            throw e;
        }
    }

    /**
     * Without a root data directory this throws. Otherwise it stores the report and calls the
     * handler before returning: submitInventoryReportComplete, or submitInventoryReportFailed
     * with getExceptions() set.
     */
    public void submitInventoryReport(InventoryServiceCallbackIfc handler) throws ECCException {
        ProviderStore.path("inventory");
        try {
            store();
        } catch (ECCException e) {
            failed(e);
            handler.submitInventoryReportFailed(this);
            return;
        }
        handler.submitInventoryReportComplete(this);
    }

    /** In seconds. */
    public long getEstimatedTimeToProcess() {
        return 1;
    }

    public ECCExceptionIfc[] getExceptions() {
        return exceptions;
    }

    public InventoryReportContextState getState() {
        return state;
    }

    public void resetState() throws ECCException {
        state = InventoryReportContextState.created;
        exceptions = new ECCExceptionIfc[0];
    }

    public void close() throws ECCException {
    }

    public void setInventory(Inventory i) {
        inventory = i;
    }

    public void setSubject(Identity i) {
        subject = i;
    }

    public void setSubmitter(Identity i) {
        submitter = i;
    }

    public void setContacts(Contact[] c) {
        contacts = c;
    }

    public void setSubjectLocation(Address a) {
        subjectLocation = a;
    }

    public void addCredentials(CredentialHandle[] h) {
        credentials.addAll(Arrays.asList(h));
    }

    private void store() throws ECCException {
        File dir = ProviderStore.path("inventory");
        try {
            String id = ProviderStore.nextId("inventory", "INV");
            File folder = new File(dir, id);
            if (!folder.mkdirs()) {
                throw new IOException("Cannot create the folder " + folder);
            }
            Properties p = new Properties();
            p.setProperty("id", id);
            if (inventory != null) {
                ProviderStore.put(p, "descriptor", inventory.getDescriptor());
                ProviderStore.put(p, "description", inventory.getDescription());
                ProviderStore.put(p, "contentType", inventory.getContentType());
                p.setProperty("collectionEnabled", String.valueOf(inventory.isCollectionEnabled()));
                if (inventory.getFile() != null) {
                    ProviderStore.copy(inventory.getFile(), folder);
                    p.setProperty("file", inventory.getFile().getName());
                }
            }
            ProviderStore.putIdentity(p, "subject.", subject);
            ProviderStore.putIdentity(p, "submitter.", submitter);
            ProviderStore.putContacts(p, "contact.", contacts);
            ProviderStore.putAddress(p, "location.", subjectLocation);
            ProviderStore.putCredentials(p, "credential.", credentials);
            ProviderStore.save(p, new File(folder, "inventory.properties"));
            state = InventoryReportContextState.completed;
        } catch (IOException e) {
            throw new ECCException("The service provider store failed: " + e.getMessage(), e);
        }
    }

    private void failed(ECCException e) {
        exceptions = new ECCExceptionIfc[] { e };
        state = InventoryReportContextState.error;
    }
}
