/*
 * Converts a PreferredUserKey to and from PreferredUserKeySettings. The user and host are copied
 * as they are. The public key is stored as text through PublicKeyConverter, so a missing key
 * round-trips as an empty string and comes back as null.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.PreferredUserKeyElement;
import com.meldavex.rx.identifiable.definition.PreferredUserKeySettings;
import com.meldavex.rx.xmanager.model.keys.PreferredUserKey;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

/**
 * Serializes the Preferred User key classes in/out of CAS or .spr file
 */
public class PreferredUserKeySerializer extends AbstractMutableModelSerializer<PreferredUserKey, PreferredUserKeySettings>{
    public PreferredUserKeySerializer(ReferenceMap references, Subject subject) {
        super(PreferredUserKey.class, PreferredUserKeySettings.class, references,  subject);
    }

    @Override
    public PreferredUserKeySettings serialize(PreferredUserKey model) {
    	PreferredUserKeySettings settings = new PreferredUserKeySettings();
    	PreferredUserKeyElement element = new PreferredUserKeyElement();
    	settings.setElement(element);
    	
    	updateSettings(model, settings);
    	
        element.setUser(model.getUser());
        element.setHost(model.getHost());
        // A null key is written as an empty string rather than left unset.
        element.setPublicKey(PublicKeyConverter.toString(model.getPublicKey()));
    	return settings;
    }

    @Override
    public PreferredUserKey deserialize(PreferredUserKeySettings identifiable) {
        PreferredUserKey model = new PreferredUserKey(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(PreferredUserKeySettings identifiable, PreferredUserKey model) {
    	PreferredUserKeyElement element = identifiable.getElement();
        updateModel(identifiable, model);
        
        model.setUser(element.getUser());
        model.setHost(element.getHost());         
        // A null or empty stored string gives a null key; a string that cannot be parsed surfaces
        // as a RuntimeException from the converter.
        model.setPublicKey(PublicKeyConverter.fromString(element.getPublicKey()));
    }
}
