/*
 * Stand-in for the service-provider client library: a profile kept by the service provider.
 * The agent's own profile is <root>/provider/profile/default.properties; the profile of a managed
 * system is <root>/provider/profile/system-<credential id>.properties. Each holds an entity id,
 * made once, the associations added to it and its contacts and location. Not the real library.
 */
package com.ibm.ecc.common;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.ecc.protocol.profile.Association;
import com.ibm.sysmgmt.sysctxt.SystemContext;
import com.ibm.sysmgmt.sysctxt.SystemContextException;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

public class ProfileContext {

    private static final String DEFAULT = "default";
    private static final Object LOCK = new Object();

    /** File name of the profile without ".properties"; null while unbound. */
    private String name;
    private CredentialHandle credential;
    private String lastTransactionId;
    private String state = "unbound";
    private Contact[] contacts;
    private Address subjectLocation;

    public ProfileContext() {
    }

    /** The profile of the managed system that the credential stands for. */
    public ProfileContext(CredentialHandle ch) {
        if (ch != null) {
            credential = ch;
            name = "system-" + ch.getId();
            state = "associated";
        }
    }

    /** Binds to the agent's own profile; without a root data directory it stays unbound. */
    public void associateWithDefaultProfile() {
        name = DEFAULT;
        credential = new CredentialHandle(DEFAULT);
        try {
            load();
            state = "associated";
        } catch (ECCException e) {
            name = null;
            credential = null;
            state = "unbound";
        }
    }

    public String getEntityId() throws ECCException {
        return load().getProperty("entityId");
    }

    public CredentialHandle getCredentialHandle() throws ECCException {
        load();
        return credential;
    }

    public void refresh() throws ECCException {
        load();
    }

    /** The entity id; for the agent's own profile also the serial and name of this machine. */
    public Identity getIdentity() throws ECCException {
        Identity identity = new Identity();
        identity.setId(getEntityId());
        if (DEFAULT.equals(name)) {
            try {
                SystemContext system = SystemContext.getContext(new Properties());
                identity.setType(IdentityType.hardware);
                identity.setSerialNumber(system.getSerialNumber());
                identity.setHostName(system.getSystemName());
            } catch (SystemContextException e) {
                throw new ECCException("The system context cannot be read", e);
            }
        }
        return identity;
    }

    /** Stored as credential.N=<id>; ids already there are not added again. */
    public void addAssociations(CredentialHandle[] handles) throws ECCException {
        synchronized (LOCK) {
            Properties p = load();
            for (CredentialHandle h : handles) {
                if (h != null && h.getId() != null && !containsCredential(p, h.getId())) {
                    p.setProperty("credential." + count(p, "credential.", ""), h.getId());
                }
            }
            save(p);
        }
        lastTransactionId = UUID.randomUUID().toString();
    }

    /** Stored as association.N.id, .scope, .authority; one already there is not added again. */
    public void addAssociations(Association[] associations) throws ECCException {
        synchronized (LOCK) {
            Properties p = load();
            for (Association a : associations) {
                if (a != null && !contains(p, a)) {
                    String k = "association." + count(p, "association.", ".id") + ".";
                    p.setProperty(k + "id", String.valueOf(a.getId()));
                    ProviderStore.put(p, k + "scope", a.getScope());
                    ProviderStore.put(p, k + "authority", a.getAuthority());
                }
            }
            save(p);
        }
        lastTransactionId = UUID.randomUUID().toString();
    }

    public void setContacts(Contact[] contacts) {
        this.contacts = contacts;
    }

    public void setSubjectLocation(Address subjectLocation) {
        this.subjectLocation = subjectLocation;
    }

    /** Stores what is set on this context: the contacts (contact.N.*), the location (location.*). */
    public void update() throws ECCException {
        synchronized (LOCK) {
            Properties p = load();
            if (contacts != null) {
                p.keySet().removeIf(k -> k.toString().startsWith("contact."));
                ProviderStore.putContacts(p, "contact.", contacts);
            }
            if (subjectLocation != null) {
                p.keySet().removeIf(k -> k.toString().startsWith("location."));
                ProviderStore.putAddress(p, "location.", subjectLocation);
            }
            save(p);
        }
        lastTransactionId = UUID.randomUUID().toString();
    }

    public String getLastTransactionId() {
        return lastTransactionId;
    }

    public Object getState() {
        return state;
    }

    public void close() throws ECCException {
        state = "closed";
    }

    /** Reads the profile, creating it with a new entity id the first time. */
    private Properties load() throws ECCException {
        if (name == null) {
            throw new ECCException("The profile context is not associated with a profile");
        }
        synchronized (LOCK) {
            File file = file();
            try {
                if (file.isFile()) {
                    return ProviderStore.load(file);
                }
                Properties p = new Properties();
                p.setProperty("entityId", UUID.randomUUID().toString());
                ProviderStore.save(p, file);
                return p;
            } catch (IOException e) {
                throw new ECCException("The profile cannot be read or created: " + file, e);
            }
        }
    }

    private void save(Properties p) throws ECCException {
        try {
            ProviderStore.save(p, file());
        } catch (IOException e) {
            throw new ECCException("The profile cannot be written: " + name, e);
        }
    }

    private File file() throws ECCException {
        return new File(ProviderStore.path("profile"), name + ".properties");
    }

    /** The first index n for which prefix + n + suffix is not a key. */
    private static int count(Properties p, String prefix, String suffix) {
        int n = 0;
        while (p.containsKey(prefix + n + suffix)) {
            n++;
        }
        return n;
    }

    private static boolean containsCredential(Properties p, String id) {
        for (int n = 0, end = count(p, "credential.", ""); n < end; n++) {
            if (id.equals(p.getProperty("credential." + n))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(Properties p, Association a) {
        for (int n = 0, end = count(p, "association.", ".id"); n < end; n++) {
            String k = "association." + n + ".";
            if (String.valueOf(a.getId()).equals(p.getProperty(k + "id"))
                    && String.valueOf(a.getScope()).equals(p.getProperty(k + "scope"))
                    && String.valueOf(a.getAuthority()).equals(p.getProperty(k + "authority"))) {
                return true;
            }
        }
        return false;
    }
}
