/*
 * Describes one source of user keys for XML: a source type plus a list of free-form named
 * properties such as name, library, slot or directory. Lookups go through getProperty by name.
 * toString builds a one-line summary, and its PKCS11 form checks the slot property against the 0
 * to 99 range before showing it.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = "user-key-source")
@XmlRootElement(name = "user-key-source")
public class UserKeySourceElement {
    @NotNull
    public static final String LOCAL_NAME = "user-key-source";

    /**
     * Inclusive bounds used by isValidSlot, so a slot of 99 passes and 100 fails.
     */
    public static final int MIN_SLOT_ID = 0;
    public static final int MAX_SLOT_ID = 99;
    public static final String NAME_PROPERTY = "name";
    public static final String DESCRIPTION_PROPERTY = "description";
    public static final String LIBRARY_PROPERTY = "library";
    public static final String SLOTID_PROPERTY = "slot";
    public static final String DIRECTORY_PROPERTY = "directory";

    /**
     * The no-argument factory defaults to REFLECTION. UserKeySourcesFile.createDefault uses it for
     * its single default source.
     */
    public static UserKeySourceElement create() {
        UserKeySourceElement element = new UserKeySourceElement();
        element.setType(UserKeySourceType.REFLECTION);
        return element;
    }

    public static UserKeySourceElement create(UserKeySourceType type) {
        UserKeySourceElement element = new UserKeySourceElement();
        element.setType(type);
        return element;
    }

    @XmlElement(name = "type", required = true)
    private UserKeySourceType type;
    public UserKeySourceType getType() { return type; }
    public void setType(UserKeySourceType type) { this.type = type; }

    /**
     * The live list is returned, so callers add or remove properties through it. It is never null
     * and marshals as repeated property elements.
     */
    @XmlElement(name = "property")
    @NotNull
    private final List<PropertyElement> properties = new ArrayList<>();
    @NotNull
    public List<PropertyElement> getProperties() {
        return properties;
    }

    /**
     * A linear scan returns the first property whose name matches exactly, or null when none does.
     * Later properties with the same name are never returned.
     */
    @Nullable
    public PropertyElement getProperty(String name) {
        for (PropertyElement property : properties) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    @Override
    public String toString(){
        StringBuilder buffer = new StringBuilder();
        buffer.append("UserKeySource[");

        // A null type gives just "UserKeySource[]".
        if (type != null){
            switch(type){
                case DIRECTORY:
                   buffer.append("type=directory");
                   break;
                case REFLECTION:
                    buffer.append("type=reflection");
                    break;
                case PKCS11:
                    PropertyElement propertyElement = getProperty(SLOTID_PROPERTY);
                    // Example: slot "7" prints the library, then the slot. Slot "100", "abc" or an
                    // empty value prints only the library. A missing library property prints as
                    // null through string concatenation.
                    if (propertyElement != null && !propertyElement.getValue().isEmpty() && isValidSlot(propertyElement.getValue())){
                        buffer.append("type=pkcs11; "+getProperty(LIBRARY_PROPERTY) + "; " + propertyElement);
                    } else {
                        // if there was no slot provided, or it's invalid just print the general information
                        buffer.append("type=pkcs11; "+getProperty(LIBRARY_PROPERTY));
                    }

                   break;
                case WINDOWS:
                    buffer.append("type=windows");
                    break;
            }
        }
        buffer.append(']');
        return buffer.toString();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserKeySourceElement that = (UserKeySourceElement) o;

        // List equality is order-sensitive, so the same properties in a different order make two
        // sources unequal.
        return properties.equals(that.properties) && type == that.type;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + properties.hashCode();
        return result;
    }

    // Whether the value is an integer within the allowed slot range; unparsable values are simply invalid.
    private boolean isValidSlot(String possibleSlot){
        boolean ret = false;
        try {
            // parseInt rejects whitespace and decimals, so " 5" or "5.0" count as invalid instead
            // of throwing out of toString.
            int result = Integer.parseInt(possibleSlot);
            if (result >= MIN_SLOT_ID && result <= MAX_SLOT_ID){
                ret = true;
            }
        }
        catch (NumberFormatException exc){ }
        return ret;
    }
}
