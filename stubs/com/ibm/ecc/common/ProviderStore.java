/*
 * Stand-in for the service-provider client library: the local store that takes the place of the
 * service provider. Everything "sent" is kept under <root data directory>/provider/ as plain
 * java.util.Properties files. Not the real library.
 */
package com.ibm.ecc.common;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.Telephone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public final class ProviderStore {

    private ProviderStore() {
    }

    /** The file or folder <root>/provider/<name>. Fails when no root data directory is there. */
    public static File path(String name) throws ECCException {
        File root = Config.getRootDataDirectory();
        if (root == null || !root.isDirectory()) {
            throw new ECCException("No root data directory is set: nothing can be sent");
        }
        return new File(new File(root, "provider"), name);
    }

    /** A new id, e.g. SR000007: prefix and a counter per kind kept in counter.properties. */
    public static synchronized String nextId(String kind, String prefix) throws ECCException, IOException {
        File file = path("counter.properties");
        Properties counters = file.isFile() ? load(file) : new Properties();
        int n = Integer.parseInt(counters.getProperty(kind, "0").trim()) + 1;
        counters.setProperty(kind, String.valueOf(n));
        save(counters, file);
        return String.format("%s%06d", prefix, n);
    }

    public static Properties load(File file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    public static void save(Properties p, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, "Kept by the local stand-in for the service provider");
        }
    }

    /** Copies the file into the folder under its own name. */
    public static void copy(File file, File folder) throws IOException {
        Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Puts the value as a string; null values are left out. */
    public static void put(Properties p, String key, Object value) {
        if (value != null) {
            p.setProperty(key, value.toString());
        }
    }

    public static void putIdentity(Properties p, String prefix, Identity i) {
        if (i == null) {
            return;
        }
        put(p, prefix + "id", i.getId());
        put(p, prefix + "type", i.getType());
        put(p, prefix + "product", i.getProduct());
        put(p, prefix + "serialNumber", i.getSerialNumber());
        put(p, prefix + "hostName", i.getHostName());
        put(p, prefix + "name", i.getName());
        put(p, prefix + "version", i.getVersion());
        put(p, prefix + "platform", i.getPlatform());
        put(p, prefix + "platformVersion", i.getPlatformVersion());
        put(p, prefix + "reference", i.getReference());
        put(p, prefix + "partitionId", i.getPartitionId());
    }

    /** Element n goes under prefix + n + ".". */
    public static void putIdentities(Properties p, String prefix, Identity[] ids) {
        for (int n = 0; ids != null && n < ids.length; n++) {
            putIdentity(p, prefix + n + ".", ids[n]);
        }
    }

    public static void putAddress(Properties p, String prefix, Address a) {
        if (a == null) {
            return;
        }
        put(p, prefix + "city", a.getCity());
        put(p, prefix + "state", a.getState());
        put(p, prefix + "country", a.getCountry());
        put(p, prefix + "postalCode", a.getPostalCode());
        put(p, prefix + "lines", a.getLocaleDependentLines());
        put(p, prefix + "type", a.getAddressType());
    }

    /** Element n goes under prefix + n + ".". */
    public static void putContacts(Properties p, String prefix, Contact[] contacts) {
        for (int n = 0; contacts != null && n < contacts.length; n++) {
            Contact c = contacts[n];
            if (c == null) {
                continue;
            }
            String k = prefix + n + ".";
            put(p, k + "name", c.getName());
            put(p, k + "organization", c.getOrganization());
            for (int m = 0; c.getEmail() != null && m < c.getEmail().length; m++) {
                put(p, k + "email." + m, c.getEmail()[m]);
            }
            putTelephones(p, k + "voice.", c.getVoice());
            putTelephones(p, k + "pager.", c.getPager());
            putTelephones(p, k + "fax.", c.getFax());
            for (int m = 0; c.getAddress() != null && m < c.getAddress().length; m++) {
                putAddress(p, k + "address." + m + ".", c.getAddress()[m]);
            }
        }
    }

    private static void putTelephones(Properties p, String prefix, Telephone[] phones) {
        for (int m = 0; phones != null && m < phones.length; m++) {
            if (phones[m] != null) {
                put(p, prefix + m, phones[m].getNumber());
            }
        }
    }

    /** Element n goes under prefix + n. */
    public static void putCredentials(Properties p, String prefix, Iterable<CredentialHandle> handles) {
        int n = 0;
        for (CredentialHandle h : handles) {
            if (h != null) {
                put(p, prefix + n++, h.getId());
            }
        }
    }
}
