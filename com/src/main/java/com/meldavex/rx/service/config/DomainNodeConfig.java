package com.meldavex.rx.service.config;

import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Provides a domain node with initialization parameters
 *
 */
public class DomainNodeConfig implements ServiceConfig<DomainNodeListeningAddress> {

    @NotNull
    private final DomainNodeListeningAddress nodeAddress;

    @NotNull
    private final File nodeIdentityFile;

    @NotNull
    private final DomainAddress domainAddress;

    /**
     * Certificate of the controller for the domain the node reports on; the path must be absolute.
     */
    @NotNull
    private final File domainCertificateFile;

    /**
     * Constructs an instance of DomainNodeConfig.
     * @param nodeAddress the listening address for the domain node
     * @param nodeIdentityFile the identity file for the domain node
     * @param domainAddress the address of the domain controller about which the domain node is to receive information
     */
    public DomainNodeConfig(@NotNull DomainNodeListeningAddress nodeAddress, @NotNull File nodeIdentityFile, @NotNull DomainAddress domainAddress, @NotNull File domainCertificateFile) {
        // Both file paths must be absolute. A relative path throws IllegalArgumentException before
        // any field is assigned. Neither address is validated here.
        if (!nodeIdentityFile.isAbsolute()) {
            throw new IllegalArgumentException("Path for the node identity file must be absolute: " + nodeIdentityFile);
        }
        if (!domainCertificateFile.isAbsolute()) {
            throw new IllegalArgumentException("Path for the domain certificate file must be absolute: " + domainCertificateFile);
        }
        this.nodeAddress = nodeAddress;
        this.nodeIdentityFile = nodeIdentityFile;
        this.domainAddress = domainAddress;
        this.domainCertificateFile = domainCertificateFile;
    }


    /**
     * Returns the node's own listening address, not the domain address; that one comes from
     * getDomainAddress.
     */
    @Override
    public DomainNodeListeningAddress getAddress() {
        return nodeAddress;
    }

    /**
     * Gets the file used to store the uCert in a domain node.
     * @return a File object
     */
    public @NotNull File getNodeIdentityFile() {
        return nodeIdentityFile;
    }

    /**
     * Gets the domain address.
     * @return a DomainAddress instance
     */
    public @NotNull DomainAddress getDomainAddress() {
        return domainAddress;
    }

    /**
     * Gets the file containing the uCert of the domain controller responsible for the node.
     * @return a File object
     */
    public @NotNull File getDomainCertificateFile() {
        return domainCertificateFile;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj argument; {@code false} otherwise.
     * @see #hashCode()
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }

        DomainNodeConfig that = (DomainNodeConfig) obj;
        // All four fields take part, matching hashCode. File equality is by abstract path, so
        // differently spelled paths to one file are unequal and both survive in the factory's
        // HashSet.
        return (domainAddress.equals(that.domainAddress)) &&
                (domainCertificateFile.equals(that.domainCertificateFile)) &&
                (nodeAddress.equals(that.nodeAddress)) &&
                (nodeIdentityFile.equals(that.nodeIdentityFile));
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
        // Hashes the same fields as equals with the usual 31 multiplier. The field order differs
        // from equals, which does not affect correctness.
        int result = nodeAddress.hashCode();
        result = 31 * result + nodeIdentityFile.hashCode();
        result = 31 * result + domainAddress.hashCode();
        result = 31 * result + domainCertificateFile.hashCode();
        return result;
    }
}
