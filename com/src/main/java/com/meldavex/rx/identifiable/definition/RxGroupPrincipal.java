/*
 * Group principal type, with fixed ids and shared instances for the administrators and everyone
 * groups that ACL entries and group elements refer to. Identity strings take the form rx-group:
 * followed by a UUID and are parsed by fromIdentityString. toString tags the two well-known
 * groups.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RxGroupPrincipal extends RxPrincipal {
    /**
     * Well-known id of the administrators group.
     */
    @NotNull
    public static final UUID ADMIN_GROUP_PRINCIPAL_ID = UUID.fromString("7fa67e72-6446-4257-8470-d52f1f01a4f2");

    /**
     * Well-known id of the everyone group.
     */
    @NotNull
    public static final UUID EVERYONE_GROUP_PRINCIPAL_ID = UUID.fromString("f0648793-607d-4cba-89af-e0a93fa4b9f9");

    @NotNull
    public static final RxGroupPrincipal ADMIN_GROUP_PRINCIPAL = new RxGroupPrincipal(ADMIN_GROUP_PRINCIPAL_ID);
    @NotNull
    public static final RxGroupPrincipal EVERYONE_GROUP_PRINCIPAL = new RxGroupPrincipal(EVERYONE_GROUP_PRINCIPAL_ID);

    public static final String RX_GROUP = "rx-group:";

    /**
     * Checks the prefix first, then passes the remainder to UUID.fromString; a wrong prefix or a
     * bad UUID raises IllegalArgumentException.
     */
    public static RxGroupPrincipal fromIdentityString(String stringId) throws IllegalArgumentException {
        if (stringId.startsWith(RX_GROUP)) {
            String uuidString = stringId.substring(RX_GROUP.length());
            return new RxGroupPrincipal(UUID.fromString(uuidString));
        } else {
            throw new IllegalArgumentException("Invalid rx-group principal: " + stringId);
        }
    }

    public RxGroupPrincipal(@NotNull UUID id) {
        super(id);
    }

    @Override
    public String getTypeName() {
        return RX_GROUP;
    }

    @Override
    public String toString() {
        // Compares the inherited id with the well-known ids, so any instance carrying those ids is
        // labelled, not only the shared constants.
        if (this.id.equals(ADMIN_GROUP_PRINCIPAL_ID)) {
            return "ADMIN_GROUP: " + super.toString();
        } else if (this.id.equals(EVERYONE_GROUP_PRINCIPAL_ID)) {
            return "EVERYONE_GROUP: " + super.toString();
        } else {
            return super.toString();
        }
    }
}
