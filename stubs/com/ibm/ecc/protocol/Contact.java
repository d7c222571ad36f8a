/*
 * Stand-in for the service-provider client library: a contact person or place.
 * Not the real library.
 */
package com.ibm.ecc.protocol;

import java.io.Serializable;
import java.util.Arrays;

public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String organization;
    private Address[] address;
    private Telephone[] voice;
    private String[] email;
    private Telephone[] pager;
    private Telephone[] fax;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public Address[] getAddress() {
        return address;
    }

    public void setAddress(Address[] address) {
        this.address = address;
    }

    public Telephone[] getVoice() {
        return voice;
    }

    public void setVoice(Telephone[] voice) {
        this.voice = voice;
    }

    public String[] getEmail() {
        return email;
    }

    public void setEmail(String[] email) {
        this.email = email;
    }

    public Telephone[] getPager() {
        return pager;
    }

    public void setPager(Telephone[] pager) {
        this.pager = pager;
    }

    public Telephone[] getFax() {
        return fax;
    }

    public void setFax(Telephone[] fax) {
        this.fax = fax;
    }

    public String toString() {
        return "Contact[name=" + name + ", organization=" + organization + ", voice=" + Arrays.toString(voice)
                + ", email=" + Arrays.toString(email) + ", pager=" + Arrays.toString(pager) + ", fax="
                + Arrays.toString(fax) + ", address=" + Arrays.toString(address) + "]";
    }
}
