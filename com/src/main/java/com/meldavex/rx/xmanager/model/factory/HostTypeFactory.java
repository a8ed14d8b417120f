/*
 * Creates host type models seeded with a generic host type element and an ACL owned by the acting
 * user. It always uses the plain user ACL, so admin group membership does not change the ACL of
 * new or cloned host types.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.HostTypeSettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.xmanager.model.host.HostType;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import javax.security.auth.Subject;

public class HostTypeFactory extends AbstractModelFactory<HostType, HostTypeSettings> {

    public HostTypeFactory(Subject subject,
                           MutableModelSerializer<HostType, HostTypeSettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public HostType create() {
        HostTypeSettings settings = HostTypeSettings.create(createDefaultAcl(), HostTypeElement.createGeneric());
        return serializer.deserialize(settings);
    }

    @Override
    protected RxAclElement createDefaultAcl(){
        final RxUserPrincipal principal = SubjectForUser.getUserPrincipal(subject);
        final RxAclElement acl = RxAclElement.create(principal);
        return acl;
    }
}
