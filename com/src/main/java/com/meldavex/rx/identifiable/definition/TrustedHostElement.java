/*
 * Describes one trusted SSH host as a definition holding a host string and a public key string.
 * The element can add itself to a settings file as a trusted host entry stamped with a given time.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * A trusted SSH host and its public key, in text form.
 */
@XmlType(name = "trusted-host")
public class TrustedHostElement extends DefinitionElement {

    /**
     * A trusted host with a new random id and an empty name.
     */
    public static TrustedHostElement create() {
        final TrustedHostElement element = new TrustedHostElement();
        // A random UUID gives each new host its own id; host and public key stay null until they
        // are set.
        element.setId(UUID.randomUUID());
        element.setName("");
        return element;
    }

    @XmlElement(name = "host", required = true)
    private String host;

    @XmlElement(name = "public-key", required = true)
    private String publicKey;

    @Override
    public void addEntry(final SettingsFile settingsFile, final long lastModified) {
        // Wraps this element in a new TrustedHostEntry that carries the given time, and appends it
        // to the settings file's trusted host collection.
        settingsFile.getTrustedHosts().add(TrustedHostEntry.create(this, lastModified));
    }

    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(final String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The DefinitionElement checks run before the host fields are compared.
        if (!super.equals(o)) return false;

        final TrustedHostElement that = (TrustedHostElement) o;

        if (host != null ? !host.equals(that.host) : that.host != null) return false;
        return publicKey != null ? publicKey.equals(that.publicKey) : that.publicKey == null;
    }

    @Override
    public int hashCode() {
        // Starts from the DefinitionElement hash, matching equals, which also defers to the
        // superclass.
        int result = super.hashCode();
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (publicKey != null ? publicKey.hashCode() : 0);
        return result;
    }
}
