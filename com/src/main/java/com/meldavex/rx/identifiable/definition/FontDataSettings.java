/*
 * Identifiable repository record wrapping a single FontDataElement, so font bytes are stored once
 * and referred to by id. The id, equality and hash all come from the wrapped element, so an
 * element must be set before any of them is used.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.identifiable.Identifiable;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = FontDataSettings.LOCAL_NAME)
@XmlRootElement(name = FontDataSettings.LOCAL_NAME)
public class FontDataSettings implements Identifiable {
    @NotNull
    public static final String LOCAL_NAME = "font-data-settings";

    public static FontDataSettings create(@NotNull FontDataElement element) {
        FontDataSettings fontDataSettings = new FontDataSettings();
        fontDataSettings.setElement(element);
        return fontDataSettings;
    }

    @XmlElement(name = FontDataElement.LOCAL_NAME)
    @NotNull
    private FontDataElement fontData;

    public FontDataSettings() {
    }

    @Override
    public Class<? extends Identifiable> getCategory() {
        return FontDataSettings.class;
    }

    @Override
    public UUID getId() {
        return fontData.getId();
    }

    @Override
    public void setId(UUID id) {
        fontData.setId(id);
    }

    @Override
    public boolean isBuiltIn() {
        return false;
    }

    public FontDataElement getElement() {
        return fontData;
    }

    public void setElement(FontDataElement element) {
        this.fontData = element;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontDataSettings that = (FontDataSettings) o;

        // Equality and hash delegate to the element, so two records holding equal font data are
        // equal.
        return fontData.equals(that.fontData);
    }

    @Override
    public int hashCode() {
        return fontData.hashCode();
    }
}
