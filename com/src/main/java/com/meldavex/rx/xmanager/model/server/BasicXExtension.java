/*
 * Holds one X protocol extension entry as an observable bean: a kind fixed at construction and an
 * enabled flag that can change later. The flag's setter updates the field and then notifies
 * ENABLED listeners, and equals and hashCode combine the kind with the flag.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

public class BasicXExtension extends AbstractBean {

    public static final Property<BasicXExtension, XProtocolExtType> KIND = Property.get(BasicXExtension.class, XProtocolExtType.class, "kind");
    public static final Property<BasicXExtension, Boolean> ENABLED = Property.get(BasicXExtension.class, Boolean.class, "enabled");

    private final XProtocolExtType kind;
    private boolean enabled;

    public BasicXExtension(XProtocolExtType kind, boolean enabled) {
        this.kind = kind;
        this.enabled = enabled;
    }

    public final XProtocolExtType getKind() {
        return kind;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Fires only on a real change and passes the old value kept in temp, so a listener that calls
     * isEnabled already sees the new state.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            boolean temp = this.enabled;
            this.enabled = enabled;
            firePropertyChange(ENABLED, temp, this.enabled);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        BasicXExtension that = (BasicXExtension) obj;
        return enabled == that.enabled && kind == that.kind;
    }

    @Override
    public int hashCode() {
        // Requires a non-null kind; with enabled true the result is 31 × kind.hashCode() + 1.
        int result = kind.hashCode();
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
