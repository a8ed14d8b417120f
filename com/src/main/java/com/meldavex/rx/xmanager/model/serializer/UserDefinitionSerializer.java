/*
 * Converts user definitions to and from UserSettings, carrying the auth id and a password id along
 * with whatever the inherited update steps handle. serialize fills a fresh element, and
 * deserialize either builds a model from the settings id or refreshes an existing one in place.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.UserElement;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

public class UserDefinitionSerializer extends AbstractMutableModelSerializer<UserDefinition, UserSettings> {

    public UserDefinitionSerializer(ReferenceMap references, Subject subject) {
        super(UserDefinition.class, UserSettings.class, references, subject);
    }

    @Override
    public UserSettings serialize(UserDefinition model) {
        UserSettings settings = new UserSettings();
        UserElement element = new UserElement();
        settings.setElement(element);

        updateSettings(model, settings);
        element.setAuthId(model.getAuthId());
        // Only an id is copied for the password, and no password value passes through this
        // serializer.
        element.setUserPasswordId(model.getUserPasswordId());

        return settings;
    }

    @Override
    public UserDefinition deserialize(UserSettings identifiable) {
        UserDefinition model = new UserDefinition(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(UserSettings identifiable, UserDefinition model) {
        UserElement element = identifiable.getElement();
        updateModel(identifiable, model);

        model.setAuthId(element.getAuthId());
        // Both fields are overwritten from the element, mirroring the two values serialize writes.
        model.setUserPasswordId(element.getUserPasswordId());
    }
}
