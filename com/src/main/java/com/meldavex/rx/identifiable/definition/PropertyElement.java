/*
 * Holds one name/value pair, bound as two XML attributes on its element rather than as child
 * elements. Outside code sets the pair only through create or the XML binding, and the getters
 * only read it. toString, equality and hashing all use both strings.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * A named string property of a user key source, such as its directory or its PKCS#11 library.
 */
@XmlType(name = "property")
public class PropertyElement implements Serializable {

    public static PropertyElement create(final String name, final String value) {
        final PropertyElement element = new PropertyElement();
        // The fields are assigned directly because the class offers no setters.
        element.name = name;
        element.value = value;
        return element;
    }

    @XmlAttribute(name = "name", required = true)
    private String name;

    @XmlAttribute(name = "value", required = true)
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The name=value form that UserKeySourceElement.toString shows.
     */
    @Override
    public String toString() {
        // Null parts print as "null": name "dir" with value null gives dir=null.
        return name + "=" + value;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PropertyElement that = (PropertyElement) o;

        // The name decides first; the value is compared only when the names match.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
