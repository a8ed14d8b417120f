/*
 * An abstract tree node that adds a name property to an identifiable node with a parent and an
 * observable list of children. It keeps no name field; subclasses supply getName.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An {@link AbstractIdentifiableNode} that also has a name property.
 */
public abstract class AbstractNamedIdentifiableNode<ParentType extends IdentifiableNode, ChildType extends IdentifiableNode> extends AbstractIdentifiableNode<ParentType, ChildType> {

    /**
     * The NAME descriptor lets bindings address "name" on any subclass, although the value comes
     * only from the abstract getter.
     */
    @SkipPropertyCheck
    public static final Property<AbstractNamedIdentifiableNode, String> NAME = Property.get(AbstractNamedIdentifiableNode.class, String.class, "name");

    protected AbstractNamedIdentifiableNode(@Nullable ParentType parent, @NotNull ObservableList<ChildType> children) {
        super(parent, children);
    }

    /**
     * The name of this node
     *
     * @return name of this node
     */
    public abstract String getName();
}
