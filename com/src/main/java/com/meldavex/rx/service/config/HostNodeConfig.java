/*
 * Holds the start-up settings of a host node: its listening address, two identity files whose
 * paths must be absolute, an optional PAM service name and a FIPS flag. The constructor checks
 * both paths and throws IllegalArgumentException when either is relative. equals and hashCode
 * cover all five fields, so instances can be used as hash-set members.
 */
package com.meldavex.rx.service.config;

import com.meldavex.rx.service.node.address.HostNodeListeningAddress;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HostNodeConfig implements ServiceConfig<HostNodeListeningAddress> {
    @NotNull
    private final HostNodeListeningAddress address;

    @NotNull
    private final File rootIdentityFile;

    @NotNull
    private final File nodeIdentityFile;

    /**
     * May be null; equals and hashCode treat null as a value of its own, and it hashes to 0.
     */
    @Nullable
    private final String pamServiceName;

    private final boolean fips;


    public HostNodeConfig(@NotNull HostNodeListeningAddress address, @NotNull File rootIdentityFile, @NotNull File nodeIdentityFile, @Nullable String pamServiceName, @Nullable String fips) {
        if (!rootIdentityFile.isAbsolute()) {
            throw new IllegalArgumentException("Path for the root identity file must be absolute: " + rootIdentityFile);
        }

        if (!nodeIdentityFile.isAbsolute()) {
            throw new IllegalArgumentException("Path for the node identity file must be absolute: " + nodeIdentityFile);
        }

        this.address = address;
        this.rootIdentityFile = rootIdentityFile;
        this.nodeIdentityFile = nodeIdentityFile;
        this.pamServiceName = pamServiceName;
        // Boolean.valueOf(String) is true only for "true" ignoring case, so null, empty text or
        // any other text such as "yes" leaves the flag false.
        this.fips = Boolean.valueOf( fips );
    }


    @Override
    public @NotNull HostNodeListeningAddress getAddress() {
        return address;
    }

    public @NotNull File getRootIdentityFile() {
        return rootIdentityFile;
    }

    public @NotNull File getNodeIdentityFile() {
        return nodeIdentityFile;
    }

    public @Nullable String getPamServiceName() { return pamServiceName; }

    public boolean isFips() {
        return fips;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Exact class comparison rather than instanceof, so a subclass instance never equals a
        // HostNodeConfig.
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }

        HostNodeConfig that = (HostNodeConfig) obj;
        return address.equals(that.address) &&
                nodeIdentityFile.equals(that.nodeIdentityFile) &&
                rootIdentityFile.equals(that.rootIdentityFile) &&
                (fips == that.fips) &&
                (pamServiceName != null ? pamServiceName.equals(that.pamServiceName) : that.pamServiceName == null);
    }

    @Override
    public int hashCode() {
        // Fields are combined with the multiplier 31, and fips adds 1 when set and 0 otherwise,
        // which keeps the hash consistent with equals.
        int result = address.hashCode();
        result = 31 * result + rootIdentityFile.hashCode();
        result = 31 * result + nodeIdentityFile.hashCode();
        result = 31 * result + (pamServiceName != null ? pamServiceName.hashCode() : 0);
        result = 31 * result + (fips ? 1 : 0);
        return result;
    }
}
