/*
 * Creates preferred user key models, either empty or filled with a user, host and public key. Both
 * forms build settings with an ACL owned by the acting user, then deserialize them through the
 * serializer.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.PreferredUserKeySettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.xmanager.model.keys.PreferredUserKey;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import java.security.PublicKey;

import javax.security.auth.Subject;

public class PreferredUserKeyFactory extends AbstractModelFactory<PreferredUserKey, PreferredUserKeySettings> {

    public PreferredUserKeyFactory(Subject subject,
                                   MutableModelSerializer<PreferredUserKey, PreferredUserKeySettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public PreferredUserKey create(){
        final PreferredUserKeySettings settings = PreferredUserKeySettings.create(createDefaultAcl());
        return serializer.deserialize(settings);
    }

    /**
     * Builds the empty model through create() and then sets the three fields on it. The ACL and
     * settings defaults therefore match the no-argument form, and the arguments reach the setters
     * as given.
     */
    public PreferredUserKey create(String user, String host, PublicKey key){
        final PreferredUserKey preferred = create();
        preferred.setUser(user);
        preferred.setHost(host);
        preferred.setPublicKey(key);
        return preferred;
    }

    @Override
    protected RxAclElement createDefaultAcl() {
        final RxUserPrincipal principal = SubjectForUser.getUserPrincipal(subject);
        final RxAclElement acl = RxAclElement.create(principal);
        return acl;
    }

}
