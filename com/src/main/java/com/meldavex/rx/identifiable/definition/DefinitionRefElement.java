/*
 * Holds a by-id pointer from one definition to another, plus a copy of the target's name, as plain
 * mutable fields bound to XML. DefinitionElement.fixReference rewrites the id and name in place
 * when the target's id changes, so holders keep the same reference object rather than replacing
 * it. The no-argument constructor is the one the XML binding uses.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * A reference from one definition to another, by the referenced definition's id. The name is kept
 * alongside for display, and so that a reference can be matched by name on import.
 */
@XmlType(name = "definition-ref")
public class DefinitionRefElement implements Serializable {

    @XmlElement(name = "id", required = true)
    private UUID id;

    @XmlElement(name = "name", required = true)
    private String name;

    public DefinitionRefElement() {
    }

    public DefinitionRefElement(final UUID id, final String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A reference to the given definition, taking its current id and name.
     */
    public DefinitionRefElement(final DefinitionElement element) {
        // Copies the element's id and name as they are now; a later rename of the element is not
        // seen here until the reference is fixed up.
        this(element.getId(), element.getName());
    }

    public UUID getId() {
        return id;
    }

    public void setId(final UUID id) {
        this.id = id;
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

        final DefinitionRefElement that = (DefinitionRefElement) o;

        // Both fields must match, so two references to the same id under an old and a new name are
        // unequal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
