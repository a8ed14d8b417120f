/*
 * Extends the basic extension entry with three GLX options and always fixes the kind to GLX, so
 * callers supply only the enabled flag. Each option has a setter that changes the field and
 * notifies its own property only when the value differs. equals and hashCode first defer to the
 * parent's kind and enabled logic, then add the three flags. Stereo starts on, while forced direct
 * rendering and the GLX 1.1 downgrade start off.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

public class GLXExtension extends BasicXExtension {
    public static final Property<GLXExtension, Boolean> STEREO_CAPABILITIES_ENABLED = Property.get(GLXExtension.class, Boolean.class, "stereoCapabilitiesEnabled");
    public static final Property<GLXExtension, Boolean> DIRECT_RENDERING_FORCED = Property.get(GLXExtension.class, Boolean.class, "directRenderingForced");
    public static final Property<GLXExtension, Boolean> DOWNGRADE_TO_GLX_11_ENABLED = Property.get(GLXExtension.class, Boolean.class, "downgradeToGLX11Enabled");

    /**
     * These initial values hold for every new instance, because the constructor takes only the
     * enabled flag.
     */
    private boolean stereoCapabilitiesEnabled = true;
    private boolean directRenderingForced = false;
    private boolean downgradeToGLX11Enabled = false;

    public GLXExtension(boolean enabled) {
        super(XProtocolExtType.GLX, enabled);
    }

    public final boolean isDirectRenderingForced() {
        return directRenderingForced;
    }

    public final void setDirectRenderingForced(boolean directRenderingForced) {
        if (this.directRenderingForced != directRenderingForced) {
            boolean temp = this.directRenderingForced;
            this.directRenderingForced = directRenderingForced;
            firePropertyChange(DIRECT_RENDERING_FORCED, temp, this.directRenderingForced);
        }
    }

    public final boolean isDowngradeToGLX11Enabled() {
        return downgradeToGLX11Enabled;
    }

    public final void setDowngradeToGLX11Enabled(boolean downgradeToGLX11Enabled) {
        if (this.downgradeToGLX11Enabled != downgradeToGLX11Enabled) {
            boolean temp = this.downgradeToGLX11Enabled;
            this.downgradeToGLX11Enabled = downgradeToGLX11Enabled;
            firePropertyChange(DOWNGRADE_TO_GLX_11_ENABLED, temp, this.downgradeToGLX11Enabled);
        }
    }

    public final boolean isStereoCapabilitiesEnabled() {
        return stereoCapabilitiesEnabled;
    }

    /**
     * As with the other setters here, a call with the current value is a no-op and fires nothing.
     */
    public final void setStereoCapabilitiesEnabled(boolean stereoCapabilitiesEnabled) {
        if (this.stereoCapabilitiesEnabled != stereoCapabilitiesEnabled) {
            boolean temp = this.stereoCapabilitiesEnabled;
            this.stereoCapabilitiesEnabled = stereoCapabilitiesEnabled;
            firePropertyChange(STEREO_CAPABILITIES_ENABLED, temp, this.stereoCapabilitiesEnabled);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The parent check covers kind and enabled. Since getClass was already matched, the cast
        // below cannot fail.
        if (!super.equals(obj)) return false;

        GLXExtension that = (GLXExtension) obj;

        if (directRenderingForced != that.directRenderingForced) return false;
        if (downgradeToGLX11Enabled != that.downgradeToGLX11Enabled) return false;
        if (stereoCapabilitiesEnabled != that.stereoCapabilitiesEnabled) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each flag multiplies the running value by 31 and adds 1 or 0. With parent hash H and
        // only stereo on, the result is 29791H + 961; with all three flags on, it is 29791H + 993.
        int result = super.hashCode();
        result = 31 * result + (stereoCapabilitiesEnabled ? 1 : 0);
        result = 31 * result + (directRenderingForced ? 1 : 0);
        result = 31 * result + (downgradeToGLX11Enabled ? 1 : 0);
        return result;
    }
}
