/*
 * Base for every resource data type: it stores the type name that each subclass passes in and
 * leaves delete to the subclass. Equality needs both the same concrete class and the same name.
 * Instances serialize through default field serialization of that name.
 */
package com.meldavex.rx.xserver.dix.resource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ResourceDataType implements IResourceDataType, Serializable {
    @NotNull
    private final String typeName;

    /**
     * The name feeds toString, equals and hashCode; the subclasses here pass names such as
     * RDT_PIXMAP.
     */
    public ResourceDataType(@NotNull String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return "ResourceDataType:" + typeName;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Because of the getClass check, two different subclasses are never equal, even if they
        // pass the same name.
        if (o == null || getClass() != o.getClass()) return false;
        ResourceDataType that = (ResourceDataType) o;
        return typeName.equals(that.typeName);
    }

    @Override
    public int hashCode() {
        // Hashes only the name, which is consistent with equals: equal objects share a name and so
        // share a hash.
        return typeName.hashCode();
    }
}
