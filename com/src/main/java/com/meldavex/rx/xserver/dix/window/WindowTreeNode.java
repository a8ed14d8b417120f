package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.dix.Window;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every WindowTreeNode equals every other and all hash to 0, so instances can't be told apart in
 * hash-based collections.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals=true,skipHashCode=true)
public final class WindowTreeNode implements IWindowTreeNode, Serializable
{
    /**
     * Common ancestor of two windows. Returns the nearest ancestor of winA (winA itself excluded) that is also an
     * ancestor of winB, or null if there is none.
     */
    @Nullable public static Window commonAncestor(final Window winA, final Window winB)
    {
        Window result = null;

        // for each ancestor of A check to see if it is also an ancestor of B
        for (Window aParent = winA.getParent(); aParent != null; aParent = aParent.getParent())
        {
            // isParentOf matches ancestors at any depth, not just the direct parent.
            if (aParent.isParentOf(winB))
            {
                result = aParent;
                break;
            }
        }
        return result;
    }

    /**
     * Only the window survives serialization; the tree links are transient and cleared in
     * readObject.
     */
    protected final Window window;

    @Nullable
    protected transient Window parent = null;

    @Nullable
    protected transient Window prevSib = null;

    @Nullable
    protected transient Window nextSib = null;

    /**
     * Children run first to last in stacking order: the first child is topmost and nextSib points
     * to the window below.
     */
    @Nullable
    protected transient Window firstChild = null;

    @Nullable
    protected transient Window lastChild = null;

    public WindowTreeNode(final Window win)
    {
        this.window = win;
        parent = null;
        prevSib = null;
        nextSib = null;
        firstChild = null;
        lastChild = null;
    }

    @Nullable
    public Window getFirstChild()
    {
        return firstChild;
    }

    public void setFirstChild(@Nullable final Window win)
    {
        firstChild = win;
    }

    @Nullable
    public Window getLastChild()
    {
        return lastChild;
    }

    public void setLastChild(@Nullable final Window win)
    {
        lastChild = win;
    }

    @Nullable
    public Window getNextSib()
    {
        return nextSib;
    }

    public void setNextSib(@Nullable final Window win)
    {
        nextSib = win;
    }

    @Nullable
    public Window getParent()
    {
        return parent;
    }

    public void setParent(@Nullable final Window win)
    {
        parent = win;
    }

    @Nullable
    public Window getPrevSib()
    {
        return prevSib;
    }

    public void setPrevSib(@Nullable final Window win)
    {
        prevSib = win;
    }

    @Override
    public String toString()
    {
        return "WindowTreeNode for " + window.toString();
    }

    public boolean isRoot()
    {
        return parent == null;
    }

    public boolean isOnlyChild()
    {
        // A root counts as an only child.
        return parent == null || (parent.getFirstChild() == window && parent.getLastChild() == window);
    }

    public boolean hasChildren()
    {
        return getFirstChild() != null;
    }

    /**
     * True when this window is a strict ancestor of win at any depth. A null win or win itself
     * gives false.
     */
    public boolean isParentOf(final Window win)
    {
        boolean result = false;

        if (win != null)
        {
            Window node = win.getParent();

            while (node != null)
            {
                if (node == window)
                {
                    result = true;
                    break;
                }
                node = node.getParent();
            }
        }
        return result;
    }

    /**
     * True when win is a strict ancestor of this window. Passing this window or null gives false.
     */
    public boolean isChildOf(final Window win)
    {
        boolean result = false;

        Window node = getParent();

        while (node != null)
        {
            if (node == win)
            {
                result = true;
                break;
            }
            node = node.getParent();
        }
        return result;
    }

    /**
     * Requires a parent. Only windows above this one are searched. If prevSib is null the search
     * is empty, so the topmost child has nothing above it.
     */
    public boolean isSiblingAboveMe(final Window sibling)
    {
        boolean result = false;

        assert parent != null;

        // the children of my parent have an order, that is, the order of siblings.  if we find the sibling before us
        // in that order, then we return true.  if we make it to the end, sibling wasn't in the list at all.
        for (Window win : parent.childrenSpecifiedToFirst(prevSib))
        {
            if (win == sibling)
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Assumes this node is detached: any old sibling links are overwritten, not unlinked.
     */
    public void addTopChild(final Window pParent)
    {
        parent = pParent;

        // I'm going to be first, so what's going to be next? Whatever the last first child was.
        nextSib = pParent.getFirstChild();
        // I'm first, so I have no previous sibling.
        prevSib = null;

        // now, if the parent I'm assigning as my parent already has a first child,
        // we need to set that child's previous sibling to myself.
        final Window child = parent.getFirstChild();
        if (child != null)
        {
            child.setPrevSib(window);
        }
        else
        {
            // I'm getting in line with the rest -- there were no first children,
            // so there are no last children.. so I'm also the last
            parent.setLastChild(window);
        }

        // and of course I'm now the first child.
        parent.setFirstChild(window);
    }

    /**
     * The sibling must already have a parent. This node is assumed detached.
     */
    public void addBelowSibling(final Window sibling)
    {
        // get the parent for myself, they are shared and equal.
        parent = sibling.getParent();

        // I need to "link in" my nextSib as the sibling's next sib.
        // so my next will be the sibling's next, and the sibling (assuming it's there,) needs to update his prevSib.
        nextSib = sibling.getNextSib();
        // The sibling's old next is read before sibling.setNextSib overwrites it.
        final Window nextSibling = sibling.getNextSib();
        if (nextSibling != null)
        {
            nextSibling.setPrevSib(window);
        }
        else
        {

            // if we don't have anyone after me, then I'm the last.
            assert parent != null;
            parent.setLastChild(window);
        }

        // the sibling is now followed by me.
        sibling.setNextSib(window);

        // now I know the sibling is my prev.
        prevSib = sibling;
    }

    /**
     * Move this window above the <code>newNextSibling</code> window in the order of siblings.
     *
     * @param newNextSibling The window that will follow this window in the order of the siblings, or null to move
     *                       this window to the bottom.
     * @return The topmost of this window and the window that followed it before the move.
     */
    public Window moveAbove(@Nullable final Window newNextSibling)
    {
        assert parent != null;

        // remember the window after me before the move, so the topmost of the two can be found afterwards.
        final Window oldNext = nextSib;
        // Already directly above the target: nothing moves. This also guarantees moveToBottom sees
        // a non-null nextSib.
        if (nextSib != newNextSibling)
        {
            if (newNextSibling == null)
            {
                moveToBottom();
            }
            else if (parent.getFirstChild() == newNextSibling)
            {
                moveToTop();
            }
            else
            {
                moveToMiddle(newNextSibling);
            }
        }

        // If this window was at the bottom, oldNext is null and this window is returned.
        return topmostOfMeAndSibling(oldNext);
    }

    /**
     * Detaches this window from its parent and siblings, but keeps its own children. On a root it
     * only clears the sibling links.
     */
    public void remove()
    {
        if (parent != null)
        {
            if (parent.getFirstChild() == window)
            {
                parent.setFirstChild(nextSib);
            }
            if (parent.getLastChild() == window)
            {
                parent.setLastChild(prevSib);
            }
            if (nextSib != null)
            {
                nextSib.setPrevSib(prevSib);
            }
            if (prevSib != null)
            {
                prevSib.setNextSib(nextSib);
            }
        }
        parent = null;
        this.prevSib = null;
        this.nextSib = null;
    }

    /**
     * Post-order: a child's subtree is crushed before the child itself. The iterator advances
     * before handing out a child, so changing that child's links in the loop body doesn't cut the
     * walk short.
     */
    public void crushTree()
    {
        // crush each child's subtree first, then the child itself; finally drop the child links.
        for (final Window child : childrenFirstToLast())
        {
            child.crushTree();
            child.crushWindow();
        }

        firstChild = null;
        lastChild = null;
    }

    /**
     * last is this window, so the walk never leaves this subtree.
     */
    @NotNull
    public WalkTree walkTree(final IVisitWindow func, final Object data)
    {
        return traverseTree(func, data, window);
    }

    /**
     * After this subtree, the walk climbs and continues until last's subtree is finished. If last
     * is never reached, it runs to the end of the whole tree.
     */
    @NotNull
    public WalkTree walkTree(final IVisitWindow func, final Object data, final Window last)
    {
        return traverseTree(func, data, last);
    }

    @NotNull
    public WalkTree walkTreeBackwards(final IVisitWindow func, final Object data)
    {
        return traverseTreeBackwards(func, data, window);
    }

    @NotNull
    public Iterable<Window> childrenLastToFirst()
    {
        return childrenLastToFirstSpecified(lastChild, null);
    }

    @NotNull
    public Iterable<Window> childrenSpecifiedToFirst(final Window last)
    {
        return childrenLastToFirstSpecified(last, null);
    }

    @NotNull
    public Iterable<Window> childrenLastToSpecified(final Window first)
    {
        return childrenLastToFirstSpecified(lastChild, first);
    }

    /**
     * Walks from last toward the first child and stops before first, which is not returned. If
     * last is not a child of this window the walk is empty. The start window is always returned
     * because only later windows are compared with first. Each iterator() call checks last again.
     */
    @NotNull
    public Iterable<Window> childrenLastToFirstSpecified(final Window last, @Nullable final Window first)
    {
        return new Iterable<Window>()
        {
            public Iterator<Window> iterator()
            {
                Window verifyLast = lastChild;
                while (verifyLast != null)
                {
                    if (verifyLast == last)
                    {
                        break;
                    }
                    verifyLast = verifyLast.getPrevSib();
                }

                final Window finalLast = verifyLast;

                return new Iterator<Window>()
                {
                    private Window child = finalLast;

                    public boolean hasNext()
                    {
                        return child != null;
                    }

                    public Window next()
                    {
                        final Window result = child;
                        child = child.getPrevSib();
                        if (child == first)
                        {
                            child = null;
                        }
                        return result;
                    }

                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    @NotNull
    public Iterable<Window> childrenFirstToLast()
    {
        return childrenFirstToLastSpecified(firstChild, null);
    }

    @NotNull
    public Iterable<Window> childrenFirstToSpecified(final Window last)
    {
        return childrenFirstToLastSpecified(firstChild, last);
    }

    @NotNull
    public Iterable<Window> childrenSpecifiedToLast(final Window first)
    {
        return childrenFirstToLastSpecified(first, null);
    }

    /**
     * Mirror of childrenLastToFirstSpecified: runs from first toward the last child, stops before
     * last, and is empty if first is not a child.
     */
    @NotNull
    public Iterable<Window> childrenFirstToLastSpecified(final Window first, @Nullable final Window last)
    {
        return new Iterable<Window>()
        {
            public Iterator<Window> iterator()
            {
                Window verifyFirst = firstChild;
                while (verifyFirst != null)
                {
                    if (verifyFirst == first)
                    {
                        break;
                    }
                    verifyFirst = verifyFirst.getNextSib();
                }

                final Window finalFirst = verifyFirst;

                return new Iterator<Window>()
                {
                    private Window child = finalFirst;

                    public boolean hasNext()
                    {
                        return child != null;
                    }

                    public Window next()
                    {
                        final Window result = child;
                        child = child.getNextSib();
                        if (child == last)
                        {
                            child = null;
                        }
                        return result;
                    }

                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Precondition: this window is not already the bottom one (nextSib is non-null).
     */
    protected void moveToBottom()
    {
        assert parent != null;
        assert nextSib != null;

        if (parent.getFirstChild() == window)
        {
            parent.setFirstChild(nextSib);
        }
        nextSib.setPrevSib(prevSib);
        if (prevSib != null)
        {
            prevSib.setNextSib(nextSib);
        }
        // This window wasn't last, so the unlink left the parent's last child unchanged.
        final Window parentLastChild = parent.getLastChild();
        assert parentLastChild != null;
        parentLastChild.setNextSib(window);
        // Read before setLastChild below, while it still names the old bottom window.
        prevSib = parent.getLastChild();
        nextSib = null;
        parent.setLastChild(window);
    }

    /**
     * The target must be a sibling that is not the first child, since a null prevSib here leaves
     * the parent's first child pointing elsewhere.
     */
    protected void moveToMiddle(final Window newNextSibling)
    {
        assert parent != null;
        if (parent.getFirstChild() == window)
        {
            parent.setFirstChild(nextSib);
        }
        if (parent.getLastChild() == window)
        {
            parent.setLastChild(prevSib);
        }
        if (nextSib != null)
        {
            nextSib.setPrevSib(prevSib);
        }
        if (prevSib != null)
        {
            prevSib.setNextSib(nextSib);
        }
        // The unlink above runs first, so the target's prevSib read below never points at this
        // window.
        nextSib = newNextSibling;
        prevSib = newNextSibling.getPrevSib();
        final Window newNextPrevSib = newNextSibling.getPrevSib();
        if (newNextPrevSib != null)
        {
            newNextPrevSib.setNextSib(window);
        }
        newNextSibling.setPrevSib(window);
    }

    /**
     * moveAbove only calls this when the first child is the target, so this window is not first
     * and the first child is left for the final set.
     */
    protected void moveToTop()
    {
        assert parent != null;

        if (parent.getLastChild() == window)
        {
            parent.setLastChild(prevSib);
        }
        if (nextSib != null)
        {
            nextSib.setPrevSib(prevSib);
        }
        if (prevSib != null)
        {
            prevSib.setNextSib(nextSib);
        }
        nextSib = parent.getFirstChild();
        prevSib = null;
        // The target still heads the list after the unlink.
        assert nextSib != null;
        nextSib.setPrevSib(window);

        parent.setFirstChild(window);
    }

    /**
     * Returns whichever of the two comes first, that is, the higher one. A null sibling just
     * returns this window.
     */
    protected Window topmostOfMeAndSibling(@Nullable final Window sibling)
    {
        assert parent != null;
        for (final Window win : parent.childrenFirstToLast())
        {
            if (win == window || win == sibling)
            {
                return win;
            }
        }
        // Reaching this point means this window is missing from its parent's child list.
        throw new IllegalStateException(
            "Window Tree: my parent's children list is broken -- I'm not in it; I am " + window + " and was looking for sibling " + sibling + Platform.LINE_SEPARATOR +
            getDebugContext(window));
    }

    private static String getDebugContext(Window win)
    {
        if (win == null)
        {
            return "window is null, no debug context possible";
        }

        final StringBuilder sb = new StringBuilder(8192);

        sb.append("Context for window ").append(win.getXID()).append(": parent chain back to root is ");
        Window node = win;
        while (node != null)
        {
            sb.append(node.getXID()).append(" -> ");
            node = node.getParent();
        }
        sb.append("null").append(Platform.LINE_SEPARATOR);
        node = win.getParent();
        if (node != null)
        {
            sb.append("children of window " + win.getXID() + "'s parent " + node.getXID() + " = ");
            for (final Window child : node.childrenFirstToLast())
            {
                sb.append(child.getXID()).append(", ");
            }
        }
        sb.append(Platform.LINE_SEPARATOR);
        return sb.toString();
    }

    /**
     * Depth-first pre-order, top to bottom. Only WalkChildren descends; any other result except
     * StopWalking skips the children. StopWalking is the only result passed back; otherwise
     * NoMatch is returned.
     */
    private WalkTree traverseTree(final IVisitWindow func, final Object data, final Window last)
    {
        /*
         * visit window and inferiors front to back, stopping after the subtree of last.
         */

        Window pChild = window;

        while (pChild != null)
        {
            final WalkTree result = func.visit(pChild, data);
            if (result == WalkTree.StopWalking)
            {
                return WalkTree.StopWalking;
            }
            else if (result == WalkTree.WalkChildren)
            {
                if (pChild.getFirstChild() != null)
                {
                    pChild = pChild.getFirstChild();
                    continue;
                }
            }

            // Climbs out of finished subtrees, but never past last, whose subtree ends the walk.
            while (pChild.getNextSib() == null && pChild != last)
            {
                pChild = pChild.getParent();
                if (pChild == null)
                {
                    return WalkTree.NoMatch;
                }
            }
            if (pChild == last)
            {
                return WalkTree.NoMatch;
            }
            pChild = pChild.getNextSib();
        }
        return WalkTree.NoMatch;
    }

    /**
     * Same walk using last children and previous siblings, so windows are visited bottom to top.
     */
    private WalkTree traverseTreeBackwards(final IVisitWindow func, final Object data, final Window last)
    {
        /*
         * visit window and inferiors back to front, stopping after the subtree of last.
         */

        Window pChild = window;

        while (pChild != null)
        {
            final WalkTree result = func.visit(pChild, data);
            if (result == WalkTree.StopWalking)
            {
                return WalkTree.StopWalking;
            }
            else if (result == WalkTree.WalkChildren)
            {
                if (pChild.getLastChild() != null)
                {
                    pChild = pChild.getLastChild();
                    continue;
                }
            }

            while (pChild.getPrevSib() == null && pChild != last)
            {
                pChild = pChild.getParent();
                if (pChild == null)
                {
                    return WalkTree.NoMatch;
                }
            }
            if (pChild == last)
            {
                return WalkTree.NoMatch;
            }
            pChild = pChild.getPrevSib();
        }
        return WalkTree.NoMatch;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The links are cleared, so a deserialized node starts detached and has to be linked back
        // into a tree.
        in.defaultReadObject();
        this.parent = null;
        this.prevSib = null;
        this.nextSib = null;
        this.firstChild = null;
        this.lastChild = null;
    }

    @Override
    public int hashCode()
    {
        return 0;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof WindowTreeNode;
    }
}
