/*
 * Stand-in for the service-provider client library: the identity of a system, product or
 * program. Not the real library.
 */
package com.ibm.ecc.protocol;

import java.io.Serializable;

public class Identity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private IdentityType type;
    private String product;
    private String serialNumber;
    private String hostName;
    private String name;
    private String version;
    private String platform;
    private String platformVersion;
    private String reference;
    private String partitionId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IdentityType getType() {
        return type;
    }

    public void setType(IdentityType type) {
        this.type = type;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(String partitionId) {
        this.partitionId = partitionId;
    }

    public String toString() {
        return "Identity[id=" + id + ", type=" + type + ", product=" + product + ", serialNumber=" + serialNumber
                + ", hostName=" + hostName + "]";
    }
}
