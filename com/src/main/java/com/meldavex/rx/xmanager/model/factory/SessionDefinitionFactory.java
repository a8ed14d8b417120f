/*
 * Creates session definition models from settings that hold only the inherited default ACL, chosen
 * by whether the subject is in the admin group. The serializer turns those settings into models,
 * and cloning comes from the base class.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

import javax.security.auth.Subject;

public class SessionDefinitionFactory extends AbstractModelFactory<SessionDefinition, XSessionSettings> {

    public SessionDefinitionFactory(Subject subject,
                                        MutableModelSerializer<SessionDefinition, XSessionSettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public SessionDefinition create() {
        XSessionSettings settings = XSessionSettings.create(createDefaultAcl());

        return serializer.deserialize(settings);
    }

}
