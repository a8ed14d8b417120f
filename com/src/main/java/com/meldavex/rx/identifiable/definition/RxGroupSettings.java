/*
 * Run-time wrapper that pairs a group element with the ACL, version, modification time and deleted
 * flag held by Settings, bound to XML as group-settings. The id is not stored here: getId and
 * setId read and write the wrapped element's id, so the element must be set before either is
 * called.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * The run-time representation of Group element.
 */
@XmlRootElement(name = RxGroupSettings.LOCAL_NAME)
@XmlType(name = "group-settings")
public class RxGroupSettings extends Settings {
    public static @NotNull final String LOCAL_NAME = "group-settings";

    public static RxGroupSettings create(RxAclElement acl) {
        return create(acl, RxGroupElement.create());
    }

    /**
     * Starts at version 0, stamps the current time in milliseconds and marks the record as not
     * deleted.
     */
    public static RxGroupSettings create(RxAclElement acl, RxGroupElement element) {
        RxGroupSettings settings = new RxGroupSettings();
        settings.setAcl(acl);
        settings.setVersion(0);
        settings.setLastModified(System.currentTimeMillis());
        settings.setDeleted(false);
        settings.setElement(element);
        return settings;
    }

    /**
     * Builds the administrators group owned by the system user, readable by everyone and writable
     * by the admin group.
     */
    public static RxGroupSettings createAdminGroup() {
        return RxGroupSettings.create(RxAclElement.createSystemWithRW(), RxGroupElement.createAdminGroup());
    }

    @Override
    public UUID getId() {
        return element.getId();
    }

    @Override
    public void setId(UUID id) {
        element.setId(id);
    }

    @XmlElement(name = RxGroupElement.LOCAL_NAME)
    private @NotNull RxGroupElement element;

    @Override
    @NotNull
    public RxGroupElement getElement() {
        return element;
    }
    
    public void setElement(@NotNull RxGroupElement element) {
        this.element = element;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RxGroupSettings that = (RxGroupSettings) o;

        // Compares the elements after the Settings fields; element is dereferenced, so it must be
        // set on this instance.
        if (!element.equals(that.element)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + element.hashCode();
        return result;
    }
}
