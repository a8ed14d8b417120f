package com.meldavex.ssh.client.hostauth;

import com.meldavex.security.util.Base64;
import com.meldavex.security.util.FingerprintMD5;
import com.meldavex.security.util.FingerprintSHA1;
import com.meldavex.ssh.message.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a host key, containing the host name(s), the key type and the key.
 * A host name consists of a comma-separated list of hosts, where each entry may either be
 * a host name or an IP address.
 *
 */
public final class HostKey {
    private final String hosts;
    private final int type;
    /**
     * Not final because setKey may swap in a new array when the length changes.
     */
    private byte[] key;

    private static final byte[] space = { 0x20 }; // " "
    /**
     * Uses the platform line separator, so dump output ends lines differently across operating
     * systems.
     */
    private static final byte[] cr = Message.convertToBytes(System.getProperty("line.separator"));

    public HostKey(String host, int type, byte[] key) {
        this.hosts = host;
        this.type = type;
        this.key = key;
    }

    /**
     * Gets the list of host names and/or IP addresses.
     * @return a comma-separated list of host names and/or IP addresses.
     */
    public String getHost() {
        return hosts;
    }

    /**
     * Returns whether this key applies to <code>host</code>
     *
     * @param host a comma-separated list of hosts
     * @return true if this key applies to any of the hosts in <code>host</code>
     */
    public boolean containsHost(String host) {
        Vector host1 = new Vector();
        Vector host2 = new Vector();
        StringTokenizer st = new StringTokenizer(hosts, ",");
        while (st.hasMoreTokens()) {
            host1.addElement(st.nextToken());
        }

        st = new StringTokenizer(host, ",");
        while (st.hasMoreTokens()) {
            host2.addElement(st.nextToken());
        }

        int size1 = host1.size();
        int size2 = host2.size();
        for (int i = 0; i < size1; i++) {
            for (int j = 0; j < size2; j++) {
                if (host1.elementAt(i).toString().equalsIgnoreCase(host2.elementAt(j).toString())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Gets the type of key
     * @return The type of key
     */
    public int getType() {
        return type;
    }

    /**
     * @return Gets the public key in binary form.
     */
    public byte[] getKey() {
        // Returns the stored array itself, so changes made by the caller alter this key.
        return key;
    }

    public void setKey(byte[] newKey) {
        // When the lengths match, the existing array is overwritten in place, and arrays handed
        // out earlier by getKey see the new bytes. A different length allocates a fresh array, and
        // earlier references keep the old bytes.
        if (key.length != newKey.length) {
            key = new byte[newKey.length];
        }
        System.arraycopy(newKey, 0, key, 0, newKey.length);
    }

    /**
     * Writes one known_hosts style line: hosts, type name and Base64 key, separated by single
     * spaces.
     */
    public void dump(OutputStream out) throws IOException {
        out.write(Message.convertToBytes(hosts));
        out.write(space);
        out.write(Message.convertToBytes(getTypeName()));
        out.write(space);
        out.write(Base64.toBase64(key, 0, key.length));
        out.write(cr);
    }

    /**
     * @return an OpenSSH compatible key type name.
     */
    public String getTypeName() {
        switch (type) {
            case 0:
                return "ssh-dss";
            case 2:
                return "ecdsa-sha2-nistp256";
            case 3:
                return "ecdsa-sha2-nistp384";
            case 4:
                return "ecdsa-sha2-nistp521";
        }
        // Type 1 and every unlisted value fall back to RSA.
        return "ssh-rsa";
    }

    /**
     * Gets the SHA-1 fingerprint of the host key.
     * @return The SHA-1 fingerprint of the host key.
     */
    public String getFingerPrint() {
        try {
            return FingerprintSHA1.calculate(key);
        } catch (NoSuchAlgorithmException ignore) {
            // Returns "???" instead of throwing, so callers must compare the text to detect the
            // missing digest.
            return "???";
        }
    }

    /**
     * Gets the MD5 fingerprint of the host key.
     * @return The MD5 fingerprint of the host key.
     */
    public String getFingerPrintMD5() {
        try {
            return FingerprintMD5.calculate(key);
        } catch (NoSuchAlgorithmException ignore) {
            return "???";
        }
    }
}
