/*
 * A tree node type that also carries an identity and can find a descendant node by UUID.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.xmanager.model.IdentifiableBean;

import java.util.UUID;

public interface IdentifiableNode<ParentType extends IdentifiableNode,ChildType extends IdentifiableNode>
    extends Node<ParentType,ChildType>, IdentifiableBean
{
    IdentifiableNode getDescendant(UUID id);
}
