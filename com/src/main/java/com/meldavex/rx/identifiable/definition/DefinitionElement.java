/*
 * Adds a user-visible name to an identifiable element and provides the shared step that retargets
 * references when a referenced definition gets a new id. When a definition's id changes, a caller
 * walks the other definitions and calls fixUpReferences on each. Subclasses that hold
 * DefinitionRefElement fields override it and pass each field to fixReference. Equality and
 * hashing build on the id-based ones of IdentifiableElement and add the name, so two definitions
 * match only when both id and name match.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.template.util.TemplateGenerator;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * A named element that the user defines, such as a session, a client or a color scheme. Other
 * definitions refer to it through a {@link DefinitionRefElement} holding its id and name.
 */
@XmlType(name = "definition")
public abstract class DefinitionElement extends IdentifiableElement {

    /**
     * Null until setName runs or the XML binding fills it; equals and hashCode treat null as a
     * value of its own.
     */
    @XmlElement(name = "name", required = true)
    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Translates the template tokens of the name.
     */
    @Override
    public void deTokenizeName() {
        // Calling the base step first keeps the chain of name translation intact for every class
        // above this one.
        super.deTokenizeName();
        name = TemplateGenerator.translateName(name);
    }

    /**
     * Rewrites the references this definition holds to the definition whose id changed from
     * oldUUID to newUUID. The base definition holds no references.
     *
     * @param newName the new name of the referenced definition, or null to keep the names
     */
    public void fixUpReferences(final UUID oldUUID, final UUID newUUID, @Nullable final String newName) {
    }

    /**
     * Points the reference at newUUID, and at newName unless that is null, when it refers to
     * oldUUID. A null reference is left alone.
     */
    protected static void fixReference(@Nullable final DefinitionRefElement ref, final UUID oldUUID, final UUID newUUID,
                                       @Nullable final String newName) {
        // Matching goes by id only, so a reference with a stale name is still retargeted: a ref of
        // (A, "old"), with oldUUID A, newUUID B and newName null, becomes (B, "old").
        if (ref != null && oldUUID.equals(ref.getId())) {
            ref.setId(newUUID);
            if (newName != null) {
                ref.setName(newName);
            }
        }
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final DefinitionElement that = (DefinitionElement) o;

        // super.equals has already checked the class and the id, so only the name is left to
        // compare, null-safely.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the id hash with the name hash, e.g. an id hash h and a null name give 31*h +
        // 0.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
