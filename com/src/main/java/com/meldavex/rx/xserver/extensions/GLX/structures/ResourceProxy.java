/*
 * Lets a resource-manager entry carry any resource object while its identity rests on the XID
 * alone, so two proxies with equal XIDs are equal whatever they wrap. After a serialization round
 * trip the proxy still names its resource, but getValue returns null, so callers must check before
 * unwrapping. Two private methods hook into the standard Java serialization protocol.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a resource object under its XID; only the XID is serialized and takes part in equality.
 */
public class ResourceProxy implements IResourceObject, Serializable {
    private @NotNull final XID xid;
    @OmitFromEqualsAndHashCode
    private transient IResourceObject value;

    public ResourceProxy(final @NotNull XID xid, final IResourceObject value) {
        this.xid = xid;
        this.value = value;
    }

    //------------------------
    // getters and setters
    //------------------------

    public IResourceObject getValue() {
        return value;
    }

    //------------------------
    // serialization
    //------------------------
    private void writeObject(final @NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(final @NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        value = null; // the wrapped object is not restored
    }

    //--------------------------------------------
    // Primary methods of java.lang.Object
    //--------------------------------------------
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // Comparing getClass instead of using instanceof keeps subclass instances unequal to this
        // class, so equals stays symmetric.
        if (obj == null || getClass() != obj.getClass())
            return false;
        final ResourceProxy that = (ResourceProxy) obj;
        return xid.equals(that.xid);
    }

    @Override
    public int hashCode() {
        // Hashes the XID alone, matching equals.
        return xid.hashCode();
    }


}
