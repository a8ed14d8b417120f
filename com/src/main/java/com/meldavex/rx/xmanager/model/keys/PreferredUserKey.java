package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.security.PublicKey;
import java.util.UUID;

/**
 * {@code PreferredUserKey} represents a preferred public key for
 * a specific combination of user and host.
 *
 */
public class PreferredUserKey extends AbstractIdentifiableModel {

    /**
     * Identifies the user property.
     */
    public static final Property<PreferredUserKey, String> PROPERTYNAME_USER =
        Property.get(PreferredUserKey.class, String.class, "user");

    /**
     * Identifies the host property.
     */
    public static final Property<PreferredUserKey, String> PROPERTYNAME_HOST =
        Property.get(PreferredUserKey.class, String.class, "host");

    /**
     * Identifies the public key property.
     */
    public static final Property<PreferredUserKey, PublicKey> PROPERTYNAME_PUBLICKEY =
        Property.get(PreferredUserKey.class, PublicKey.class, "publicKey");

    /**
     * These fields start as null; the constructor sets only the identifier.
     */
    private String user;
    private String host;
    private PublicKey publicKey;

    /**
     * Constructs a new {@code PreferredUserKey}.
     *
     * @param id the key identifier
     */
    public PreferredUserKey(UUID id) {
        super(id);
    }

    /**
     * Gets the user name
     *
     * @return the user name
     */
    public final String getUser() {
        return this.user;
    }

    /**
     * Sets the user name
     *
     * @param user the user name
     */
    public final void setUser(String user) {
        // Events fire only when the value actually changes, so assigning the same user again
        // notifies no one.
        if (!equals(this.user, user)) {
            String temp = this.user;
            this.user = user;
            // The old value is captured before the assignment so the event carries both the old
            // and the new user.
            firePropertyChange(PROPERTYNAME_USER, temp, this.user);
        }
    }

    /**
     * Gets the host name
     *
     * @return the host name
     */
    public final String getHost() {
        return this.host;
    }

    /**
     * Sets the host name
     *
     * @param host the host name
     */
    public final void setHost(String host) {
        if (!equals(this.host, host)) {
            String temp = this.host;
            this.host = host;
            firePropertyChange(PROPERTYNAME_HOST, temp, this.host);
        }
    }

    /**
     * Gets the preferred public key
     *
     * @return the preferred public key
     */
    public final PublicKey getPublicKey() {
        return this.publicKey;
    }

    /**
     * Sets the preferred public key
     *
     * @param publicKey the preferred public key
     */
    public final void setPublicKey(PublicKey publicKey) {
        // This check relies on PublicKey.equals, while PreferredUserKeysModel matches stored keys
        // by fingerprint instead.
        if (!equals(this.publicKey, publicKey)) {
            PublicKey oldPublicKey = this.publicKey;
            this.publicKey = publicKey;
            firePropertyChange(PROPERTYNAME_PUBLICKEY, oldPublicKey, this.publicKey);
        }
    }

}
