/*
 * Converts a NodeDefinition to and from NodeSettings. After the base class handles shared fields,
 * it copies four values between the model and the NodeElement: host and port, the participation
 * flag, the performance factor and the alternate addresses. Both directions touch the same four
 * fields, so adding a field means changing serialize and the two-argument deserialize together.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.NodeElement;
import com.meldavex.rx.identifiable.definition.NodeSettings;
import com.meldavex.rx.xadmin.model.NodeDefinition;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

/**
 * Serializes the Node definition classes in/out of CAS or .spr file
 */
public class NodeDefinitionSerializer extends AbstractMutableModelSerializer<NodeDefinition, NodeSettings> {

    public NodeDefinitionSerializer(ReferenceMap references, Subject subject) {
        super(NodeDefinition.class, NodeSettings.class, references,  subject);
    }

    @Override
    public NodeSettings serialize(NodeDefinition model) {
    	NodeSettings settings = new NodeSettings();
    	// The element is attached before updateSettings, so the returned settings carries the node
    	// fields set below.
    	NodeElement element = new NodeElement();
    	settings.setElement(element);
    	
    	updateSettings(model, settings);
    	
    	element.setHostAndPort(model.getHostAndPort());
    	element.setParticipationEnabled(model.isParticipationEnabled());
    	element.setPerformanceFactor(model.getPerformanceFactor());
    	element.setAlternateAddresses(model.getAlternateAddresses());
    	
    	return settings;
    }

    @Override
    public NodeDefinition deserialize(NodeSettings settings) {
        // The new model takes its id from the settings; every other field comes from the shared
        // overwrite path.
        NodeDefinition model = new NodeDefinition(settings.getId());
        deserialize(settings, model);
        return model;
    }

    @Override
    public void deserialize(NodeSettings settings, NodeDefinition model) {
        NodeElement element = settings.getElement();
        // Shared fields are applied through the base class before the node-specific values.
        updateModel(settings, model);
        model.setHostAndPort(element.getHostAndPort());
    	model.setParticipationEnabled(element.isParticipationEnabled());
    	model.setPerformanceFactor(element.getPerformanceFactor());
    	model.setAlternateAddresses(element.getAlternateAddresses());
    }
}
