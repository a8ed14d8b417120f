package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.ObservableList;

import org.jetbrains.annotations.Nullable;

/**
 * {@code UserKeySource} defines the source of user keys.  If the
 * source of user keys is a directory, it will contain a directory
 * path.  If the source of user keys is a PKCS#11 compatible device, it
 * will contain a device slot and additional PKCS#11 related information.
 *
 */
public abstract class UserKeySource extends AbstractBean {

    /**
     * Identifies the name property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<UserKeySource, String> NAME =
        Property.get(UserKeySource.class, String.class, "name");

    /**
     * Identifies the key type property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<UserKeySource, UserKeySourceType> TYPE =
        Property.get(UserKeySource.class, UserKeySourceType.class, "type");

    /**
     * Holds all subclass settings as name/value pairs. Names are not forced to be unique, and
     * every lookup uses the first match.
     */
    private final ObservableList<UserKeySourceProperty> properties = new ArrayListModel<UserKeySourceProperty>();

    /**
     * Returns the type of this source.
     *
     * @return the type of this source
     */
    public abstract UserKeySourceType getType();

    /**
     * Returns the name of this source.
     *
     * @return the name of this source
     */
    public abstract String getName();

    /**
     * Returns the associated {@code UserKeySourceProperty} list.
     *
     * @return the user key source property list
     */
    public final ObservableList<UserKeySourceProperty> getProperties() {
        return this.properties;
    }

    /**
     * Adds a property with the given name and value
     * to the end of the {@code UserKeySourceProperty} list.
     *
     * @param name the name
     * @param value the value
     */
    public final void addProperty(String name, String value) {
        // Appends without checking for an existing name. A duplicate lands after the first entry,
        // so getProperty keeps returning the earlier value and no change event fires.
        addProperty(properties.size(), new UserKeySourceProperty(name, value));
    }

    /**
     * Sets the value of a property.  If a property with the given name
     * is already found, its value will be replaced.  Otherwise, a property
     * with the given name and value will be added to the end of the
     * {@code UserKeySourceProperty} list.
     *
     * @param name the name
     * @param value the value
     */
    public final void setProperty(String name, String value) {

        // Find and then replace existing property
        int index = getPropertyIndex(name);

        // Replacing keeps the entry's position, and only the first entry with that name is
        // replaced.
        if (index != -1) {
            setProperty(index, new UserKeySourceProperty(name, value));
        }
        else {
            // Add new property to end
            addProperty(properties.size(), new UserKeySourceProperty(name, value));
        }
    }

    /**
     * Gets the value of a property with the given name.
     *
     * @param name the property name
     * @return the property value, or <code>null</code>
     * if there is no property with the given name
     */
    public final @Nullable String getProperty(String name) {

        int index = getPropertyIndex(name);
        // Returns null both when the name is absent and when the stored value is null; the two
        // cases look the same.
        return (index != -1) ? properties.get(index).getValue() : null;
    }

    /**
     * Adds the given property at the specified index.<p>
     *
     * This method fires property change events, using the
     * a {@code UserKeySourceProperty} name as the property name.
     *
     * @param index the property index
     * @param property the property to add
     */
    protected void addProperty(int index, UserKeySourceProperty property) {

        // The old and new values are read by name around the insert. Inserting behind an existing
        // entry of the same name therefore fires nothing.
        String oldValue = getProperty(property.getName());
        properties.add(index, property);
        String newValue = getProperty(property.getName());

        if (!equals(oldValue, newValue)) {
            firePropertyChange(property.getName(), oldValue, newValue);
        }
    }

    /**
     * Sets the given property into the specified index.<p>
     *
     * This method fires property change events, using the
     * a {@code UserKeySourceProperty} name as the property name.
     *
     * @param index the property index
     * @param property the property to set
     */
    protected void setProperty(int index, UserKeySourceProperty property) {

        String oldValue = getProperty(property.getName());
        // The name is captured too because subclasses derive getName from these properties. A
        // "name" event fires when that derived value changes.
        String oldName = getName();
        properties.set(index, property);
        String newValue = getProperty(property.getName());
        String newName = getName();

        if (!equals(oldValue, newValue)) {
            firePropertyChange(property.getName(), oldValue, newValue);
        }

        if (!equals(oldName, newName)) {
            firePropertyChange(NAME.getName(), oldName, newName);
        }

    }

    /**
     * Removes the property at the specified index.<p>
     *
     * This method fires property change events, using the
     * a {@code UserKeySourceProperty} name as the property name.
     *
     * @param index the property index
     */
    protected void removeProperty(int index) {

        // With duplicate names, removing the first entry exposes the next one's value, and the
        // event reports it as the new value. An index out of range throws from the list.
        UserKeySourceProperty property = getProperties().get(index);
        String oldValue = getProperty(property.getName());
        properties.remove(index);
        String newValue = getProperty(property.getName());

        if (!equals(oldValue, newValue)) {
            firePropertyChange(property.getName(), oldValue, newValue);
        }

    }

    /**
     * Searches for the first property with the given name,
     * testing for equality using the {@code equals} method.
     *
     * @param name the property name
     * @return the index of the first property with the given
     * name in this list; returns {@code -1} if none is found.
     */
    protected final int getPropertyIndex(String name) {

        for (int index = 0; index < properties.size(); index++) {
            UserKeySourceProperty property = properties.get(index);

            // Stored names must be non-null, since equals is called on them; a null argument
            // matches nothing.
            if (property.getName().equals(name)) {
                return index;
            }
        }

        return -1;
    }
}
