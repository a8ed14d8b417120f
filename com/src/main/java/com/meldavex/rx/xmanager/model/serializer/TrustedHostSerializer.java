/*
 * Maps a trusted host entry between its model and settings form. The host name is copied
 * unchanged, while the public key is written as text through PublicKeyConverter and parsed back on
 * load. The one-argument deserialize creates the model from the settings id and defers to the
 * in-place overload.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.TrustedHostElement;
import com.meldavex.rx.identifiable.definition.TrustedHostSettings;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

public class TrustedHostSerializer extends AbstractMutableModelSerializer<TrustedHost, TrustedHostSettings> {

    public TrustedHostSerializer(ReferenceMap references, Subject subject) {
        super(TrustedHost.class, TrustedHostSettings.class, references, subject);
    }

    @Override
    public TrustedHostSettings serialize(TrustedHost model) {
        TrustedHostSettings settings = new TrustedHostSettings();
        TrustedHostElement element = new TrustedHostElement();
        settings.setElement(element);

        updateSettings(model, settings);
        element.setHost(model.getHost());

        // The element holds the key's string form rather than the key object. Loading therefore
        // depends on PublicKeyConverter.fromString accepting what toString produced.
        element.setPublicKey(PublicKeyConverter.toString(model.getPublicKey()));

        return settings;
    }

    @Override
    public TrustedHost deserialize(TrustedHostSettings identifiable) {
        TrustedHost model = new TrustedHost(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(TrustedHostSettings identifiable, TrustedHost model) {
        TrustedHostElement element = identifiable.getElement();
        updateModel(identifiable, model);

        model.setHost(element.getHost());

        String publicKey = element.getPublicKey();
        // The key text is always parsed back into a key object here, so the model never holds the
        // raw string.
        model.setPublicKey(PublicKeyConverter.fromString(publicKey));
    }
}
