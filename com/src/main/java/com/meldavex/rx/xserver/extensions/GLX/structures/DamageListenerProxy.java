package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.drawable.IDamageListener;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Serializable wrapper for a damage listener.
 * The wrapped listener is not serialized and is dropped on deserialization.
 */
public class DamageListenerProxy implements IDamageListener, Serializable {

    /**
     * Transient, so the wrapped listener is never written out. It is also left out of equality,
     * which depends only on the class.
     */
    @OmitFromEqualsAndHashCode
    private transient IDamageListener listener;

    public DamageListenerProxy(IDamageListener listener) {
        this.listener = listener;
    }

    @Override
    public void damageBox(Box box) {
        // The listener is null after deserialization and may be null when passed in; damage calls
        // then do nothing.
        if (listener != null) {
            listener.damageBox(box);
        }
    }

    @Override
    public void damageRegion(Region region) {
        if (listener != null) {
            listener.damageRegion(region);
        }
    }


    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields are already null here; this makes the dropped listener explicit.
        listener = null;
    }

    /**
     * The proxy is only a listener,
     * so all instances of this class are considered equal
     */
    @Override
    public boolean equals(Object obj) {
        // Any two proxies are equal whatever they wrap, so a set or map keeps at most one of them.
        return obj == this || (obj != null && getClass() == obj.getClass());
    }

    /**
     * Every instance generates same hash
     */
    @Override
    public int hashCode() {
        // A constant hash is consistent with the class-only equals above.
        return 0;
    }


}
