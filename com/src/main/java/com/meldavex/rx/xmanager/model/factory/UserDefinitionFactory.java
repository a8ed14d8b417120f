/*
 * Creates user definition models from settings built from a user name alone, with no ACL passed
 * in. The no-argument form uses an empty name.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import javax.security.auth.Subject;

public class UserDefinitionFactory extends AbstractModelFactory<UserDefinition, UserSettings> {

    public UserDefinitionFactory(Subject subject,
                                 MutableModelSerializer<UserDefinition, UserSettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public UserDefinition create() {
        final UserSettings settings = UserSettings.create("");
        return serializer.deserialize(settings);
    }

    public UserDefinition create(String userName) {
        final UserSettings settings = UserSettings.create(userName);
        return serializer.deserialize(settings);
    }

    @Override
    protected RxAclElement createDefaultAcl(){
        return RxAclElement.createSystemWithRW();
    }
}
