/*
 * Stores the text of a private key under an id, so that other settings can refer to it. The
 * one-argument create draws a random id, and the two-argument one uses the id given. Equality adds
 * the key text to the class and id check of IdentifiableElement.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * The private key of a user key pair, in its key file text form. It is stored apart from the key
 * pair, which refers to it by id.
 */
@XmlType(name = "private-key")
public class PrivateKeyElement extends IdentifiableElement {

    /**
     * A key with a new random id.
     */
    public static PrivateKeyElement create(final String key) {
        // UUID.randomUUID draws a random version 4 id for each call.
        return create(UUID.randomUUID(), key);
    }

    /**
     * The id is used as passed, with no check for null or for a clash with other stored keys.
     */
    public static PrivateKeyElement create(final UUID id, final String key) {
        final PrivateKeyElement element = new PrivateKeyElement();
        element.setId(id);
        element.setKey(key);
        return element;
    }

    @XmlElement(name = "key", required = true)
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals checks class and id first, so two keys with equal text but different ids
        // are unequal.
        if (!super.equals(o)) return false;

        final PrivateKeyElement that = (PrivateKeyElement) o;

        return key != null ? key.equals(that.key) : that.key == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Builds on the id hash, so the hash changes whenever mungeUUID or setId changes the id.
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
