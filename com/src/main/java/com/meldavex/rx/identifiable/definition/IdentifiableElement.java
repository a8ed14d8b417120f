/*
 * Gives every stored settings element a UUID id and the hooks they all share: the built-in check,
 * adding to a settings file, munging the id and translating names. Subclasses override the hooks
 * they need, while the base versions do nothing, return false or throw. Equality is by exact class
 * and id. Subclasses such as DefinitionElement and PrivateKeyElement call super.equals first and
 * then compare their own fields.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Base of every element stored in the settings: it carries the element's fixed id. Equality and
 * hashing cover the id.
 */
@XmlType(name = "identifiable")
public abstract class IdentifiableElement implements Serializable {

    /**
     * The bundle holding the default names and labels of the built-in elements.
     */
    private static final String RESOURCE_BUNDLE = "com.meldavex.rx.xmanager.view.XManager";

    /**
     * Null until set; equals and hashCode treat a null id as a value of its own, so two elements
     * of one class without ids are equal.
     */
    @XmlElement(name = "id", required = true)
    private UUID id;

    /**
     * Looks the key up in the default-locale resources; a missing key throws
     * MissingResourceException.
     */
    public static String getResourceString(final String key) {
        // ResourceBundle caches loaded bundles, so repeated lookups reuse the bundle loaded first
        // instead of reading it again.
        return ResourceBundle.getBundle(RESOURCE_BUNDLE).getString(key);
    }

    public UUID getId() {
        return id;
    }

    public void setId(final UUID id) {
        this.id = id;
    }

    /**
     * Built-in elements are shipped with the product and are neither imported nor munged. By
     * default an element is not built-in.
     */
    public boolean isBuiltInObject() {
        return false;
    }

    /**
     * Adds an entry for this element to the given settings file. Elements that can be placed in a
     * file override this; the base version throws, naming the runtime class.
     *
     * @param settingsFile the file to add to
     * @param lastModified the last modified time of the new entry
     */
    public void addEntry(final SettingsFile settingsFile, final long lastModified) {
        // Throwing means an element type with no override is never quietly left out of the file.
        throw new IllegalArgumentException("Unrecognized category: " + getClass());
    }

    /**
     * Replaces the id with one derived from the given principal id (see SettingsFile.mungeUUID).
     * Munging twice with the same principal restores the original id.
     */
    public void mungeUUID(final UUID principalUUID) {
        // The id is replaced in place; since hashCode depends on the id, a hash-based collection
        // holding this element must drop it before the call and re-add it after.
        id = SettingsFile.mungeUUID(principalUUID, id);
    }

    /**
     * Translates template tokens in the element's names. The base element has no name, so this
     * does nothing.
     */
    public void deTokenizeName() {
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance never equals one of a subclass or a sibling class,
        // even with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        final IdentifiableElement that = (IdentifiableElement) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, matching equals, under which two null ids are equal.
        return id != null ? id.hashCode() : 0;
    }
}
