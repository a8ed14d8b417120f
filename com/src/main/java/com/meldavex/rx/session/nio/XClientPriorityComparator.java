/*
 * Orders clients by their current priority, using the same priority comparison as
 * HandleKeyRunnablePriorityComparator; it holds no state, so one shared instance serves all
 * callers.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.executor.HandleKeyRunnablePriorityComparator;

import java.io.Serializable;
import java.util.Comparator;

public class XClientPriorityComparator implements Comparator<XClient>, Serializable
{
    public static final XClientPriorityComparator instance = new XClientPriorityComparator();

    private XClientPriorityComparator()
    {
    }

    @Override
    public int compare(final XClient o1, final XClient o2) {
        return HandleKeyRunnablePriorityComparator.comparePriorities(o1.getPriority(), o2.getPriority());
    }
}
