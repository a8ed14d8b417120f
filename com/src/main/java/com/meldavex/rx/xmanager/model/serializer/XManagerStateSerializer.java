/*
 * Persists the manager state: four ordered id lists, for client definitions, session definitions,
 * font collections and user key pairs, plus the action to take for untrusted hosts. serialize
 * appends each order's ids to the matching element collection in sequence. deserialize passes each
 * collection back to its order's setIdList and restores the action. The repository gives the base
 * class its ReferenceMap and, together with the executors, is kept for building new XManagerState
 * models.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.XManagerStateElement;
import com.meldavex.rx.identifiable.definition.XManagerStateSettings;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.state.XManagerState;

import java.util.UUID;

import javax.security.auth.Subject;

public class XManagerStateSerializer extends AbstractMutableModelSerializer<XManagerState, XManagerStateSettings> {
    /**
     * Both fields are used only as constructor arguments for new XManagerState models in the
     * one-argument deserialize.
     */
    private final TaskExecutors executors;
    private final ModelRepository repository;

    public XManagerStateSerializer(TaskExecutors executors, ModelRepository repository, Subject subject) {
        super(XManagerState.class, XManagerStateSettings.class, repository.getReferences(), subject);
        this.executors = executors;
        this.repository = repository;
    }

    @Override
    public XManagerStateSettings serialize(XManagerState model) {
        XManagerStateSettings settings = new XManagerStateSettings();
        XManagerStateElement element = new XManagerStateElement();
        settings.setElement(element);

        updateSettings(model, settings);

        // Each loop copies one order in its current sequence. Its pairing with an element
        // collection must match the setIdList calls in the in-place deserialize.
        for (UUID id : model.getClientDefinitionOrder().getIdList()) {
            element.getXClients().add(id);
        }

        for (UUID id : model.getSessionDefinitionOrder().getIdList()) {
            element.getSessions().add(id);
        }

        for (UUID id : model.getFontCollectionDefinitionOrder().getIdList()) {
            element.getFontCollections().add(id);
        }

         for (UUID id : model.getUserKeyPairOrder().getIdList()) {
            element.getUserKeys().add(id);
        }

        // The untrusted host action is copied as a single value, separate from the id lists.
        element.setUntrustedHostAction(model.getUntrustedHostAction());

        return settings;
    }

    @Override
    public XManagerState deserialize(XManagerStateSettings identifiable) {
        XManagerState model = new XManagerState(identifiable.getId(), executors, repository);
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(XManagerStateSettings identifiable, XManagerState model) {
        XManagerStateElement element = identifiable.getElement();
        updateModel(identifiable, model);

        // Each order is handed its stored collection, in the same pairing that serialize used to
        // write it.
        model.getClientDefinitionOrder().setIdList(element.getXClients());
        model.getSessionDefinitionOrder().setIdList(element.getSessions());
        model.getFontCollectionDefinitionOrder().setIdList(element.getFontCollections());
        model.getUserKeyPairOrder().setIdList(element.getUserKeys());
        // The action is restored last, after all four id lists are set.
        model.setUntrustedHostAction(element.getUntrustedHostAction());
    }
}
