/*
 * Tree node that pairs one directive command with the condition that decides whether it runs,
 * stored under the node for a packet index. Both values are set once in the constructor and
 * exposed through final getters. The node's text label is simply the command's own text.
 */
package com.meldavex.rx.replay.aversion3.model.directives;

import com.meldavex.rx.bind.model.tree.AbstractNode;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.IDirectiveCommand;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.IDirectiveCondition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//-----------------------------------------------------------------------------
// DirectivesDirectiveNode
//-----------------------------------------------------------------------------

/**
 * Model for the IDirectiveCommand's on the nodes just below the packet index
 * nodes.
 * 
 */

public class DirectivesDirectiveNode extends AbstractNode<DirectivesPacketNode, Node> {

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    
    public DirectivesDirectiveNode(@Nullable DirectivesPacketNode arg_parent, @NotNull IDirectiveCommand arg_command, @NotNull IDirectiveCondition arg_condition) {
        // The parent may be null, which leaves the node detached from any packet node; command and
        // condition are still required.
        super(arg_parent);
        command = arg_command;
        condition = arg_condition;
    }
    

    //--------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------
    
    @NotNull private final IDirectiveCommand    command;
    /**
     * The command is executed only when this condition is met at that moment; see
     * DirectivesTree.checkDirectives.
     */
    @NotNull private final IDirectiveCondition  condition;


    //--------------------------------------------------------------------------
    // getter / setters
    //--------------------------------------------------------------------------

    @NotNull
    public final IDirectiveCommand getCommand() {
        return (command);
    }

    @NotNull
    public final IDirectiveCondition getCondition() {
        return (condition);
    }
    
    @Override
    public String toString() {
        // The command's text stands for the whole node, so two nodes with the same command but
        // different conditions show the same label.
        return getCommand().toString();
    }
    
}
