/*
 * One access-control entry pairing a principal with read and write flags, written to XML as
 * principal, read and write attributes through PrincipalAdapter. The static factories build the
 * well-known entries that RxAclElement's factories add to its list. RxAclElement's permission
 * checks read isReadable, isWritable and getPrincipal from each entry. Equality and hashing cover
 * all three fields, so two entries for the same principal with different flags are unequal.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.identifiable.adapters.PrincipalAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.Nullable;

/**
 * Element for recording an access entry.
 */
@XmlType(name = "acl-entry")

public class RxAclEntryElement implements Serializable {

    /**
     * Read-only entry for the everyone group, as added by RxAclElement.createSystemWithR and
     * createSystemWithRW.
     */
    public static RxAclEntryElement createEveryoneGroupR() {
        return new RxAclEntryElement(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL, true, false);
    }

    public static RxAclEntryElement createAdminGroupRW() {
        return new RxAclEntryElement(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL, true, true);
    }

    public static RxAclEntryElement createAdminUserR() {
        return new RxAclEntryElement(RxUserPrincipal.ADMIN_USER_PRINCIPAL, true, false);
    }

    /**
     * Leaves principal null and both flags false until JAXB or the setters fill them.
     */
    public RxAclEntryElement() {
        // By default, we're not readable or writable.

    }

    public RxAclEntryElement(RxPrincipal principal, boolean readable, boolean writable) {
        this.principal = principal;
        this.readable = readable;
        this.writable = writable;
    }

    public RxPrincipal getPrincipal() {
        return principal;
    }

    public void setPrincipal(RxPrincipal principal) {
        this.principal = principal;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RxAclEntryElement that = (RxAclEntryElement) o;

        if (readable != that.readable) return false;
        if (writable != that.writable) return false;

        return principal != null ? principal.equals(that.principal) : that.principal == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; a null principal contributes 0, and each flag adds 1
        // when true or 0 when false after multiplying by 31.
        int result = principal != null ? principal.hashCode() : 0;
        result = 31 * result + (readable ? 1 : 0);
        result = 31 * result + (writable ? 1 : 0);
        return result;
    }

    /**
     * Conversion to Rx Id for tracing and testing.
     * @return trace stringized id for printing and comparing.
     */
    @Override
    public String toString() {
        // Maps the two flags to a label: read and write gives R/W, read only gives RO, write only
        // gives WO, and neither gives none. For example, the entry from createEveryoneGroupR
        // prints as its principal followed by :RO.
        return principal.toString() +
                ":" +
                (readable ? (writable ? "R/W" : "RO") : (writable ? "WO" : "none"));
    }

    @XmlAttribute(name = "principal", required = true)
    @XmlJavaTypeAdapter(value = PrincipalAdapter.class)
    @XmlSchemaType(name = "principal", namespace = "urn:com:meldavex:rx-types-4.0.0")
    private RxPrincipal principal;

    @XmlAttribute(name = "read", required = true)
    private boolean readable;

    @XmlAttribute(name = "write", required = true)
    private boolean writable;
}
