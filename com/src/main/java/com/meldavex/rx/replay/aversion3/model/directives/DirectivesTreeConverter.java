/*
 * Converts between the persisted directive elements and the in-memory directives tree, in both
 * directions. toModel walks root, packet and directive elements and builds matching nodes, keeping
 * their order. fromModel walks the tree the same way and builds new elements. Packet indices are
 * copied as they are, and duplicates are neither merged nor checked.
 */
package com.meldavex.rx.replay.aversion3.model.directives;

import com.meldavex.rx.replay.aversion3.persistence.directives.jaxb.DirectivesDirectiveElement;
import com.meldavex.rx.replay.aversion3.persistence.directives.jaxb.DirectivesPacketElement;
import com.meldavex.rx.replay.aversion3.persistence.directives.jaxb.DirectivesRootElement;

public class DirectivesTreeConverter {

    /**
     * Builds the model from a newly constructed root element, so an empty tree is made by the same
     * path as a loaded one.
     */
    public static DirectivesTree createEmptyModel() {
        DirectivesRootElement rootElement = new DirectivesRootElement();
        return new DirectivesTreeConverter().toModel(rootElement);
    }
    
    public static DirectivesPacketNode createPacketNode(DirectivesRootNode rootNode, int packetIndex) {
        // The node gets its parent reference, but it is not added to the root's child list; the
        // caller has to do that.
        final DirectivesPacketNode node = new DirectivesPacketNode(rootNode, new DirectivesDirectiveNodeList(), packetIndex);
        return (node);
    }

    public DirectivesTree toModel(DirectivesRootElement element) {
        DirectivesPacketNodeList children = new DirectivesPacketNodeList();
        DirectivesRootNode root = new DirectivesRootNode(children);
        DirectivesTree tree = new DirectivesTree(root);

        for (DirectivesPacketElement child : element.getPacketList()) {
            // The packet node is filled with all its directives before it is added to the root's
            // list below, so it is complete when it becomes visible to the tree.
            DirectivesPacketNode packetNode = createPacketNode(root, child.getPacketIndex());
            for (DirectivesDirectiveElement command : child.getDirectivesList()) {
                DirectivesDirectiveNode commandNode = new DirectivesDirectiveNode(packetNode, command.getCommand(), command.getCondition());
                packetNode.getChildren().add(commandNode);
            }
            children.add(packetNode);
        }
        return (tree);
    }

    public DirectivesRootElement fromModel(DirectivesTree model) {
        DirectivesRootElement rootElement = new DirectivesRootElement();
        for (DirectivesPacketNode packetNode : model.getRoot().getChildren()) {
            DirectivesPacketElement packetElement = new DirectivesPacketElement(packetNode.getPacketIndex());
            for (DirectivesDirectiveNode command : packetNode.getChildren()) {
                // The element constructor takes the condition first and the command second, the
                // reverse of the node constructor's order.
                DirectivesDirectiveElement commandElement = new DirectivesDirectiveElement(command.getCondition(), command.getCommand());
                packetElement.getDirectivesList().add(commandElement);
            }
            rootElement.getPacketList().add(packetElement);
        }
        return (rootElement);
    }
}
