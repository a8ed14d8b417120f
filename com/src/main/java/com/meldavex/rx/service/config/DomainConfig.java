package com.meldavex.rx.service.config;

import com.meldavex.rx.service.domain.address.DomainListeningAddress;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable configuration for one domain controller. All four file paths must be absolute, so file
 * access later does not depend on the process working directory.
 */
public class DomainConfig implements ServiceConfig<DomainListeningAddress> {
    @NotNull
    private final DomainListeningAddress address;

    @NotNull
    private final File rootIdentityFile;

    @NotNull
    private final File domainIdentityFile;

    @NotNull
    private final File databaseDirectory;

    @NotNull
    private final File recoveryFile;

    public DomainConfig(@NotNull DomainListeningAddress address, @NotNull File rootIdentityFile, @NotNull File domainIdentityFile, @NotNull File databaseDirectory, @NotNull File recoveryFile) {
        // Each check throws IllegalArgumentException before any field is assigned, so no partly
        // built instance escapes. The address is not validated here.
        if (!rootIdentityFile.isAbsolute()) {
            throw new IllegalArgumentException("Path for the root identity file must be absolute: " + rootIdentityFile);
        }

        if (!domainIdentityFile.isAbsolute()) {
            throw new IllegalArgumentException("Path for the domain identity file must be absolute: " + domainIdentityFile);
        }

        if (!databaseDirectory.isAbsolute()) {
            throw new IllegalArgumentException("Path for the domain database directory must be absolute: " + databaseDirectory);
        }

        if (!recoveryFile.isAbsolute()) {
            throw new IllegalArgumentException("Path for the domain recovery file must be absolute: " + recoveryFile);
        }

        this.address = address;
        this.rootIdentityFile = rootIdentityFile;
        this.domainIdentityFile = domainIdentityFile;
        this.databaseDirectory = databaseDirectory;
        this.recoveryFile = recoveryFile;
    }


    @Override
    public @NotNull DomainListeningAddress getAddress() {
        return address;
    }

    public @NotNull File getRootIdentityFile() {
        return rootIdentityFile;
    }

    public @NotNull File getDomainIdentityFile() {
        return domainIdentityFile;
    }

    public @NotNull File getDatabaseDirectory() {
        return databaseDirectory;
    }

    public @NotNull File getRecoveryFile() {
        return recoveryFile;
    }


    /**
     * Indicates whether some other object is "equal to" this one.
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj argument; {@code false} otherwise.
     * @see #hashCode()
     * @see java.util.HashMap
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }

        DomainConfig that = (DomainConfig) obj;
        // Compares every field and must stay in step with hashCode, because the factory collects
        // these in a HashSet. File equality is by abstract path, so two spellings of one location
        // are unequal.
        return (address.equals(that.address)) &&
                (databaseDirectory.equals(that.databaseDirectory) && (domainIdentityFile.equals(that.domainIdentityFile) &&
                (recoveryFile.equals(that.recoveryFile) &&
                rootIdentityFile.equals(that.rootIdentityFile))));
    }


    /**
     * Returns a hash code value for the object. This method is
     * supported for the benefit of hash tables such as those provided by
     * {@link java.util.HashMap HashMap}.
     * @return a hash code value for this object.
     * @see #equals(Object)
     * @see System#identityHashCode
     */
    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the usual 31 multiplier. Integer overflow
        // just wraps, which is fine for hashing.
        int result = address.hashCode();
        result = 31 * result + rootIdentityFile.hashCode();
        result = 31 * result + domainIdentityFile.hashCode();
        result = 31 * result + databaseDirectory.hashCode();
        result = 31 * result + recoveryFile.hashCode();
        return result;
    }
}
