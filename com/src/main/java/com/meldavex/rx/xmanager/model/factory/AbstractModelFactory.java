/*
 * Gives each model factory a shared clone path and a default ACL built from the acting subject.
 * Clone serializes the model to its settings form, then sets a fresh random id and a new default
 * ACL on those settings. It then deserializes them, so the copy carries the current user's ACL
 * instead of the source's. Subclasses supply create() and may override createDefaultAcl().
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.Settings;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import java.util.UUID;

import javax.security.auth.Subject;

abstract public class AbstractModelFactory<ModelType extends AbstractIdentifiableModel,SerializedType extends Settings> implements ModelFactory<ModelType> {

    final protected Subject subject;
    final protected MutableModelSerializer<ModelType,SerializedType> serializer;

    protected AbstractModelFactory(Subject subject,
                                   MutableModelSerializer<ModelType, SerializedType> serializer) {
        this.subject = subject;
        this.serializer = serializer;
    }

    @Override
    public ModelType clone(ModelType model) {
        final SerializedType settings = serializer.serialize(model);
        settings.setId(UUID.randomUUID());
        settings.setAcl(createDefaultAcl());
        return serializer.deserialize(settings);
    }

    protected RxAclElement createDefaultAcl(){
        final RxUserPrincipal principal = SubjectForUser.getUserPrincipal(subject);
        // Membership in the admin group selects the admin read-write ACL. Any other subject gets
        // the plain ACL for its user principal.
        final boolean isAdminUser = subject.getPrincipals(RxGroupPrincipal.class).contains(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
        final RxAclElement acl = isAdminUser ? RxAclElement.createAdminRW(principal) : RxAclElement.create(principal);
        return acl;
    }

}
