/*
 * Stand-in for the service-provider client library: inventory data to send (a file and what it
 * is). Not the real library.
 */
package com.ibm.ecc.inventoryservice;

import com.ibm.ecc.common.ECCException;

import java.io.File;

public class Inventory {

    private File file;
    private String contentType;
    private String descriptor;
    private String description;
    private boolean collectionEnabled;

    public Inventory() {
    }

    public Inventory(File file, String contentType) throws ECCException {
        if (file == null || !file.isFile()) {
            throw new ECCException("Not a file: " + file);
        }
        this.file = file;
        this.contentType = contentType;
    }

    public File getFile() {
        return file;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCollectionEnabled() {
        return collectionEnabled;
    }

    public void setCollectionEnabled(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }
}
