/*
 * Creates client definition models for the acting subject. Each starts from a client element
 * obtained from the injected element factories, which is wrapped in settings together with the
 * inherited default ACL. The serializer then turns those settings into the model, and cloning
 * comes from the base class.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.ElementFactories;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import javax.security.auth.Subject;

public class ClientDefinitionFactory extends AbstractModelFactory<ClientDefinition, XClientSettings> {

    final private ElementFactories factories;

    public ClientDefinitionFactory(Subject subject,
                                   MutableModelSerializer<ClientDefinition, XClientSettings> serializer,
                                   ElementFactories factories) {
        super(subject, serializer);
        this.factories = factories;
    }

    @Override
    public ClientDefinition create(){
        XClientElement client = factories.getXClientElementFactory().create();
        XClientSettings clientSettings = XClientSettings.create(createDefaultAcl(), client);
        return serializer.deserialize(clientSettings);
    }

    @Deprecated
    public ElementFactories getFactories() {
        return factories;
    }

}
