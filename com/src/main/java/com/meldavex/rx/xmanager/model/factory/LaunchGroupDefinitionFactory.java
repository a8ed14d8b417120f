/*
 * Creates launch group definition models by pairing a new launch group config element with the
 * inherited default ACL in settings. Those settings are then deserialized through the serializer.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.LaunchGroupConfigElement;
import com.meldavex.rx.identifiable.definition.LaunchGroupSettings;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import javax.security.auth.Subject;

public class LaunchGroupDefinitionFactory extends AbstractModelFactory<LaunchGroupDefinition, LaunchGroupSettings> {


    public LaunchGroupDefinitionFactory(Subject subject,
                                        MutableModelSerializer<LaunchGroupDefinition, LaunchGroupSettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public LaunchGroupDefinition create() {
        // clone() does not pass through here; it keeps the source model's serialized config and
        // replaces only its id and ACL.
        final LaunchGroupConfigElement config = LaunchGroupConfigElement.create();
        final LaunchGroupSettings settings = LaunchGroupSettings.create(createDefaultAcl(), config);
        return serializer.deserialize(settings);
    }

}
