/*
 * Rebuilds a client starter status from its status bean. The one-argument deserialize builds the
 * model from four identifiers: the session definition and session instance ids, the client
 * definition id taken from the definition reference, and the bean's own id as the client instance.
 * The two-argument form then copies the base fields through updateModel and fills in the remaining
 * values. The start time passes through the time converter given to the constructor.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.status.ClientStarterStatusBean;
import com.meldavex.rx.xmanager.model.client.ClientStarterStatus;
import com.meldavex.rx.xmanager.model.domain.DomainTimeToLocalTime;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import java.util.UUID;

public class ClientStarterStatusSerializer extends AbstractModelSerializer<ClientStarterStatus, ClientStarterStatusBean>{
    public ClientStarterStatusSerializer(final ReferenceMap references, final DomainTimeToLocalTime timeConverter){
        super(ClientStarterStatus.class, ClientStarterStatusBean.class, references, timeConverter);
    }

    @Override
    public ClientStarterStatus deserialize(final ClientStarterStatusBean identifiable){
        final UUID sessionDefinitionId = identifiable.getSessionDefinitionId();
        final UUID sessionInstanceId = identifiable.getSessionInstanceId();
        // The definition reference supplies the id here and the display name in the two-argument
        // form.
        final UUID clientDefinitionId = identifiable.getClientDefinitionRef().getId();
        final UUID clientInstanceId = identifiable.getId();

        final ClientStarterStatus model = new ClientStarterStatus(sessionDefinitionId, sessionInstanceId, clientDefinitionId, clientInstanceId);
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(final ClientStarterStatusBean identifiable, final ClientStarterStatus model){
        updateModel(identifiable, model);

        model.setName(identifiable.getClientDefinitionRef().getName());
        // The client connector reference is created from the location's connector id with an empty
        // name.
        model.setClientConnector(getReferences().createReference(identifiable.getLocation().getClientConnectorId(), ""));
        model.setLocation(identifiable.getLocation());
        model.setHost(identifiable.getHost());
        model.setConnectionType(identifiable.getConnectionType());
        // The commands are set on the model's existing command holder rather than replacing it.
        model.getCommands().set(identifiable.getCommands());
        model.setStartTime(getTimeConverter().convertDomainTimeToLocalTime(identifiable.getStartTime()));
    }
}
