/*
 * Stand-in for the service-provider client library: a postal address.
 * Not the real library.
 */
package com.ibm.ecc.protocol;

import java.io.Serializable;

public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String localeDependentLines;
    private AddressType addressType;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLocaleDependentLines() {
        return localeDependentLines;
    }

    public void setLocaleDependentLines(String localeDependentLines) {
        this.localeDependentLines = localeDependentLines;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public void setAddressType(AddressType addressType) {
        this.addressType = addressType;
    }

    public String toString() {
        return "Address[lines=" + localeDependentLines + ", city=" + city + ", state=" + state
                + ", postalCode=" + postalCode + ", country=" + country + ", type=" + addressType + "]";
    }
}
