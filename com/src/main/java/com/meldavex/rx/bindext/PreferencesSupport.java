package com.meldavex.rx.bindext;

import com.meldavex.rx.xmanager.model.prefs.Persistable;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This class provides a utility for reading and writing properties on a bean that is "persistable"
 * to the standard Java Preferences support. Type support includes int, boolean, String, Enum,
 * UUID and Persistable types, and the following java.awt types: Rectangle, and Dimension.
 *
 * <br><br><b>Notes:</b> This class also includes convenience methods that can be used to persist an object's
 * property state without need for a Persistable implementation. To activate the various methods
 * available on this class, construct an instance of the class using a Preferences base node. All
 * write operations will use 'this' base node as the target, and can be removed using 'removeProperty'.
 *
 * <p><i>parseType</i> indicates the String-To-type method. <i>formatType</i> will indicate the type-to-String
 * function.<br>
 * See the particular type mapping methods on this class for the exact string-to-representation mapping used.</p>
 *
 * <p>When mapping a list to preferences, it uses the java Preferences node capability. Each list element
 * is stored in its own child node named "item_" followed by the element index, padded with leading zeros to
 * the number of digits of the list size (e.g. "item_00", "item_01" ... "item_42"). These names ensure that
 * the items are read back in the order they were written. Elements that are not Persistable are stored
 * in their child node under the key <i>value</i>.</p>
 */
public class PreferencesSupport {
    private final static Logger logger = LogManager.getLogger();

    private final static String VERSION_KEY = "vk";
    private final static String ITEM_PREFIX = "item_";
    private final static String VALUE_KEY = "value";

    /**
     * All reads and writes go to keys on this node. Persistable values and lists go into child
     * nodes named by their key.
     */
    private final Preferences baseNode;

    /**
     * Constructor
     * @param baseNode The baseNode to use that can be used to write to using keys previously provided.
     */
    public PreferencesSupport(Preferences baseNode) {
        this.baseNode = baseNode;
    }

    /**
     * This method will locate all persistable bean properties on the provided bean and write
     * each to the underlying preference node. Bean read and write support will automatically detect the
     * presence of Persistable, Enum, int, boolean, UUID, String, Rectangle, Dimension types. If the bean
     * has other non-standard properties that cannot be persisted, they can be persisted using the convenience
     * methods available instead of managed bean methods.
     *
     * <p><b>Note:</b></p>
     * A Persistable property is written by its own 'save(...)' method to a preferences subnode named
     * after the property.
     *
     * @param bean The bean to introspect and operate on
     */
    public void writeAllProperties(Object bean) {
        PropertyDescriptor[] properties;

        try {
            // The descriptors include "class" from getClass(). It has no setter, so isPersistable
            // drops it.
            properties = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();

            for (PropertyDescriptor pd : properties) {
                if (isPersistable(pd)) {
                    // A failure on one property throws out of the loop, and properties already
                    // written stay written.
                    writePropertyToKey(pd.getName(), bean, pd);
                }
            }
        } catch (IntrospectionException e) {
            throw new RuntimeException("Failed to introspect bean " + bean.getClass(), e);
        }
    }

    /**
     * This method will locate all persistable bean properties on a bean and read each from
     * the underlying preference node into the appropriate property on the provided bean. Persistable types, as
     * well as int, boolean, String, Enum, UUID, and Dimension/Rectangle are supported. Use the convenience methods if
     * those methods do not meet your requirements.
     *
     * <p><b>Note:</b></p>
     * A Persistable property is read by calling the 'load(...)' method of the bean's current property value
     * with the preferences subnode named after the property.
     *
     * @param bean The bean to introspect and operate on
     */
    public void readAllProperties(Object bean) {
        PropertyDescriptor[] properties;

        try {
            properties = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();

            for (PropertyDescriptor pd : properties) {
                if (isPersistable(pd)) {
                    // Keys that are missing leave their property at its current value, so a bean
                    // read from an empty node keeps its defaults.
                    readPropertyFromKey(pd.getName(), bean, pd);
                }
            }
        } catch (IntrospectionException e) {
            throw new RuntimeException("Failed to introspect bean " + bean.getClass(), e);
        }
    }

    /**
     * This method will write a single bean property to the provided key. If the bean attribute is a
     * Persistable implementation, it will use the save(...) method on that object and provide the Persistable
     * a sub-node associated with the key. This allows it to persist its properties across multiple values.
     *
     * @param key The key used to persist the property
     * @param bean The bean to read the property from
     * @param descriptor The descriptor associated with the property
     */
    public void writePropertyToKey(String key, Object bean, PropertyDescriptor descriptor) {
        // Branch order matters. Persistable is tested first, so a Persistable type always goes
        // through save(...) even if it also matches a later branch.
        Class cls = descriptor.getPropertyType();

        try {
            if (Persistable.class.isAssignableFrom(cls)) {
                Persistable p = (Persistable)readPropertyValue(bean, descriptor);
                // node(key) creates the child node when absent. The getter must return a non-null
                // instance because save is called on it.
                p.save(baseNode.node(key));
            } else if (Enum.class.isAssignableFrom(cls)) {
                Enum value = (Enum)readPropertyValue(bean, descriptor);
                // Stored as toString(), but parseEnum reads it back with Enum.valueOf. It only
                // round-trips when toString returns the constant name.
                baseNode.put(key, formatEnum(value));
            } else if (String.class.isAssignableFrom(cls)) {
                String value = (String)readPropertyValue(bean, descriptor);
                baseNode.put(key, formatString(value));
            } else if (Integer.class.isAssignableFrom(cls) || int.class.isAssignableFrom(cls)) {
                // The value is unboxed to int, so an Integer property must not be null here.
                int value = (Integer)readPropertyValue(bean, descriptor);
                baseNode.put(key, formatInteger(value));
            } else if (Boolean.class.isAssignableFrom(cls) || boolean.class.isAssignableFrom(cls)) {
                boolean value = (Boolean)readPropertyValue(bean, descriptor);
                baseNode.put(key, formatBoolean(value));
            } else if (UUID.class.isAssignableFrom(cls)) {
                UUID value = (UUID)readPropertyValue(bean, descriptor);
                baseNode.put(key, formatUUID(value));
            } else if (Rectangle.class.isAssignableFrom(cls)) {
                Rectangle value = (Rectangle)readPropertyValue(bean, descriptor);
                baseNode.put(key, formatRectangle(value));
            } else if (Dimension.class.isAssignableFrom(cls)) {
                Dimension value = (Dimension)readPropertyValue(bean, descriptor);
                baseNode.put(key, formatDimension(value));
            } else {
                logger.error("Attempt to write an unsupported type to preferences.  Type: " + cls.getName());
                // isPersistable does not filter by type. Any bean with a getter/setter pair of
                // another type makes writeAllProperties throw here.
                throw new RuntimeException("Attempt to write an unsupported type to preferences.  Type: " + cls.getName());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Insufficient access to bean property getter", e);
        } catch (InvocationTargetException e) {
            // Rethrows the getter's own exception as the cause, not the reflection wrapper.
            throw new RuntimeException("Exception thrown from bean property getter", e.getCause());
        }
    }

    /**
     * This method will read a single bean property from the provided key and associate it to the bean. If
     * the target attribute is a Persistable implementation, the bean's current property value will be
     * provided the Preferences node associated with the key so it can load its own state.
     * Other supported types are only set when the key is present.
     *
     * @param key The key used to persist the property
     * @param bean The bean to write to
     * @param descriptor The descriptor associated with the property
     */
    public void readPropertyFromKey(String key, Object bean, PropertyDescriptor descriptor) {
        Class cls = descriptor.getPropertyType();

        try {
            if (Persistable.class.isAssignableFrom(cls)) {
                Persistable p = (Persistable)readPropertyValue(bean, descriptor);
                // Loads into the bean's existing instance, and the setter is never called. The
                // property must already hold a non-null value.
                p.load(baseNode.node(key));
            } else if (Enum.class.isAssignableFrom(cls)) {
                // A null default separates a missing key from a stored value, so an absent key
                // leaves the property untouched.
                String value = baseNode.get(key, null);
                if (value != null) {
                    writePropertyValue(bean, descriptor, parseEnum(cls, value));
                }
            } else if (String.class.isAssignableFrom(cls)) {
                String value = baseNode.get(key, null);
                if (value != null) {
                    writePropertyValue(bean, descriptor, parseString(value));
                }
            } else if (Integer.class.isAssignableFrom(cls) || int.class.isAssignableFrom(cls)) {
                String value = baseNode.get(key, null);
                if (value != null) {
                    // A stored value that is not a decimal int throws NumberFormatException, which
                    // is not caught here.
                    writePropertyValue(bean, descriptor, parseInteger(value));
                }
            } else if (Boolean.class.isAssignableFrom(cls) || boolean.class.isAssignableFrom(cls)) {
                String value = baseNode.get(key, null);
                if (value != null) {
                    writePropertyValue(bean, descriptor, parseBoolean(value));
                }
            } else if (UUID.class.isAssignableFrom(cls)) {
                String value = baseNode.get(key, null);
                if (value != null) {
                    // UUID.fromString throws IllegalArgumentException on a malformed stored value.
                    writePropertyValue(bean, descriptor, parseUUID(value));
                }
            } else if (Rectangle.class.isAssignableFrom(cls)) {
                String value = baseNode.get(key, null);
                if (value != null) {
                    writePropertyValue(bean, descriptor,  parseRectangle(value));
                }
            } else if (Dimension.class.isAssignableFrom(cls)) {
                String value = baseNode.get(key, null);
                if (value != null) {
                    writePropertyValue(bean, descriptor, parseDimension(value));
                }
            } else {
                logger.error("Attempt to read an unsupported type from preferences.  Type: " + cls.getName());
                // Mirrors writePropertyToKey, so unsupported types fail the same way on read.
                throw new RuntimeException("Attempt to read an unsupported type from preferences.  Type: " + cls.getName());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Insufficient access to bean property setter", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Exception thrown from bean property setter", e.getCause());
        }
    }

    /**
     * This method will remove the provided property key from the baseNode.
     *
     * @param key The key to remove from this node
     */
    public void removeProperty(String key) {
        // Removes only this key's value. A Persistable child node stored under the same key name
        // is left in place.
        baseNode.remove(key);
    }

    /**
     * Convenience
     * @param v The version number to write
     */
    public void writeVersion(int v) {
        // Stored under VERSION_KEY, so a bean property with that name would share the same key.
        writeValueToKey(VERSION_KEY, v);
    }

    /**
     * Convenience
     * @return The version number
     */
    public int readVersion() {
        // Returns 0 when no version was ever written.
        return readValueFromKey(VERSION_KEY, 0);
    }

    /**
     * This method writes the provide value to the specified key. Primitives are supported.
     *
     * @param key The key to write to
     * @param value The value to write to the key.
     */
    public void writeValueToKey(String key, String value) {
        baseNode.put(key, value);
    }

    /**
     * This method writes the provide value to the specified key. Primitives are supported.
     *
     * @param key The key to write to
     * @param value The value to write to the key.
     */
    public void writeValueToKey(String key, int value) {
        baseNode.put(key, formatInteger(value));
    }

    /**
     * This method writes the provide value to the specified key. Primitives are supported.
     *
     * @param key The key to write to
     * @param value The value to write to the key.
     */
    public void writeValueToKey(String key, boolean value) {
        baseNode.put(key, formatBoolean(value));
    }

    /**
     * This method writes the provide value to the specified key. Primitives are supported.
     *
     * @param key The key to write to
     * @param value The value to write to the key.
     */
    public void writeValueToKey(String key, UUID value) {
        baseNode.put(key, formatUUID(value));
    }

    /**
     * This method writes the provide value to the specified key. Primitives are supported.
     *
     * @param key The key to write to
     * @param value The value to write to the key.
     */
    public void writeValueToKey(String key, Enum value) {
        baseNode.put(key, formatEnum(value));
    }

    /**
     * This method writes the provide value to the specified key. Primitives are supported.
     *
     * @param key The key to write to
     * @param value The value to write to the key.
     */
    public void writeValueToKey(String key, Dimension value) {
        baseNode.put(key, formatDimension(value));
    }

    /**
     * This method writes the provide value to the specified key. Primitives are supported.
     *
     * @param key The key to write to
     * @param value The value to write to the key.
     */
    public void writeValueToKey(String key, Rectangle value) {
        baseNode.put(key, formatRectangle(value));
    }

    /**
     * This method reads the value from the specified key. The value will default to "def"
     * if the value cannot be found in the preferences.
     *
     * @param key The key to read from
     * @param def The default value to return if no value is found
     * @return The value from the specified key. Default supplied if required.
     */
    public String readValueFromKey(String key, String def) {
        return baseNode.get(key, def);
    }

    /**
     * This method reads the value from the specified key. The value will default to "def"
     * if the value cannot be found in the preferences.
     *
     * @param key The key to read from
     * @param def The default value to return if no value is found
     * @return The value from the specified key. Default supplied if required.
     */
    public int readValueFromKey(String key, int def) {
        // The default is formatted and parsed back, so missing and present keys share one path. A
        // stored non-integer throws NumberFormatException.
        return parseInteger(baseNode.get(key, formatInteger(def)));
    }

    /**
     * This method reads the value from the specified key. The value will default to "def"
     * if the value cannot be found in the preferences.
     *
     * @param key The key to read from
     * @param def The default value to return if no value is found
     * @return The value from the specified key. Default supplied if required.
     */
    public boolean readValueFromKey(String key, boolean def) {
        return parseBoolean(baseNode.get(key, formatBoolean(def)));
    }

    /**
     * This method reads the value from the specified key. The value will default to "def"
     * if the value cannot be found in the preferences.
     *
     * @param key The key to read from
     * @param def The default value to return if no value is found
     * @return The value from the specified key. Default supplied if required.
     */
    public UUID readValueFromKey(String key, UUID def) {
        return parseUUID(baseNode.get(key, formatUUID(def)));
    }

    /**
     * This method reads the value from the specified key. The value will default to "def"
     * if the value cannot be found in the preferences.
     *
     * @param key The key to read from
     * @param def The default value to return if no value is found
     * @return The value from the specified key. Default supplied if required.
     */
    public Enum readValueFromKey(String key, Enum def) {
        // def must be non-null: its class selects the enum type and its text is the fallback.
        return parseEnum(def.getClass(), baseNode.get(key, formatEnum(def)));
    }

    /**
     * This method reads the value from the specified key. The value will default to "def"
     * if the value cannot be found in the preferences.
     *
     * @param key The key to read from
     * @param def The default value to return if no value is found
     * @return The value from the specified key. Default supplied if required.
     */
    public Rectangle readValueFromKey(String key, java.awt.Dimension def) {
        return new Rectangle(parseDimension(baseNode.get(key, formatDimension(def))));
    }

    /**
     * This method reads the value from the specified key. The value will default to "def"
     * if the value cannot be found in the preferences.
     *
     * @param key The key to read from
     * @param def The default value to return if no value is found
     * @return The value from the specified key. Default supplied if required.
     */
    public java.awt.Rectangle readValueFromKey(String key, @NotNull java.awt.Rectangle def) {
        // def is formatted into the fallback string, so it must be non-null.
        return parseRectangle(baseNode.get(key, formatRectangle(def)));
    }

    /**
     * This method writes the list of objects to the preferences using the key as a container.
     * If the elementType implements Persistable, then each element persists itself. Otherwise
     * Enum, String, int and boolean elements are supported.
     *
     * @param key The key to write the list to.
     * @param list The list of objects to write to preferences
     * @param elementType The type of object in the list
     */
    public void writeListToKey(String key, List list, Class elementType) {
        try {
            // The old container is removed and flushed first so that item nodes from a longer
            // earlier list do not survive. A removed node rejects further use, so node(key) is
            // fetched again to get a fresh one.
            Preferences listNode = baseNode.node(key);

            // Remove and flush all of the previously persisted keys and children.
            listNode.removeNode();
            listNode.flush();

            // Must re-create or will not persist the data...
            listNode = baseNode.node(key);

            // An empty list still leaves an empty container node, so readListFromKey later clears
            // the target list rather than ignoring it.
            int count = list.size();
            // Width comes from count, not count-1. For 43 items the names run item_00..item_42;
            // for 100 items they run item_000..item_099. Equal width makes name order match index
            // order.
            int maxDigits = digits(count);

            for (int i = 0; i < count; i++) {
                StringBuilder itemNodeName = new StringBuilder(ITEM_PREFIX);
                // Index 5 of 43 items gets one zero: "item_05".
                for (int z = 0; z < maxDigits - digits(i); z++) {
                    itemNodeName.append('0');
                }
                itemNodeName.append(i);

                Preferences entryNode = listNode.node(itemNodeName.toString());

                // Persistable elements save themselves to the entry node; all other types are
                // stored in the entry node under the "value" key.
                if (Persistable.class.isAssignableFrom(elementType)) {
                    // Elements are cast to elementType, so a null or mismatched element throws.
                    Persistable p = (Persistable)list.get(i);
                    p.save(entryNode);
                } else if (Enum.class.isAssignableFrom(elementType)) {
                    String value = formatEnum((Enum)list.get(i));
                    entryNode.put(VALUE_KEY, value);
                } else if (String.class.isAssignableFrom(elementType)) {
                    String value = formatString((String) list.get(i));
                    entryNode.put(VALUE_KEY, value);
                } else if (Integer.class.isAssignableFrom(elementType) || int.class.isAssignableFrom(elementType)) {
                    String value = formatInteger((Integer) list.get(i));
                    entryNode.put(VALUE_KEY, value);
                } else if (Boolean.class.isAssignableFrom(elementType) || boolean.class.isAssignableFrom(elementType)) {
                    String value = formatBoolean((Boolean) list.get(i));
                    entryNode.put(VALUE_KEY, value);
                } else {
                    logger.error("Attempt to write an unsupported list element type to preferences.  Type: " + elementType.getName());
                    throw new RuntimeException("Attempt to write an unsupported list element type to preferences.  Type: " + elementType.getName());
                }
            }
        } catch (BackingStoreException e) {
            // A backing-store failure is logged, not thrown. Only removeNode and flush can raise
            // it, so the call returns without writing any item.
            logger.error("Can't remove keys and children from " + baseNode.absolutePath() + "/" + key, e);
        }
    }

    /**
     * This method reads the list of objects from the preferences using the key as a container.
     * If the elementType implements Persistable, then a new instance is created and loaded for each
     * element. Otherwise Enum, String, int and boolean elements are supported; entries without a value
     * are skipped. The original list is updated in place to match what was read.
     *
     * @param key The key to read the list from.
     * @param original The list to be operated on.
     * @param elementType The type of object in the list
     */
    public void readListFromKey(String key, java.util.List original, Class elementType) {
        try {
            // No container node means nothing was ever written, and the target list is left as is.
            // An existing but empty container clears it.
            if (!baseNode.nodeExists(key)) {
                return;
            }

            java.util.List proposed = new java.util.ArrayList();
            Preferences listNode = baseNode.node(key);
            String[] children = listNode.childrenNames();

            // Sort by name to ensure order is respected
            java.util.Arrays.sort(children);

            // Children were sorted by name. This gives index order only because writeListToKey
            // pads every item name to the same width.
            for (String child : children) {
                Preferences entryNode = listNode.node(child);
                if (Persistable.class.isAssignableFrom(elementType)) {
                    // elementType needs an accessible no-argument constructor. Each element is a
                    // fresh instance, never one taken from the original list.
                    Persistable p = (Persistable)elementType.newInstance();
                    p.load(entryNode);
                    proposed.add(p);
                } else if (Enum.class.isAssignableFrom(elementType)) {
                    String value = entryNode.get(VALUE_KEY, null);
                    if (value != null) {
                        Enum e = parseEnum(elementType, value);
                        if (e != null) {
                            proposed.add(e);
                        }
                    }
                } else if (String.class.isAssignableFrom(elementType)) {
                    String value = entryNode.get(VALUE_KEY, null);
                    if (value != null) {
                        proposed.add(parseString(value));
                    }
                } else if (Integer.class.isAssignableFrom(elementType) || int.class.isAssignableFrom(elementType)) {
                    String value = entryNode.get(VALUE_KEY, null);
                    if (value != null) {
                        // A non-numeric stored value throws NumberFormatException out of this
                        // method.
                        Integer iv = parseInteger(value);
                        proposed.add(iv);
                    }
                } else if (Boolean.class.isAssignableFrom(elementType) || boolean.class.isAssignableFrom(elementType)) {
                    String value = entryNode.get(VALUE_KEY, null);
                    if (value != null) {
                        Boolean bValue = parseBoolean(value);
                        proposed.add(bValue);
                    }
                } else {
                    logger.error("Attempt to read an unsupported list element type from preferences.  Type: " + elementType.getName());
                    throw new RuntimeException("Attempt to read an unsupported list element type from preferences.  Type: " + elementType.getName());
                }
            }

            // Update the original list in place: replace shared positions, append extra
            // proposed items and drop surplus items from the end.
            int originalSize = original.size();
            // The list is merged in place so that holders of the original reference see the
            // result. Example: original 5 and proposed 3 sets positions 0-2, then removes the last
            // item twice, leaving 3. Original 2 and proposed 4 sets 0-1 and appends 2-3.
            int proposedSize = proposed.size();
            int itemCount = Math.max(original.size(), proposed.size());
            for (int x = 0; x < itemCount; x++) {
                if (x < originalSize && x < proposedSize) {
                    original.set(x, proposed.get(x));
                } else if (x >= originalSize && x < proposedSize) {
                    original.add(proposed.get(x));
                } else if (x < originalSize && x >= proposed.size()) {
                    // Removing from the end keeps the positions below x unchanged while the loop
                    // continues.
                    original.remove(original.size() - 1);
                }
            }
        } catch (BackingStoreException e) {
            // All reading finishes before the merge, so a failure while reading leaves the
            // original list unchanged.
            throw new RuntimeException("Cannot iterate child nodes", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Insufficient access to list element bean property setter", e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot instantiate list element bean", e);
        }
    }

    /* **************************************************************************************
     * Private
     ****************************************************************************************/
    private Object readPropertyValue(Object bean, PropertyDescriptor pd) throws IllegalAccessException, InvocationTargetException {
        Method readMethod = pd.getReadMethod();
        return readMethod.invoke(bean);
    }

    private void writePropertyValue(Object bean, PropertyDescriptor pd, Object value) throws IllegalAccessException, InvocationTargetException {
        Method writeMethod = pd.getWriteMethod();
        writeMethod.invoke(bean, value);
    }

    private boolean isPersistable(PropertyDescriptor pd) {
        boolean persistable = Persistable.class.isAssignableFrom(pd.getPropertyType());
        // Persistable types are accepted without a setter, since reading calls load on the current
        // value. Other types need both getter and setter, which drops read-only properties.
        return persistable || (pd.getReadMethod() != null && pd.getWriteMethod() != null);
    }

    protected static int digits(int num) {
        int digits = 1;

        // Counts decimal digits: 0..9 gives 1, 10..99 gives 2, 100 gives 3. Negative input returns
        // 1.
        while (num >= 10) {
            num /= 10;
            digits++;
        }

        return digits;
    }

    private String parseString(String strString) {
        return strString;
    }
    private String formatString(String str) {
        return str;
    }
    private boolean parseBoolean(String boolString) {
        // Trimmed and case-sensitive: " true " is true, "True" is false, and any other text is
        // false.
        return ("true".equals(boolString.trim()));
    }
    private String formatBoolean(boolean truth) {
        return (truth) ? "true" : "false";
    }
    private int parseInteger(String intString) {
        return Integer.parseInt(intString);
    }
    private String formatInteger(int i) {
        return Integer.toString(i);
    }
    private Enum parseEnum(Class type, String enumString) {
        // Expects the exact constant name; an unknown name throws IllegalArgumentException.
        return Enum.valueOf(type, enumString);
    }
    private String formatEnum(Enum e) {
        return e.toString();
    }
    private java.util.UUID parseUUID(String uuidString) {
        return java.util.UUID.fromString(uuidString);
    }
    private String formatUUID(UUID uuid) {
        return uuid.toString();
    }
    private java.awt.Dimension parseDimension(String dimString) {
        // The format is "width,height", e.g. "640,480". Only outer whitespace is trimmed, so "640,
        // 480" fails in parseInt, and a single token throws NoSuchElementException.
        java.util.StringTokenizer tokens = new java.util.StringTokenizer(dimString.trim(), ",", false);
        int width = Integer.parseInt(tokens.nextToken());
        int height = Integer.parseInt(tokens.nextToken());

        return new java.awt.Dimension(width, height);
    }

    private String formatDimension(java.awt.Dimension dim) {
        // Produces the "width,height" form that parseDimension expects.
        return java.lang.Integer.toString(dim.width) + "," + java.lang.Integer.toString(dim.height);
    }

    private java.awt.Rectangle parseRectangle(String rectString) {
        // The format is "x,y,width,height", e.g. "10,20,640,480". Fewer than four tokens throws
        // NoSuchElementException, and extra tokens are ignored.
        java.util.StringTokenizer tokens = new java.util.StringTokenizer(rectString.trim(), ",", false);
        int x = Integer.parseInt(tokens.nextToken());
        int y = Integer.parseInt(tokens.nextToken());
        int width = Integer.parseInt(tokens.nextToken());
        int height = Integer.parseInt(tokens.nextToken());

        return new java.awt.Rectangle(x, y, width, height);
    }

    private String formatRectangle(java.awt.Rectangle rect) {
        // Field order must match parseRectangle: x, y, width, height.
        return Integer.toString(rect.x) + "," + Integer.toString(rect.y) + "," + Integer.toString(rect.width) + "," + Integer.toString(rect.height);
    }
}
