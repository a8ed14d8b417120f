/*
 * Turns a SessionStatusBean into a live SessionStatus model, and only the bean-to-model direction
 * is overridden here. The one-argument deserialize builds the model and a placeholder
 * SessionDefinition that carries just the bean's definition id and a system ACL, then hands off to
 * the two-argument overload. That overload fills the status fields, delegates the definition's own
 * fields to a nested SessionDefinitionSerializer, converts domain times to local times, and
 * replaces the connector, server and properties references through the shared ReferenceMap.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.status.SessionStatusBean;
import com.meldavex.rx.xmanager.model.domain.DomainTimeToLocalTime;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;
import com.meldavex.rx.xmanager.model.session.ClientConnectorInstance;
import com.meldavex.rx.xmanager.model.session.ServerInstance;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.SessionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;

public class SessionStatusSerializer extends AbstractModelSerializer<SessionStatus, SessionStatusBean> {
    /**
     * Handed to every SessionStatus this serializer constructs, and used for nothing else.
     */
    private final TaskExecutors executors;
    private final SessionDefinitionSerializer sessionDefinitionSerializer;

    public SessionStatusSerializer(ReferenceMap references, DomainTimeToLocalTime timeConverter, TaskExecutors executors) {
        super(SessionStatus.class, SessionStatusBean.class, references, timeConverter);
        this.executors = executors;
        // The constructor receives no Subject, so the nested definition serializer gets a new,
        // empty one.
        this.sessionDefinitionSerializer = new SessionDefinitionSerializer(references, new Subject());
    }

    @Override
    public SessionStatus deserialize(SessionStatusBean identifiable) {
        SessionStatus model = new SessionStatus(identifiable.getId(), executors);

        // Give the status its own definition with a system ACL before filling in the fields
        SessionDefinition sessionDefinition = new SessionDefinition(identifiable.getSessionDefinition().getId());
        sessionDefinition.setAcl(RxAclElement.createSystem());
        // Must come before the overload call below, which passes model.getSessionDefinition() to
        // the nested serializer; without this step that call would get whatever the freshly built
        // model holds.
        model.setSessionDefinition(sessionDefinition);

        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(SessionStatusBean identifiable, SessionStatus model) {
        updateModel(identifiable, model);

        // The bean has no separate status name, so the status takes its definition's name.
        model.setName(identifiable.getSessionDefinition().getName());
        model.setState(identifiable.getState());
        model.setLocation(identifiable.getLocation());
        // The location string also becomes the host name, so the two match after every
        // deserialize.
        model.getHost().setName(identifiable.getLocation());
        model.setOwner(getReferences().createReference(identifiable.getUser()));
        model.setRouterLocation(getReferences().createReference(identifiable.getNode()));

        sessionDefinitionSerializer.deserialize(identifiable.getSessionDefinition(), model.getSessionDefinition());

        // Both timestamps are converted from domain time to local time before they are stored on
        // the model.
        model.setLastStateChangeTime(getTimeConverter().convertDomainTimeToLocalTime(identifiable.getLastStateChange()));
        model.setStartTime(getTimeConverter().convertDomainTimeToLocalTime(identifiable.getStartTime()));

        model.setControllingServerId(identifiable.getControllingServerId());
        model.setTracing(identifiable.isTracing());
        model.setTraceLocation(identifiable.getTraceLocation());
        model.setPeerSharingAddress(identifiable.getPeerSharingAddress());

        model.getAllowedUserIds().set(identifiable.getAllowedUserIds());

        // The whole list is built first and then passed to set() in one step, so existing
        // connector references are swapped out rather than appended to. An empty id list leaves
        // the model with none, and each reference gets an empty name.
        List<ModelReference<ClientConnectorInstance>> clientConnectorRefs = new ArrayList<ModelReference<ClientConnectorInstance>>();
        for (UUID clientConnectorId : identifiable.getClientConnectorIds()) {
            ModelReference<ClientConnectorInstance> reference = getReferences().createReference(clientConnectorId, "");
            clientConnectorRefs.add(reference);
        }
        model.getClientConnectorRefs().set(clientConnectorRefs);

        // The servers that joined the session use the same build-then-set pattern.
        List<ModelReference<ServerInstance>> serverRefs = new ArrayList<ModelReference<ServerInstance>>();
        for (UUID serverId : identifiable.getServerIds()) {
            ModelReference<ServerInstance> reference = getReferences().createReference(serverId, "");
            serverRefs.add(reference);
        }
        model.getJoinedServerRefs().set(serverRefs);

        model.setFocusGrabAllowed(identifiable.isFocusGrabAllowed());

        // The properties object is referenced by id only, with an empty name like the connector
        // and server references.
        model.setSessionPropertiesRef(getReferences().createReference(identifiable.getPropertiesId(), ""));
    }
}
