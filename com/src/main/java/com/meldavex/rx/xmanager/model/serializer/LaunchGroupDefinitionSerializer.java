/*
 * Converts a LaunchGroupDefinition to and from LaunchGroupSettings: an ordered list of launch item
 * references plus an autostart flag. serialize writes each reference's id and name as a
 * DefinitionRefElement. deserialize rebuilds references through the shared ReferenceMap and
 * reconciles the model's existing list in place instead of replacing it.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.LaunchGroupConfigElement;
import com.meldavex.rx.identifiable.definition.LaunchGroupSettings;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

/**
 * Serializer for LaunchGroupDefinition.
 */
public class LaunchGroupDefinitionSerializer extends AbstractMutableModelSerializer<LaunchGroupDefinition, LaunchGroupSettings> { 

    public LaunchGroupDefinitionSerializer(ReferenceMap references, Subject subject) {
        super(LaunchGroupDefinition.class, LaunchGroupSettings.class, references, subject);
    }

    @Override
    public LaunchGroupSettings serialize(LaunchGroupDefinition model) {
        LaunchGroupSettings settings = new LaunchGroupSettings();
        LaunchGroupConfigElement element = new LaunchGroupConfigElement();
        settings.setElement(element);
        
        updateSettings(model, settings);
        
        // Launch items keep their model order in the element.
        for (ModelReference ref : model.getLaunchItemReferenceList()) {
            element.getLaunchItems().add(new DefinitionRefElement(ref.getId(), ref.getName()));
        }
        
        element.setAutoStart(model.isAutoStart());
        return settings;
    }
    
    @Override
    public LaunchGroupDefinition deserialize(LaunchGroupSettings identifiable) {
        LaunchGroupDefinition model = new LaunchGroupDefinition(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(LaunchGroupSettings identifiable, LaunchGroupDefinition model) {
        LaunchGroupConfigElement element = identifiable.getElement();
        
        updateModel(identifiable, model);
        
        // Slot i is overwritten when it already exists and appended otherwise. A model with two
        // items read from an element with four replaces positions 0 and 1, then appends two.
        int i = 0;
        for (DefinitionRefElement ref : element.getLaunchItems()) {
            ModelReference<AbstractIdentifiableModel> launchItemRef = getReferences().createReference(ref);
            if (i < model.getLaunchItemReferenceList().size()) {
                model.getLaunchItemReferenceList().set(i, launchItemRef);
            } else {
                model.getLaunchItemReferenceList().add(launchItemRef);
            }
            i++;
        }
        
        // Trims leftovers from the end: a model with five items read from an element with three
        // drops its last two, leaving exactly three.
        while (i < model.getLaunchItemReferenceList().size()) {
            model.getLaunchItemReferenceList().remove(model.getLaunchItemReferenceList().size() - 1);
        }
        model.setAutoStart(element.isAutoStart());
    }
}
