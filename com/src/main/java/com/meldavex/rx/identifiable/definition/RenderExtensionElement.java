/*
 * Holds the render extension's settings: the enabled flag inherited from the extension base class
 * plus a required colormap policy, bound to the colormap-policy element. equals and hashCode
 * extend the base class versions with this one field.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * This class contains render extension configuration.
 */
@XmlType(name = "render-extension")
public class RenderExtensionElement extends XProtocolExtensionElement {

    /**
     * Default Factory method.
     * @return a new instance of the element
     */
    public static RenderExtensionElement create() {
        final RenderExtensionElement element = new RenderExtensionElement();
        // The defaults are enabled with the DEFAULT policy. The no-arg constructor alone leaves
        // the policy null, which equals and hashCode both tolerate.
        element.setEnabled(true);
        element.setColormapPolicy(ColormapPolicyType.DEFAULT);
        return element;
    }

    @XmlElement(name = "colormap-policy", required = true)
    private ColormapPolicyType colormapPolicy;

    public ColormapPolicyType getColormapPolicy() {
        return colormapPolicy;
    }

    public void setColormapPolicy(final ColormapPolicyType colormapPolicy) {
        this.colormapPolicy = colormapPolicy;
    }

    @Override public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RenderExtensionElement that = (RenderExtensionElement) o;

        // Compared by reference, so a null policy equals only another null.
        if (colormapPolicy != that.colormapPolicy) return false;

        return true;
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (colormapPolicy != null ? colormapPolicy.hashCode() : 0);
        return result;
    }
}
