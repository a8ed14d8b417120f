/*
 * Persists the administrative state's ordered id lists: node, client and session definitions,
 * colour schemes, font collections and trusted hosts. serialize appends each model order's ids to
 * the matching element collection, and deserialize hands each collection back to the corresponding
 * order through setIdList. The pairing between model orders and element collections must stay
 * identical in both methods, or ids would load into the wrong list. The repository supplies the
 * base class's ReferenceMap and is also kept, with the executors, for constructing new XAdminState
 * models.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.XAdminStateElement;
import com.meldavex.rx.identifiable.definition.XAdminStateSettings;
import com.meldavex.rx.xadmin.model.XAdminState;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;

import java.util.UUID;

import javax.security.auth.Subject;

public class XAdminStateSerializer extends AbstractMutableModelSerializer<XAdminState, XAdminStateSettings> {
    /**
     * Both fields are used only as constructor arguments for new XAdminState models in the
     * one-argument deserialize.
     */
    private final TaskExecutors executors;
    private final ModelRepository repository;

    public XAdminStateSerializer(TaskExecutors executors, ModelRepository repository, Subject subject) {
        super(XAdminState.class, XAdminStateSettings.class, repository.getReferences(), subject);
        this.executors = executors;
        this.repository = repository;
    }

    @Override
    public XAdminStateSettings serialize(XAdminState model) {
        XAdminStateSettings settings = new XAdminStateSettings();
        XAdminStateElement element = new XAdminStateElement();
        settings.setElement(element);

        updateSettings(model, settings);

        // Ids are added in list order, so the stored collection keeps the same sequence as the
        // order object.
        for (UUID id : model.getNodeDefinitionOrder().getIdList()) {
            element.getRegisteredNodes().add(id);
        }

        for (UUID id : model.getClientDefinitionOrder().getIdList()) {
            element.getXClients().add(id);
        }

        for (UUID id : model.getSessionDefinitionOrder().getIdList()) {
            element.getSessions().add(id);
        }

        for (UUID id : model.getColorSchemeOrder().getIdList()) {
            element.getColorSchemes().add(id);
        }

        for (UUID id : model.getFontCollectionDefinitionOrder().getIdList()) {
            element.getFontCollections().add(id);
        }

        // Trusted hosts are stored in the element's host-key collection, and the in-place
        // deserialize reads that same collection back.
        for (UUID id : model.getTrustedHostOrder().getIdList()) {
            element.getHostKeys().add(id);
        }

        return settings;
    }

    @Override
    public XAdminState deserialize(XAdminStateSettings identifiable) {
        XAdminState model = new XAdminState(identifiable.getId(), executors, repository);
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(XAdminStateSettings identifiable, XAdminState model) {
        XAdminStateElement element = identifiable.getElement();
        updateModel(identifiable, model);

        // Each order receives its stored collection through setIdList. These six calls mirror the
        // six loops in serialize, pair for pair.
        model.getNodeDefinitionOrder().setIdList(element.getRegisteredNodes());
        model.getClientDefinitionOrder().setIdList(element.getXClients());
        model.getSessionDefinitionOrder().setIdList(element.getSessions());
        model.getColorSchemeOrder().setIdList(element.getColorSchemes());
        model.getFontCollectionDefinitionOrder().setIdList(element.getFontCollections());
        model.getTrustedHostOrder().setIdList(element.getHostKeys());
    }
}
