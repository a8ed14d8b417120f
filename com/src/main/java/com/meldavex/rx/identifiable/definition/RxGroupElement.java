/*
 * Group definition written as the XML root group-element, holding an ordered list of member
 * principals under a group-principals wrapper alongside the id and name kept by DefinitionElement.
 * Members are managed through add, remove and contains on that list. Equality extends the parent's
 * with a list comparison, so two groups with the same members in a different order are unequal.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.identifiable.adapters.PrincipalAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "group-element")
@XmlType(name = "group-element")
public class RxGroupElement extends DefinitionElement {
    private static final String ADMIN_GROUP_NAME = "Administrators";
    public static final String LOCAL_NAME = "group-element";

    /**
     * Each new group gets a random UUID and a display name looked up from the resource key
     * LABEL_NewRxGroupTitle.
     */
    public static RxGroupElement create() {
        RxGroupElement retVal = new RxGroupElement();
        retVal.setName(getResourceString("LABEL_NewRxGroupTitle"));
        retVal.setId(UUID.randomUUID());
        return retVal;
    }

    /**
     * Takes its id from the administrators group principal, so this element and
     * RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL refer to the same group.
     */
    public static RxGroupElement createAdminGroup() {
        final RxGroupElement element = new RxGroupElement();
        element.setId(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL.getId());
        element.setName(ADMIN_GROUP_NAME);
        return element;
    }

    /**
     * The backing ArrayList accepts duplicates, so this always returns true, and adding the same
     * principal twice stores it twice; each removeMember call drops only one occurrence.
     */
    public boolean addMember(RxPrincipal principal) {
        return members.add(principal);
    }

    public boolean removeMember(RxPrincipal principal) {
        return members.remove(principal);
    }

    public boolean isMember(RxPrincipal principal) {
        return members.contains(principal);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this group and
     * its equality.
     */
    public List<RxPrincipal> getMembers() {
        return this.members;
    }

    @Override
    public String toString() {
        return "RxGroupElement:  " + getName();
    }

    @XmlElementWrapper(name = "group-principals")
    @XmlElement(name = "principal")
    @XmlJavaTypeAdapter(PrincipalAdapter.class)
    private final List<RxPrincipal> members = new ArrayList<RxPrincipal>();

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RxGroupElement that = (RxGroupElement)o;

        return members != null ? members.equals(that.members) : that.members == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (members != null ? members.hashCode() : 0);
        return result;
    }
}
