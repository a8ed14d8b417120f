package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.identifiable.adapters.PrincipalAdapter;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.Nullable;

/**
 * Stores information for a resource access control set.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
@XmlType(name = "acl")
public class RxAclElement implements Serializable {


    /**
     * The id always becomes a user principal, never a group or domain principal.
     */
    public static RxAclElement create(UUID ownerId) {
        return create(new RxUserPrincipal(ownerId));
    }

    /**
     * Create a ACL instance with a specific owner.
     *
     * @param owner The owner of the rxtree artifact.
     * @return A new instance of ACL, empty of entries, owned by the passed-in principal.
     */
    public static RxAclElement create(RxPrincipal owner) {
        return new RxAclElement(owner);
    }

    /**
     * Create an ACL instance with the system owner.
     *
     * @return A new instance of ACL, empty of entries, owned by the system user.
     */
    public static RxAclElement createSystem() {
        return new RxAclElement(RxUserPrincipal.SYSTEM_USER_PRINCIPAL);
    }

    /**
     * Create an ACL instance with the system owner.  Immediately adds a read entry to everyone.
     *
     * @return A new instance of ACL owned by the system user, with a read entry for the everyone group.
     */
    public static RxAclElement createSystemWithR() {
        // Entry order matters because equals compares the entry lists in order.
        RxAclElement acl = createSystem();

        acl.getEntries().add(RxAclEntryElement.createEveryoneGroupR());

        return acl;
    }

    /**
     * Create an ACL instance with the system owner.  Immediately adds a read entry to the admin user.
     *
     * @return A new instance of ACL owned by the system user, with a read entry for the admin user.
     */
    public static RxAclElement createSystemWithAdminR() {
        RxAclElement acl = createSystem();

        acl.getEntries().add(RxAclEntryElement.createAdminUserR());

        return acl;
    }

    /**
     * Create an ACL instance with the system owner.  Immediately adds a read entry to everyone
     * and a read/write entry to the admin group.
     *
     * @return A new instance of ACL owned by the system user, with read and read/write entries.
     */
    public static RxAclElement createSystemWithRW() {
        // The everyone read entry goes first and admin group read/write second. An ACL built in
        // the other order is not equal to this one.
        RxAclElement acl = createSystem();

        acl.getEntries().add(RxAclEntryElement.createEveryoneGroupR());
        acl.getEntries().add(RxAclEntryElement.createAdminGroupRW());

        return acl;
    }

    /**
     * Create an ACL instance with the admin owner.
     *
     * @return A new instance of ACL, empty of entries, owned by the admin user.
     */
    public static RxAclElement createAdmin() {
        return create(RxUserPrincipal.ADMIN_USER_PRINCIPAL);
    }

    /**
     * Create an ACL instance with the given owner and a read/write entry for the admin group.
     *
     * @return A new instance of ACL owned by the passed-in user, with a read/write entry for the admin group.
     */
    public static RxAclElement createAdminRW(RxUserPrincipal adminRwUserPrincipal) {
        // The owner is the user passed in, not the admin user that createAdmin uses.
        RxAclElement acl = new RxAclElement(adminRwUserPrincipal);

        acl.getEntries().add(RxAclEntryElement.createAdminGroupRW());

        return acl;
    }

    /**
     * Used for XML binding. The owner stays null, and the permission checks need setOwner first
     * because they call getOwner().equals.
     */
    public RxAclElement() {
    }

    /**
     * Private, so code outside the class gets an owned ACL through the create factories.
     */
    private RxAclElement(RxPrincipal owner) {
        this.owner = owner;
    }

    /**
     * Copies one level down. Each entry is a new object, but the principals and the owner are
     * shared references. If the source list is null, this copy keeps its own initial empty list.
     */
    public RxAclElement(RxAclElement acl) {
        this.owner = acl.owner;
        if (acl.entries != null) {
            this.entries = new ArrayList<RxAclEntryElement>(); // Create a new entry list.
            for (RxAclEntryElement entry : acl.entries) {
                // Copy the entry contents.
                this.entries.add(new RxAclEntryElement(entry.getPrincipal(), entry.isReadable(), entry.isWritable()));
            }
        }
    }

    /**
     * Get the owner of the rxtree artifact.
     */
    public RxPrincipal getOwner() {
        return owner;
    }

    /**
     * Set the owner of the rxtree artifact.
     *
     * @param owner The owner of the rxtree artifact.
     */
    public void setOwner(RxPrincipal owner) {

        this.owner = owner;
    }

    /**
     * Get the entries in the ACL.
     */
    public List<RxAclEntryElement> getEntries() {
        // Recreates the list if binding or other code left it null. Returns the live list, which
        // the factories fill directly.
        if (entries == null) {
            entries = new ArrayList<RxAclEntryElement>();
        }
        return entries;
    }

    /**
     * Test if the passed-in user principal set should have read permission to the element.
     *
     * @param subject The subject whose principal set is to be tested.
     * @return True only if any of the subject's principals has read permission.
     */
    public boolean isReadPermitted(Subject subject) {
        // One granting principal is enough. A subject with no principals is never granted read.
        for (Principal principal : subject.getPrincipals()) {
            if (isReadPermitted(principal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test if the passed-in user or group should have read permission to the element.
     *
     * @param principal The principal whose id is to be tested.
     * @return True only if the given user should have read permission to the objects controlled by the ACL.
     */
    public boolean isReadPermitted(Principal principal) {

        // The system user passes before any other test. The owner is always granted access,
        // whatever the entries say.
        if (isSystemUser(principal)) {
            return true;
        }

        if (this.getOwner().equals(principal)) {
            return true;
        }

        // Test the entries.
        for (RxAclEntryElement entry : this.getEntries()) {
            // Matches by principal equality only. A group entry counts only when the subject
            // itself holds that group principal, because membership is not expanded here.
            if (entry.isReadable() && entry.getPrincipal().equals(principal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test if the passed-in user or any of their groups should have write permission to the element.
     *
     * @param subject The subject to be tested.
     * @return True only if the given user should have write permission to the objects controlled by the ACL.
     */
    public boolean isWritePermitted(Subject subject) {
        for (Principal principal : subject.getPrincipals()) {
            if (isWritePermittedForPrincipal(principal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test if the passed-in user should have write permission to the element.
     *
     * @param principal The principal whose id is to be tested.
     * @return True only if the given user should have write permission to the objects controlled by the ACL.
     */
    private boolean isWritePermittedForPrincipal(Principal principal) {

        if (isSystemUser(principal)) {
            return true;
        }

        if (this.getOwner().equals(principal)) {
            return true;
        }

        // Test the entries.
        for (RxAclEntryElement entry : this.getEntries()) {
            // A write-only entry grants write even though read checks ignore it.
            if (entry.isWritable() && entry.getPrincipal().equals(principal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Principals that are not RxPrincipal never count as the system user.
     */
    private boolean isSystemUser(Principal principal) {
        return (principal instanceof RxPrincipal && ((RxPrincipal) principal).isSystemUser());

    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RxAclElement that = (RxAclElement)o;

        // Check entries
        if ((entries != null && ! entries.isEmpty()) || (that.entries != null && ! that.entries.isEmpty())) {
            if (entries != null) {
                if (! entries.equals(that.entries)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        // The owner is compared null-safely after the entries.
        return owner != null ? owner.equals(that.owner) : that.owner == null;

    }

    @Override
    public int hashCode() {
        int result = owner != null ? owner.hashCode() : 0;
        result = 31 * result + (entries != null ? entries.hashCode() : 0);
        return result;
    }

    /**
     * Written as an XML attribute through PrincipalAdapter. Required on input.
     */
    @XmlAttribute(name = "owner", required = true)
    @XmlSchemaType(name = "principal", namespace = "urn:com:meldavex:rx-types-4.0.0")
    @XmlJavaTypeAdapter(value = PrincipalAdapter.class)
    private RxPrincipal owner;


    /**
     * Each entry is written as a repeated entry element, with no wrapper element.
     */
    @XmlElement(name = "entry")
    private List<RxAclEntryElement> entries = new ArrayList<RxAclEntryElement>();
}
