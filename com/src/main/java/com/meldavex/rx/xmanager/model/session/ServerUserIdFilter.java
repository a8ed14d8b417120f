/*
 * Selects the ServerInstance beans that belong to one user. accept compares the instance's user
 * reference ID with the stored UUID. If they differ, it asks an optional domain model about that
 * ID. getDependencies reports the single property path that the decision reads. equals and
 * hashCode use only the user ID, so two filters for the same user are equal whatever domain model
 * they hold.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.bind.model.BeanFilter;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.xmanager.model.domain.IDomainModelHostNodeUser;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

class ServerUserIdFilter implements BeanFilter<ServerInstance> {

    /**
     * The instance's user reference ID is the only property accept reads; one unmodifiable list is
     * shared by every filter.
     */
    private static final List<PropertyPath> DEPENDENCIES =
        Collections.unmodifiableList(Arrays.asList(PropertyPath.property(ServerInstance.USER_REFERENCE,
                ModelReference.ID)));

    @NotNull
    private final UUID userId;

    /**
     * May be null, in which case only a direct ID match is accepted.
     */
    @OmitFromEqualsAndHashCode
    private final IDomainModelHostNodeUser domainModel;

    public static BeanFilter<ServerInstance> create(@NotNull final UUID userId,
            final IDomainModelHostNodeUser domainModel) {
        return new ServerUserIdFilter(userId, domainModel);
    }

    private ServerUserIdFilter(@NotNull final UUID userId,
                               final IDomainModelHostNodeUser domainModel) {
        this.userId = userId;
        this.domainModel = domainModel;
    }

    @Override
    public List<PropertyPath> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    public boolean accept(final ServerInstance value) {
        // An instance matches on the user's own ID, or when the domain model reports the
        // instance's user as this user or one of its host node users.
        if (value == null) {
            return false;
        }
        // Assumes a non-null user reference on any non-null instance.
        final UUID serverUserId = value.getUserReference().getId();
        // Example: a filter for user A sees an instance of user B; with a null domain model this
        // returns false, otherwise it returns isUserOrHostNodeUser(B).
        return serverUserId.equals(userId)
                || domainModel != null && domainModel.isUserOrHostNodeUser(serverUserId);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        final ServerUserIdFilter that = (ServerUserIdFilter) o;

        // domainModel is ignored here and in hashCode, so the two stay consistent.
        return userId.equals(that.userId);

    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }
}
