/*
 * List of packet nodes under the root, whose add and remove simply pass through to the inherited
 * list.
 */
package com.meldavex.rx.replay.aversion3.model.directives;

import com.meldavex.rx.bind.model.list.AbstractObservableArrayList;

public class DirectivesPacketNodeList extends AbstractObservableArrayList<DirectivesPacketNode> {

    @Override
    public boolean add(DirectivesPacketNode e) {
        return super.add(e);
    }

    @Override
    public boolean remove(DirectivesPacketNode e) {
        return super.remove(e);
    }
}
