/*
 * Creates trusted host models, either empty or already holding a host and its public key, using
 * settings that carry the inherited default ACL.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.TrustedHostSettings;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import java.security.PublicKey;

import javax.security.auth.Subject;

public class TrustedHostFactory extends AbstractModelFactory<TrustedHost, TrustedHostSettings> {
    public TrustedHostFactory(Subject subject,
                              MutableModelSerializer<TrustedHost, TrustedHostSettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public TrustedHost create() {
        final TrustedHostSettings settings = TrustedHostSettings.create(createDefaultAcl());
        return serializer.deserialize(settings);
    }

    /**
     * Delegates to create() for the settings and ACL, then sets the host and key on the resulting
     * model. Null arguments are passed to the setters unchanged.
     */
    public TrustedHost create(String host, PublicKey hostKey){
        final TrustedHost trustedHost = create();
        trustedHost.setHost(host);
        trustedHost.setPublicKey(hostKey);
        return trustedHost;
    }
}
