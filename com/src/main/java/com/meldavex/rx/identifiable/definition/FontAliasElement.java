/*
 * Pairs an alias with the font name it stands for as a serializable, XML-bound value object.
 * create builds a filled element in one call, while the XML binding uses the no-argument
 * constructor and the fields. Equality and hashing cover both strings, null-safely.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * A font alias of a database font collection: the alias and the name of the font it stands for.
 */
@XmlType(name = "font-alias")
public class FontAliasElement implements Serializable {

    /**
     * The arguments are stored without checks; a null alias or name is kept and compares equal to
     * another null.
     */
    public static FontAliasElement create(final String alias, final String name) {
        final FontAliasElement element = new FontAliasElement();
        element.setAlias(alias);
        element.setName(name);
        return element;
    }

    @XmlElement(name = "alias", required = true)
    private String alias;

    @XmlElement(name = "name", required = true)
    private String name;

    public String getAlias() {
        return alias;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final FontAliasElement that = (FontAliasElement) o;

        // The alias decides first; the name is compared only when the aliases match.
        if (alias != null ? !alias.equals(that.alias) : that.alias != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // For alias null and name "x", the result goes from 0 to 31*0 + "x".hashCode().
        int result = alias != null ? alias.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
