/*
 * Stores the on or off switch of one X protocol extension as a required XML element, with equality
 * over that switch.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * The configuration of one X protocol extension: whether the server offers it. Extensions with
 * further settings extend this class.
 */
@XmlType(name = "x-protocol-extension")
public class XProtocolExtensionElement implements Serializable {

    /**
     * Gives the same result as the boolean constructor, in the create style of the other element
     * classes.
     */
    public static XProtocolExtensionElement create(final boolean enabled) {
        return new XProtocolExtensionElement(enabled);
    }

    @XmlElement(name = "enabled", required = true)
    private boolean enabled;

    /**
     * JAXB uses this constructor when it reads XML; enabled then starts false.
     */
    public XProtocolExtensionElement() {
    }

    public XProtocolExtensionElement(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // Because of the class check, a subclass instance never equals a plain element even when
        // both are enabled. Subclasses that add settings must compare them in their own equals.
        if (o == null || getClass() != o.getClass()) return false;

        final XProtocolExtensionElement that = (XProtocolExtensionElement) o;

        return enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        return enabled ? 1 : 0;
    }
}
