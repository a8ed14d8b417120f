package com.meldavex.rx.xserver.ddx.mi.expose.validatetree;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

public class ChildInfoForNestedLevel extends ChildInfoBase {

    /**
     * Constructor
     *
     * @param startingArea the border clip area available to all the children within the scope considered.
     *                      This is only given when called is iterating over a nested level in the tree, below the
     *                      first-affected level, in which case all its children are considered
     */
    public ChildInfoForNestedLevel(Window parent, Window topChildAffected, Region startingArea) {
        // totalArea starts as the parent's area before any child is removed from it.
        super(parent, topChildAffected);

        totalArea.copy(startingArea);
    }

}
