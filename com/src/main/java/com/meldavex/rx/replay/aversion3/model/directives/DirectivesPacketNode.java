/*
 * Middle level of the directives tree: one node per packet index, holding that packet's directive
 * nodes. The same list object is given to the superclass and also kept in a field. getChildren can
 * therefore return it with its concrete type, so callers can add directive nodes without casting.
 */
package com.meldavex.rx.replay.aversion3.model.directives;

import com.meldavex.rx.bind.model.tree.NodeWithChildren;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//-----------------------------------------------------------------------------
// DirectivesPacketNode
//-----------------------------------------------------------------------------

/**
 * Tree node for one packet index, holding the directive nodes for that packet.
 * 
 */

public class DirectivesPacketNode extends NodeWithChildren<DirectivesRootNode, DirectivesDirectiveNode> {

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    
    protected DirectivesPacketNode(@Nullable DirectivesRootNode parent, @NotNull DirectivesDirectiveNodeList children, int packetIndex) {
        // The same list instance goes to the superclass and to the field below, so both views
        // always see the same children.
        super(parent, children);
        this.children = children;
        this.packetIndex = packetIndex;
    }
    

    //--------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------
    
    private final int packetIndex;
    /**
     * The field is needed because the overridden getChildren returns the narrower list type.
     */
    private final DirectivesDirectiveNodeList children;
    

    //--------------------------------------------------------------------------
    // getter / setters
    //--------------------------------------------------------------------------

    public final int getPacketIndex() {
        return packetIndex;
    }

    @Override
    @NotNull
    public DirectivesDirectiveNodeList getChildren() {
        return (children);
    }
    
    @Override
    public String toString() {
        // The index is turned into a String before formatting because MessageFormat would apply
        // locale grouping to a number. With a string, packet 1234 is shown as "1234" rather than
        // "1,234".
        return MessageFormat.format(ResourceUtils.forMessageFormat(ReplayMainFrame.resources.getString("LABEL_DirectivesPacketNode")), "" + packetIndex);
    }

}
