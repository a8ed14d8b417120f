/*
 * Creates font collection definition models by building settings that carry only the inherited
 * default ACL and handing them to the serializer to deserialize. Cloning, and the admin-aware
 * choice of ACL, come unchanged from the base factory.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.FontCollectionSettings;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import javax.security.auth.Subject;

public class FontCollectionDefinitionFactory extends AbstractModelFactory<FontCollectionDefinition, FontCollectionSettings>{

    public FontCollectionDefinitionFactory(Subject subject,
                                           MutableModelSerializer<FontCollectionDefinition, FontCollectionSettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public FontCollectionDefinition create() {
        final FontCollectionSettings settings = FontCollectionSettings.create(createDefaultAcl());
        return serializer.deserialize(settings);
    }
}
