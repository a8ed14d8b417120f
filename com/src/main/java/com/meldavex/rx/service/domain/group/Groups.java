/*
 * Read-only view of the group registry: look up a group by id, or get the set of group principals
 * a user belongs to.
 */
package com.meldavex.rx.service.domain.group;

import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;

import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface Groups
{
    Group getGroup( UUID id );
    @NotNull Set<RxGroupPrincipal> getUserMembership( RxUserPrincipal rxUserPrincipal );
}
