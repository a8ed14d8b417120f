/*
 * Keeps a window's properties as a list of Property entries that are looked up by Atom identity
 * and changed in place by the request methods. find does a linear scan, and the changeProperty,
 * deleteProperty and deleteAllProperties methods all depend on it or on the list directly. Each
 * change or deletion goes through the abstract sendPropertyNotifyEvent, which a subclass
 * implements to send the notification. Equality and hashing depend only on the property list and
 * its order.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.window.PropertyMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
    An AbstractPropertyList is conceptually a map whose keys are Atoms and whose values are Property objects.
*/
public abstract class AbstractPropertyList implements Iterable<Property>, Serializable {
    /**
     * Insertion order is kept, so iteration, toString and equals all see properties in the order
     * they were first created.
     */
    @NotNull
    protected final List<Property> properties = new LinkedList<>();

    @Override
    public Iterator<Property> iterator() {
        return properties.iterator();
    }

    /**
     * Compares names with ==, so a match needs the very same Atom instance, not just an equal one.
     * Returns null when no entry matches, including when the argument is null.
     */
    @Nullable
    public Property find(@Nullable Atom property) {
        for (Property p : this) {
            if (p.getPropertyName() == property)
                return p;
        }
        return null;
    }

    /**
     * A missing property is always created from the arguments, whatever the mode. Notification
     * happens only after the list or the property has been updated, and also covers a newly
     * created property.
     */
    public void changeProperty(@NotNull Atom property, @NotNull Atom type, @NotNull DataFormat format,
        @NotNull PropertyMode mode, Object data, boolean sendEvent) {
        Property prop = find(property);

        if (prop == null) {
            prop = new Property(property, type, format, data);
            properties.add(prop);
        } else {
            switch (mode) {
                case Replace:
                    prop.setData(data);
                    prop.setType(type);
                    prop.setFormat(format);
                    break;

                case Append:
                case Prepend:
                    // The format must match exactly. The type may differ only when both the old
                    // and new types are string types.
                    if (format != prop.getFormat())
                        throw new IllegalArgumentException("Mismatch in property format for Append or Prepend action");

                    if (type != prop.getType() && (!type.isStringType() || !prop.getType().isStringType()))
                        throw new IllegalArgumentException("Mismatch in property type for Append or Prepend action");

                    // Array.getLength requires both values to be Java arrays. For example, 3
                    // stored elements plus 2 new ones gives newSize 5.
                    int newDataLength = Array.getLength(data);
                    int currPropLength = Array.getLength(prop.getData());
                    int newSize = newDataLength + currPropLength;
                    Object newData;


                    // Only 8, 16 and 32 bit formats get a backing array type. Every other
                    // DataFormat constant is rejected here, after the type checks have passed.
                    switch (format) {
                        case Format8:
                            newData = new byte[newSize];
                            break;

                        case Format16:
                            newData = new short[newSize];
                            break;

                        case Format32:
                            newData = new int[newSize];
                            break;

                        default:
                            throw new IllegalStateException("ChangePropertyRequest failed to reject an invalid data type: " +
                                format);
                    }

                    // Continuing the example, Append puts the old 3 elements at 0 to 2 and the new
                    // 2 at 3 to 4. Prepend puts the new elements at 0 to 1 and the old ones at 2
                    // to 4.
                    if (mode == PropertyMode.Append) {
                        System.arraycopy(prop.getData(), 0, newData, 0, currPropLength);
                        System.arraycopy(data, 0, newData, currPropLength, newDataLength);
                    } else {
                        System.arraycopy(data, 0, newData, 0, newDataLength);
                        System.arraycopy(prop.getData(), 0, newData, newDataLength, currPropLength);
                    }

                    prop.setData(newData);

                    break;
            }
        }

        if (sendEvent) {
            sendPropertyNotifyEvent(prop, PropertyNotification.PropertyNewValue);
        }
    }

    /**
     * Each notification is sent while the whole list is still populated, and the list is cleared
     * only after the loop ends.
     */
    public void deleteAllProperties() {
        for (Property property : this) {
            sendPropertyNotifyEvent(property, PropertyNotification.PropertyDelete);
        }
        properties.clear();
    }

    /**
     * The entry is removed before the notification is sent, and nothing is sent when the name is
     * absent.
     */
    public void deleteProperty(Atom property) {
        Property prop = find(property);
        if (prop != null) {
            properties.remove(prop);
            sendPropertyNotifyEvent(prop, PropertyNotification.PropertyDelete);
        }
    }

    protected abstract void sendPropertyNotifyEvent(@NotNull Property property, PropertyNotification state);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("PropertyList: ");
        for (Property p : this) {
            sb.append(p.getPropertyName());
            sb.append(' ');
            sb.append(p.getType());
            sb.append(",format=");
            sb.append(p.getFormat().getSize());
            sb.append(",data=");
            // Byte data is shown as text using the platform default charset. Other primitive
            // arrays are shown element by element.
            if (p.getData() instanceof Object[]) {
                sb.append(Arrays.toString((Object[]) p.getData()));
            } else if (p.getData() instanceof byte[]) {
                sb.append(new String((byte[]) p.getData()));
            } else if (p.getData() instanceof short[]) {
                sb.append(Arrays.toString((short[]) p.getData()));
            } else if (p.getData() instanceof char[]) {
                sb.append(Arrays.toString((char[]) p.getData()));
            } else if (p.getData() instanceof int[]) {
                sb.append(Arrays.toString((int[]) p.getData()));
            } else {
                sb.append(p.getData().toString());
            }
            sb.append(';');
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractPropertyList that = (AbstractPropertyList) o;

        return properties.equals(that.properties);

    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }
}
