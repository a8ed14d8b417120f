/*
 * Contract for an observable tree node with an optional parent, an ordered observable child list
 * and an expanded flag. Node listeners are told about structural changes to the children. The
 * constants name the parent, children and expanded bean properties.
 */
package com.meldavex.rx.bind.model.tree;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ObservableList;

import org.jetbrains.annotations.Nullable;

public interface Node<ParentType extends Node, ChildType extends Node> extends ObservableBean
{
    Property<Node, Node> PARENT = Property.get(Node.class, Node.class, "parent");
    Property<Node, ObservableList<Node>> CHILDREN = Property.get(Node.class, ObservableList.class, "children");
    Property<Node, Boolean> EXPANDED = Property.get(Node.class, Boolean.class, "expanded");

    boolean isLeaf();

    @Nullable
    ParentType getParent();

    boolean isExpanded();

    void setExpanded(boolean expanded);

    ObservableList<ChildType> getChildren();

    void addNodeListener(NodeListener listener);

    void removeNodeListener(NodeListener listener);
}
