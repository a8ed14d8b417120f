/*
 * Converts a user key pair between model and settings by storing either a certificate or a bare
 * public key as text, plus the id of the private key. Both directions prefer the certificate: when
 * one is present, the public key is neither written nor read separately.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.UserKeyPairElement;
import com.meldavex.rx.identifiable.definition.UserKeyPairSettings;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

public class UserKeyPairSerializer extends AbstractMutableModelSerializer<UserKeyPair, UserKeyPairSettings> {

    public UserKeyPairSerializer(ReferenceMap references, Subject subject) {
        super(UserKeyPair.class, UserKeyPairSettings.class, references, subject);
    }

    @Override
    public UserKeyPairSettings serialize(UserKeyPair model) {
        UserKeyPairSettings settings = new UserKeyPairSettings();
        UserKeyPairElement element = new UserKeyPairElement();
        settings.setElement(element);

        updateSettings(model, settings);

        // At most one of certificate or public key is written, never both. With neither present,
        // the element gets no key text, only the private key id.
        if (model.getCertificate() != null) {
            element.setCertificate(CertificateConverter.toString(model.getCertificate()));
        } else if (model.getPublicKey() != null) {
            element.setPublicKey(PublicKeyConverter.toString(model.getPublicKey()));
        }
        element.setPrivateKeyId(model.getPrivateKeyId());

        return settings;
    }

    @Override
    public UserKeyPair deserialize(UserKeyPairSettings identifiable) {
        UserKeyPair model = new UserKeyPair(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(UserKeyPairSettings identifiable, UserKeyPair model) {
        UserKeyPairElement element = identifiable.getElement();
        updateModel(identifiable, model);

        // The certificate wins when both are stored; for example, an element holding a certificate
        // and a public key yields a model set from the certificate alone.
        if (element.getCertificate() != null) {
            model.setCertificate(CertificateConverter.fromString(element.getCertificate()));
        } else if (element.getPublicKey() != null) {
            model.setPublicKey(PublicKeyConverter.fromString(element.getPublicKey()));
        } else {
            // When no key text is stored at all, the certificate is explicitly set to null, so a
            // reused model does not keep one from an earlier load.
            model.setCertificate(null);
        }
        // The private key is carried by id whichever branch ran above.
        model.setPrivateKeyId(element.getPrivateKeyId());
    }
}
