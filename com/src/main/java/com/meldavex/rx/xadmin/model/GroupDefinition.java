/*
 * Models a group as an identifiable object whose only state is an observable list of references to
 * member users.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.util.UUID;

public class GroupDefinition extends AbstractIdentifiableModel {

    /**
     * The raw MutableList class literal is passed because a generic class literal cannot be
     * written; the declared Property type supplies the element type.
     */
    public static final Property<GroupDefinition,MutableList<ModelReference<UserDefinition>>> MEMBERS =
        Property.get(GroupDefinition.class, MutableList.class, "members");

    /**
     * Final and created once per group, so membership changes go through the returned list itself
     * and never by replacing it.
     */
    private final MutableList<ModelReference<UserDefinition>> members =
        new MutableIdentityArrayList<ModelReference<UserDefinition>>("GroupDefinition.members");

    public GroupDefinition(UUID id) {
        super(id);
    }

    public final MutableList<ModelReference<UserDefinition>> getMembers() {
        return members;
    }
}
