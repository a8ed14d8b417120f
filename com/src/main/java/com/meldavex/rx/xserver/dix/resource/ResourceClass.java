/*
 * Names a group of resources by a string; IResourceType tags types with these through
 * addResourceClass and checks them with belongsToClass. Equality and hashing go by the name alone,
 * so an instance rebuilt by deserialization still equals the static constant that has the same
 * name.
 */
package com.meldavex.rx.xserver.dix.resource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceClass implements Serializable {
    /**
     * Predefined classes; a new ResourceClass built with the same name is equal to the matching
     * constant.
     */
    public static final ResourceClass rcCached = new ResourceClass("CACHED");
    public static final ResourceClass rcDrawable = new ResourceClass("DRAWABLE");
    public static final ResourceClass rcNeverRetain = new ResourceClass("NEVERRETAIN");
    public static final ResourceClass rcGLXDrawable = new ResourceClass("GLX_DRAWABLE");

    @NotNull
    private final String className;

    /**
     * The name is the only state, and it feeds toString, equals and hashCode.
     */
    public ResourceClass(@NotNull String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        return "ResourceClass:" + className;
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
        // The exact class check keeps a subclass from ever equalling a plain ResourceClass, even
        // when the names match.
        if (o == null || getClass() != o.getClass()) return false;
        ResourceClass that = (ResourceClass) o;
        return className.equals(that.className);
    }

    @Override
    public int hashCode() {
        return className.hashCode();
    }
}
