/*
 * Holds a named RGB color as four required XML elements. Plain setters let unmarshalling fill an
 * instance built by the empty constructor. getColor builds a new java.awt.Color on every call.
 * equals and hashCode cover all four fields, and a null name equals only a null name.
 */
package com.meldavex.rx.identifiable.definition;

import java.awt.Color;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * One named color of a color scheme, with its red, green and blue components (0..255).
 */
@XmlType(name = "color")
public class ColorElement implements Serializable {

    @XmlElement(name = "display-name", required = true)
    private String displayName;

    @XmlElement(name = "red", required = true)
    private int red;

    @XmlElement(name = "green", required = true)
    private int green;

    @XmlElement(name = "blue", required = true)
    private int blue;

    /**
     * Leaves the name null and every component 0 until set.
     */
    public ColorElement() {
    }

    /**
     * Components are stored without range checks; an out-of-range value only fails later, in
     * getColor.
     */
    public ColorElement(final String displayName, final int red, final int green, final int blue) {
        this.displayName = displayName;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public int getRed() {
        return red;
    }

    public void setRed(final int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(final int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(final int blue) {
        this.blue = blue;
    }

    /**
     * A new Color from the three components; components outside 0..255 make java.awt.Color throw.
     */
    public Color getColor() {
        return new Color(red, green, blue);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ColorElement that = (ColorElement) o;

        if (red != that.red) return false;
        if (green != that.green) return false;
        if (blue != that.blue) return false;
        // Names are compared last, after the int checks; two null names count as equal.
        return displayName != null ? displayName.equals(that.displayName) : that.displayName == null;
    }

    @Override
    public int hashCode() {
        // A null name hashes as 0, matching equals. For example a null name with 1, 2, 3 gives
        // ((0*31+1)*31+2)*31+3 = 1026.
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + red;
        result = 31 * result + green;
        result = 31 * result + blue;
        return result;
    }
}
