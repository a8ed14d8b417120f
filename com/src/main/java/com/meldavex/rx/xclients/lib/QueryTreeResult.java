/*
 * Holds the root, parent and child window IDs from one tree query; the child list is copied into
 * an array at construction, and getChildren returns that same array.
 */
package com.meldavex.rx.xclients.lib;

import java.util.List;

public class QueryTreeResult {
    private final int rootID;
    private final int parentID;
    private final Integer[] children;

    public QueryTreeResult(int aRootID, int aParentID, List<Integer> aChildrenIDList) {
        rootID   = aRootID;
        parentID = aParentID;
        children = aChildrenIDList.toArray(new Integer[aChildrenIDList.size()]);
    }

    public int getRootID() {
        return rootID;
    }

    public int getParentID() {
        return parentID;
    }

    public Integer[] getChildren() {
        return children;
    }
}
