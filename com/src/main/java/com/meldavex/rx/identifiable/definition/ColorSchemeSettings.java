/*
 * Settings record that wraps one color scheme. Its id and built-in status are read from that
 * scheme, so the scheme must be set before getId, setId or isBuiltIn is called, or they throw
 * NullPointerException.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * A Settings element for a {@link ColorSchemeElement}.
 */
@XmlType(name = "color-scheme-settings")
@XmlRootElement(name = "color-scheme-settings")
public class ColorSchemeSettings extends Settings {
    public static final String LOCAL_NAME = "color-scheme-settings";

    @XmlElement(name = "color-scheme")
    private ColorSchemeElement colorScheme;

    /**
     * Builds the default scheme with a system ACL that grants R, unlike create(acl), which uses a
     * freshly created scheme.
     */
    public static ColorSchemeSettings createDefault() {
        return create(RxAclElement.createSystemWithR(), ColorSchemeElement.createDefault());
    }

    public static ColorSchemeSettings create(RxAclElement acl) {
        return create(acl, ColorSchemeElement.create());
    }

    /**
     * Every new record starts at version 0, not deleted, with lastModified set to the current
     * clock time.
     */
    public static ColorSchemeSettings create(RxAclElement acl, ColorSchemeElement colorScheme) {
        final ColorSchemeSettings result = new ColorSchemeSettings();
        result.setAcl(acl);
        result.setVersion(0);
        result.setLastModified(System.currentTimeMillis());
        result.setDeleted(false);
        result.setElement(colorScheme);
        return result;
    }

    /**
     * The id lives on the element, so setId changes the shared scheme object that getElement
     * returns.
     */
    @Override
    public UUID getId() {
        return colorScheme.getId();
    }

    @Override
    public void setId(UUID id) {
        colorScheme.setId(id);
    }

    @Override
    public ColorSchemeElement getElement() {
        return colorScheme;
    }

    public void setElement(ColorSchemeElement colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * Treated as built in exactly when the wrapped scheme reports itself as a built-in object.
     */
    @Override
    public boolean isBuiltIn() {
        return colorScheme.isBuiltInObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ColorSchemeSettings that = (ColorSchemeSettings) o;

        // Compares the wrapped schemes null-safely after the base class fields.
        if (colorScheme != null ? !colorScheme.equals(that.colorScheme) : that.colorScheme != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (colorScheme != null ? colorScheme.hashCode() : 0);
        return result;
    }
}
