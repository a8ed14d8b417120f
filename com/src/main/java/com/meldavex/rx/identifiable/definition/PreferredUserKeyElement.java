package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * Holds user, host and public-key strings, all required in XML, on top of the IdentifiableElement
 * state.
 */
@XmlType(name = "preferred-user-key")
public class PreferredUserKeyElement extends IdentifiableElement {

    /**
     * Factory method.
     * @return a new Preferred User Key element
     */
    public static PreferredUserKeyElement create() {
        final PreferredUserKeyElement element = new PreferredUserKeyElement();
        // Each call draws a fresh random UUID, so two created elements get distinct ids.
        element.setId(UUID.randomUUID());
        return element;
    }

    /** Local name of the XML element. */
    public static final String LOCAL_NAME = "preferred-user-key";


    @XmlElement(name = "user", required = true)
    @NotNull
    private String user = "";

    @XmlElement(name = "host", required = true)
    @NotNull
    private String host = "";

    @XmlElement(name = "public-key", required = true)
    @NotNull
    private String publicKey = "";


    /**
     * Returns user.
     * @return the user
     */
    @NotNull
    public String getUser() {
        return user;
    }

    /**
     * Sets user.
     * @param user the user
     */
    public void setUser(@NotNull final String user) {
        this.user = user;
    }

    /**
     * Returns host.
     * @return the host
     */
    @NotNull
    public String getHost() {
        return host;
    }

    /**
     * Sets host.
     * @param host the host
     */
    public void setHost(@NotNull final String host) {
        this.host = host;
    }

    /**
     * Returns the public key.
     * @return the public key
     */
    @NotNull
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Sets the public key.
     * @param publicKey the public key
     */
    public void setPublicKey(@NotNull final String publicKey) {
        this.publicKey = publicKey;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass state is compared first. After that, all three strings must match exactly,
        // including case.
        if (!super.equals(o)) return false;


        PreferredUserKeyElement that = (PreferredUserKeyElement) o;

        if (!host.equals(that.host)) return false;
        if (!publicKey.equals(that.publicKey)) return false;
        if (!user.equals(that.user)) return false;

        return true;
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + user.hashCode();
        result = 31 * result + host.hashCode();
        result = 31 * result + publicKey.hashCode();
        return result;
    }
}
