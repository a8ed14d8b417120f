/*
 * Top node of the directives tree, which has no parent and holds the packet nodes in the list it
 * is given.
 */
package com.meldavex.rx.replay.aversion3.model.directives;

import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.model.tree.NodeWithChildren;

import org.jetbrains.annotations.NotNull;

public class DirectivesRootNode extends NodeWithChildren<Node, DirectivesPacketNode> {

    public DirectivesRootNode(@NotNull DirectivesPacketNodeList children) {
        // A null parent marks this as the root.
        super(null, children);
        // The list is kept here too so getChildren can return the concrete list type.
        this.packetNodes = children;
    }
    
    private final DirectivesPacketNodeList packetNodes;
    
    @Override
    @NotNull
    public DirectivesPacketNodeList getChildren() {
        return (packetNodes);
    }

    @Override
    public String toString() {
        return "Root Node";
    }

}
