/*
 * Lets callers look up one node by UUID, get every node, or pick a node location for a session.
 */
package com.meldavex.rx.service.domain.node;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.location.NodeLocation;

import java.util.UUID;

public interface Nodes {

    Node getNode(UUID id);

    Node[] getNodes();

    NodeLocation getBestNodeForSession() throws RXException;

}
