/*
 * Extension settings model that adds a colormap policy to the inherited enabled state.
 * setColormapPolicy fires a change event through COLORMAP_POLICY only on a real change, and equals
 * and hashCode extend the inherited comparison with the policy.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.ColormapPolicyType;

import org.jetbrains.annotations.Nullable;

/**
 * The kind is always RENDER. The colormap policy sits on top of the inherited enabled flag.
 */
public class RenderExtension extends BasicXExtension {
    /**
     * The string must match the field name colormapPolicy.
     */
    public static final Property<RenderExtension, ColormapPolicyType> COLORMAP_POLICY = Property.get(RenderExtension.class, ColormapPolicyType.class, "colormapPolicy");

    /**
     * Defaults to the remote specified policy, as a new RenderExtensionElement does.
     */
    private ColormapPolicyType colormapPolicy = ColormapPolicyType.DEFAULT;

    public RenderExtension(boolean enabled) {
        super(XProtocolExtType.RENDER, enabled);
    }

    public final ColormapPolicyType getColormapPolicy() {
        return colormapPolicy;
    }

    public final void setColormapPolicy(ColormapPolicyType colormapPolicy) {
        // Enum constants are singletons, so identity detects a change. Equal writes fire nothing.
        if (this.colormapPolicy != colormapPolicy) {
            ColormapPolicyType temp = this.colormapPolicy;
            this.colormapPolicy = colormapPolicy;
            // The event fires after assignment, so listeners reading the getter see the new value.
            firePropertyChange(COLORMAP_POLICY, temp, this.colormapPolicy);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // The exact class check keeps equals symmetric with subclasses.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RenderExtension that = (RenderExtension) obj;

        return colormapPolicy == that.colormapPolicy;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The setter does not reject null, so a null policy contributes 0.
        result = 31 * result + (colormapPolicy != null ? colormapPolicy.hashCode() : 0);
        return result;
    }
}
