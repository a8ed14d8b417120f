/*
 * List of directive nodes for one packet, whose add and remove simply pass through to the
 * inherited list.
 */
package com.meldavex.rx.replay.aversion3.model.directives;

import com.meldavex.rx.bind.model.list.AbstractObservableArrayList;

public class DirectivesDirectiveNodeList extends AbstractObservableArrayList<DirectivesDirectiveNode> {

    @Override
    public boolean add(DirectivesDirectiveNode e) {
        return super.add(e);
    }

    @Override
    public boolean remove(DirectivesDirectiveNode e) {
        return super.remove(e);
    }
}
