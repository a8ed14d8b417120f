/*
 * Observable tree over a root node whose children are packet nodes. Lookups by packet index scan
 * those children in order, and the first node with that index wins. checkDirectives uses that
 * lookup to run, in list order, each directive of the matched packet whose condition currently
 * holds.
 */
package com.meldavex.rx.replay.aversion3.model.directives;

import com.meldavex.rx.bind.model.tree.AbstractObservableTree;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.model.directives.IFileDirectivesOwner;

import org.jetbrains.annotations.Nullable;

public class DirectivesTree extends AbstractObservableTree<Node> {

    private final DirectivesRootNode root;

    public DirectivesTree(DirectivesRootNode root) {
        super();
        this.root = root;
    }

    @Override
    public final DirectivesRootNode getRoot() {
        return this.root;
    }

    /**
     * Answers true if we have directives for this packet
     * 
     * @param lastPacketIndex index of the packet
     * @return true if a node exists for the packet index
     */

    public boolean hasDirectives(int lastPacketIndex) {
        // Presence of a packet node is all that is checked. A node with an empty directive list
        // still answers true.
        return (getNodeForPacketIndex(lastPacketIndex) != null);
    }

    @Nullable
    public DirectivesPacketNode getNodeForPacketIndex(int lastPacketIndex) {
        DirectivesPacketNode foundNode = null;
        // A linear scan in list order; if two packet nodes share an index, the later one is never
        // found. When no node matches, the result is null.
        for (DirectivesPacketNode childNode : root.getChildren()) {
            if (childNode.getPacketIndex() == lastPacketIndex) {
                foundNode = childNode;
                break;
            }
        }
        return foundNode;
    }

    public void checkDirectives(IFileDirectivesOwner fileDirectivesAdapter, int lastPacketIndex) throws RXException {
        DirectivesPacketNode childNode = getNodeForPacketIndex(lastPacketIndex);
        if (childNode != null) {
            DirectivesDirectiveNodeList commands = childNode.getChildren();
            for (DirectivesDirectiveNode command : commands) {
                // Each condition is tested just before its own command runs. If a command throws
                // RXException, the remaining commands for this packet are skipped.
                if (command.getCondition().isMet()) {
                    command.getCommand().execute(fileDirectivesAdapter);
                }
            }
        }
    }
}
