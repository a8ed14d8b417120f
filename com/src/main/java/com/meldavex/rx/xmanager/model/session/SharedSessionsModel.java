/*
 * Exposes the session instances whose owner is neither the current user nor the host node user, as
 * a filtered view over the instances model's session list, together with the repository's list of
 * user references. SharedSessionFilter reads each session's status owner id and asks the domain
 * model whether that id is the user or host node user; sessions for which it is not are kept.
 * getSharedSession looks up one of the kept sessions by id.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;

import java.util.UUID;

public class SharedSessionsModel extends AbstractBean {

    public static final Property<SharedSessionsModel, ObservableList<XSessionInstance>> SHARED_SESSION_LIST =
            Property.get(SharedSessionsModel.class, ObservableList.class, "sharedSessionList");
    public static final Property<SharedSessionsModel, ObservableList<ModelReference<UserDefinition>>> USER_REF_LIST =
            Property.get(SharedSessionsModel.class, ObservableList.class, "userRefList");

    private final DomainModel domain;
    private final ObservableList<ModelReference<UserDefinition>> userRefList;
    private final ObservableList<XSessionInstance> sharedSessionList;

    public SharedSessionsModel(DomainModel domain, XSessionInstancesModel instancesModel) {
        this.domain = domain;
        final ModelRepository repository = domain.getRepository();

        userRefList = repository.getRefList(UserDefinition.class);
        // SharedSessionFilter is an inner class that reads the domain field, so domain must be
        // assigned before this line creates the filtered list.
        sharedSessionList = BasicFilteredList.create(instancesModel.getSessionList(), new SharedSessionFilter());
    }

    /**
     * Scans the filtered list in order; returns null when no kept session has this id, including
     * when the session exists but belongs to the user or host node user.
     */
    public XSessionInstance getSharedSession(UUID instanceId) {
        for (XSessionInstance session : sharedSessionList) {
            if (session.getId().equals(instanceId)) {
                return session;
            }
        }
        return null;
    }

    public final ObservableList<XSessionInstance> getSharedSessionList() {
        return sharedSessionList;
    }

    public final ObservableList<ModelReference<UserDefinition>> getUserRefList() {
        return userRefList;
    }

    private class SharedSessionFilter implements Filter<XSessionInstance> {
        @Override
        public boolean accept(XSessionInstance value) {
            // Needs a non-null status and owner on every session passed in; otherwise this throws
            // NullPointerException.
            UUID ownerId = value.getStatus().getOwner().getId();
            return !domain.isUserOrHostNodeUser(ownerId);
        }
    }
}
