/*
 * Converts a GroupDefinition model to and from RxGroupSettings, where the group's content is its
 * member list. Members are written as user principals carrying each reference's id. They are read
 * back as references created through the ReferenceMap held by the base class. Deserialization
 * replaces the member list entirely instead of merging by position.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.RxGroupElement;
import com.meldavex.rx.identifiable.definition.RxGroupSettings;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.xadmin.model.GroupDefinition;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

public class GroupDefinitionSerializer extends AbstractMutableModelSerializer<GroupDefinition, RxGroupSettings> {
    public GroupDefinitionSerializer(final ReferenceMap references, final Subject subject) {
        super(GroupDefinition.class, RxGroupSettings.class, references, subject);
    }

    public RxGroupSettings serialize(final GroupDefinition model) {
        RxGroupSettings settings = new RxGroupSettings();
        RxGroupElement element = new RxGroupElement();
        settings.setElement(element);
        updateSettings(model, settings);

        for (ModelReference<UserDefinition> reference : model.getMembers()) {
            // Only the id of each member reference is written into the settings.
            element.getMembers().add(new RxUserPrincipal(reference.getId()));
        }

        return settings;
    }
    
    public GroupDefinition deserialize(final RxGroupSettings identifiable) {
        GroupDefinition model = new GroupDefinition(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    public void deserialize(final RxGroupSettings identifiable, final GroupDefinition model) {
        RxGroupElement element = identifiable.getElement();
        updateModel(identifiable, model);

        // The list is cleared before the principals are checked. If a later principal is not a
        // user, the exception leaves the model with only the members read up to that point.
        model.getMembers().clear();
        for (RxPrincipal principal : element.getMembers()) {
            if (principal instanceof RxUserPrincipal) {
                // Each reference is built by the base class's ReferenceMap from the principal id,
                // with an empty string as the second argument.
                model.getMembers().add(getReferences().createReference(principal.getId(), ""));
            } else {
                throw new IllegalStateException("Only users can be group members");
            }
        }
    }
}
