/*
 * Keeps two session-wide options, a flag for allowing X11R3 bugs and a backing store type, as an
 * observable bean. Each setter raises a property change event only when the value actually
 * changes, and equals and hashCode cover both fields.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.BackingStoreType;

import org.jetbrains.annotations.Nullable;

/**
 * Toggles for general behavior settings of the X Server session.
 */
public class SessionSettings extends AbstractBean
{
    public static final Property<SessionSettings,Boolean> X11R3_BUGS_ALLOWED =
            Property.get(SessionSettings.class,Boolean.class,"x11R3BugsAllowed");
    public static final Property<SessionSettings,BackingStoreType> BACKING_STORE =
            Property.get(SessionSettings.class,BackingStoreType.class,"backingStore");

    /**
     * Defaults: the bug flag is off and backing store uses the by-request-with-unders constant.
     */
    private boolean x11R3BugsAllowed = false;
    private BackingStoreType backingStore = BackingStoreType.ByRequestWithUnders;

    public final BackingStoreType getBackingStore()
    {
        return backingStore;
    }

    public final void setBackingStore(BackingStoreType backingStore)
    {
        // Identity comparison. Passing null is allowed, and it counts as a change when the stored
        // value is non-null.
        if(this.backingStore != backingStore)
        {
            BackingStoreType temp = this.backingStore;
            this.backingStore = backingStore;
            firePropertyChange(BACKING_STORE, temp, this.backingStore);
        }
    }

    public final boolean isX11R3BugsAllowed()
    {
        return x11R3BugsAllowed;
    }

    public final void setX11R3BugsAllowed(boolean x11R3BugsAllowed)
    {
        if(this.x11R3BugsAllowed != x11R3BugsAllowed)
        {
            boolean temp = this.x11R3BugsAllowed;
            this.x11R3BugsAllowed = x11R3BugsAllowed;
            firePropertyChange(X11R3_BUGS_ALLOWED, temp, this.x11R3BugsAllowed);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        SessionSettings that = (SessionSettings) obj;

        // The backing store term is true only when both refer to the same object, both null
        // included.
        return x11R3BugsAllowed == that.x11R3BugsAllowed && !(backingStore != that.backingStore);

    }

    @Override
    public int hashCode() {
        // With defaults the flag adds 0, so the hash equals 31*0 plus the hash of
        // ByRequestWithUnders.
        int result = (x11R3BugsAllowed ? 1 : 0);
        result = 31 * result + (backingStore != null ? backingStore.hashCode() : 0);
        return result;
    }
}
