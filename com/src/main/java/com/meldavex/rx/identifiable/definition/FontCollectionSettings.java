/*
 * Repository-side record for one font collection. It wraps a FontCollectionElementImpl and takes
 * its id and built-in status from that element, while the Settings base carries the ACL, version,
 * timestamp and deleted flag. The factories build either the built-in defaults or a new
 * collection, each starting at version 0, not deleted and stamped with the current time.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = FontCollectionSettings.LOCAL_NAME)
@XmlType(name = FontCollectionSettings.LOCAL_NAME)
public class FontCollectionSettings extends Settings {
    public static final String LOCAL_NAME = "font-collection-settings";

    /**
     * Builds one settings object per built-in element, each with an ACL from createSystemWithR.
     * The list is new on each call, but the elements are passed in as they are.
     */
    public static List<FontCollectionSettings> createDefaults() {
        List<FontCollectionSettings> settings = new ArrayList<FontCollectionSettings>();
        for (FontCollectionElement element : BuiltInFontFactory.BUILT_IN_FONT_COLLECTION_ELEMENTS) {
            settings.add(FontCollectionSettings.create(RxAclElement.createSystemWithR(),element));
        }
        return settings;
    }

    /**
     * Starts a new collection as a directory collection built by createDirectoryCollection.
     */
    public static FontCollectionSettings create(RxAclElement acl) {
        FontCollectionElementImpl fontCollectionElement = FontCollectionElementImpl.createDirectoryCollection();
        return FontCollectionSettings.create(acl, fontCollectionElement);
    }

    public static FontCollectionSettings create(RxAclElement acl,
                                                FontCollectionElement fontCollectionElement) {
        FontCollectionSettings fontCollectionSettings = new FontCollectionSettings();
        fontCollectionSettings.setAcl(acl);
        fontCollectionSettings.setVersion(0);
        fontCollectionSettings.setLastModified(System.currentTimeMillis());
        fontCollectionSettings.setDeleted(false);
        // Stored through getMutableElement, so the settings keep the element's concrete instance.
        fontCollectionSettings.setElement(fontCollectionElement);
        return fontCollectionSettings;
    }

    @XmlElement(name = "font-collection")
    private FontCollectionElementImpl fontCollection;

    public FontCollectionSettings() {
    }

    @Override
    public UUID getId() {
        return fontCollection.getId();
    }

    @Override
    public void setId(UUID id) {
        fontCollection.setId(id);
    }

    @Override
    public FontCollectionElementImpl getElement() {
        return fontCollection;
    }

    /**
     * For a FontCollectionElementImpl this stores the very object passed in, so later changes to
     * that object show through this setting.
     */
    public void setElement(FontCollectionElement fontCollectionElement) {
        this.fontCollection = fontCollectionElement.getMutableElement();
    }

    @Override
    public boolean isBuiltIn() {
        return fontCollection.isBuiltInObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FontCollectionSettings that = (FontCollectionSettings) o;

        // Double negation of the usual null-safe test: true when both elements are null or when
        // they are equal.
        return !(fontCollection != null ? !fontCollection.equals(that.fontCollection) : that.fontCollection != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (fontCollection != null ? fontCollection.hashCode() : 0);
        return result;
    }
}
