/*
 * Describes one kind of resource: a name, the data type whose delete routine removes its
 * resources, and the resource classes it is tagged with. Classes are added after construction
 * through addResourceClass. ResourceManager consults belongsToClass when freeing by class and when
 * flushing caches of rcCached resources. Equality and hashing cover all three fields, so both
 * change as classes are added.
 */
package com.meldavex.rx.xserver.dix.resource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceType implements IResourceType {
    /**
     * Descriptor for the resource type.
     */
    @NotNull private final String resourceTypeName;

    private final IResourceDataType resourceDataType;

    /**
     * Adding the same class twice stores it twice; contains still reports true, but equals then
     * differs from a type holding it once.
     */
    @NotNull private final List<ResourceClass> resourceClassList;

    public ResourceType(@NotNull String typeName, IResourceDataType dataType) {
        this.resourceTypeName = typeName;
        this.resourceDataType = dataType;
        this.resourceClassList = new LinkedList<>();
    }

    @Override
    @NotNull
    public final String getResourceTypeName() {
        return resourceTypeName;
    }

    @Override
    public final IResourceDataType getResourceDataType() {
        return resourceDataType;
    }

    @Override
    public void addResourceClass(ResourceClass resourceClass) {
        resourceClassList.add(resourceClass);
    }

    @Override
    public boolean belongsToClass(@Nullable ResourceClass resourceClass) {
        // A null class matches every type, which is how freeing with a null class removes all of a
        // client's resources.
        return resourceClass == null || resourceClassList.contains(resourceClass);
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
        if (o == null || getClass() != o.getClass()) return false;

        ResourceType that = (ResourceType) o;

        // List equality depends on order, so types tagged with the same classes in a different
        // order are unequal.
        return resourceClassList.equals(that.resourceClassList)
            && (resourceDataType == null ? that.resourceDataType == null : resourceDataType.equals(that.resourceDataType))
            && resourceTypeName.equals(that.resourceTypeName)
            ;
    }

    @Override
    public int hashCode() {
        int result = resourceTypeName.hashCode();
        result = 31 * result + (resourceDataType != null ? resourceDataType.hashCode() : 0);
        result = 31 * result + resourceClassList.hashCode();
        return result;
    }
}
