/*
 * Holds a color scheme together with a last-modified time as one entry of a settings file. Through
 * the base class hooks it creates a new ColorSchemeSettings for an owner, or copies its scheme
 * into existing settings. Equality and hashing add the scheme to whatever the base class compares.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * A settings element for a {@link ColorSchemeElement}.
 */
@XmlType(name = "color-scheme-entry")
@XmlRootElement(name = "color-scheme-entry")
public class ColorSchemeEntry extends SettingsFileEntryNamed<ColorSchemeSettings, ColorSchemeElement> {
    public static final String LOCAL_NAME = "color-scheme-entry";

    @XmlElement(name = "color-scheme", required = true)
    private ColorSchemeElement colorScheme;

    /**
     * Stores the caller's element and timestamp directly on the new entry. The only validation is
     * the required="true" marker on the XML element, so a null scheme is accepted here.
     */
    public static ColorSchemeEntry create(ColorSchemeElement colorScheme, long lastModified) {
        final ColorSchemeEntry result = new ColorSchemeEntry();
        result.setLastModified(lastModified);
        result.setElement(colorScheme);
        return result;
    }

    @Override
    public ColorSchemeElement getElement() {
        return colorScheme;
    }

    @Override
    public void setElement(ColorSchemeElement element) {
        this.colorScheme = element;
    }

    @Override
    public void addEntry(SettingsFile settingsFile) {
        // Registers this entry in the settings file's color-scheme collection, matching the
        // COLOR_SCHEMES entry type.
        settingsFile.getColorSchemes().add(this);
    }

    @Override
    protected ColorSchemeSettings createSettingFromEntryElement(RxPrincipal owner) {
        // New settings get an ACL built from the owner, version 0, the current time and
        // deleted=false, all through ColorSchemeSettings.create.
        return ColorSchemeSettings.create(RxAclElement.create(owner), getElement());
    }

    @Override
    protected void updateSettingFromEntryElement(ColorSchemeSettings target) {
        // Replaces only the scheme, so the target keeps its own ACL, version, last-modified time
        // and deleted flag.
        target.setElement(getElement());
    }

    @Override
    protected Class<ColorSchemeSettings> getSettingsTypeClass() {
        return ColorSchemeSettings.class;
    }

    @Override
    public SettingsFileEntryType getEntryType() {
        return SettingsFileEntryType.COLOR_SCHEMES;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals a ColorSchemeEntry.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ColorSchemeEntry that = (ColorSchemeEntry) o;

        // Compares the schemes null-safely: two null schemes count as equal.
        if (colorScheme != null ? !colorScheme.equals(that.colorScheme) : that.colorScheme != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the scheme hash into the base hash in the same order as equals, so equal entries
        // hash alike.
        result = 31 * result + (colorScheme != null ? colorScheme.hashCode() : 0);
        return result;
    }
}
