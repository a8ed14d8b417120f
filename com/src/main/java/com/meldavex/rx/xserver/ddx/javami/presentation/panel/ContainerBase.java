package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * An IContainer implementation managing a list of child IContainers.
 */
public abstract class ContainerBase implements IContainer {

    /**
     * This is null until the container is added somewhere, and set back to null on removal.
     */
    @Nullable
    private IContainer parent = null;
    private final List<IContainer> children = new ArrayList<IContainer>();

    /**
     * Sets the parent reference in the child to the appropriate 'this'. Allows for the parent chain to go through
     * transparent intermediate layers.
     * @param child the Child to set.
     */
    protected abstract void setChildParentToSelf(IParented child);

    /**
     * Adds the specified child to this container.
     * <p>
     * The child is inserted at the given index if it is within range, otherwise it is appended to the end.
     * </p>
     * @param     child   the child to be added
     * @param     containerIndex the position to insert the child at
     */
    @Override
    public void icAdd(IContainer child, int containerIndex) {
        // The parent is set before insertion, so a subclass can redirect it to an outer object.
        setChildParentToSelf(child);
        // An index that is negative, or not less than the current size, appends. For 3 children,
        // index 3 or -1 both append.
        if(containerIndex >= 0 && containerIndex < children.size()) {
            children.add(containerIndex, child);
        } else {
            children.add(child);
        }
    }

    /**
     * Removes the specified child from this container and clears its parent.
     *
     * @param child the child to be removed
     */
    @Override
    public void icRemove(IContainer child) {
        // The parent is cleared even when the child was not in the list.
        children.remove(child);
        child.ipSetParent(null);
    }

    /**
     * Returns the z order index of the child inside the container.
     * Children are painted in index order.
     *
     * @param   child  the child being queried
     * @return  the z order index of the child; otherwise
     *           -1 if the child does not belong to the container
     */
    @Override
    public int icGetComponentZOrder(IContainer child) {
        return children.indexOf(child);
    }

    /**
     * Moves the specified child to the specified z order index in
     * the container by removing it and adding it again at that index.
     *
     * @param     child  the child to be moved
     * @param     containerIndex the position in the container's list to
     *            insert the child
     */
    @Override
    public void icSetComponentZOrder(IContainer child, int containerIndex) {
        // The index applies to the list after removal. For [A,B,C], moving A to 2 gives [B,C] and
        // then appends, giving [B,C,A].
        icRemove(child);
        icAdd(child, containerIndex);
    }

    /**
     * Gets the number of components in this panel.
     * @return the number of components in this panel.
     */
    @Override
    public int icGetComponentCount() {
        return children.size();
    }

    /**
     * Gets the component at the specified index in this panel.
     * @param     n   the index of the component to get.
     * @return    the component with the specified index.
     */
    @Override
    public IContainer icGetComponent(int n) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException from the list.
        return children.get(n);
    }

    /**
     * Tells all the children to paint now.
     */
    @Override
    public void icPaintChildren(final JPanel panel, Graphics g) {
        // Later children paint over earlier ones, so a higher index is nearer the front.
        for (IContainer child : children) {
            child.icPaint(panel, g);
        }
    }

    /**
     * The container itself draws nothing; subclasses override this.
     */
    @Override
    public void icPaint(final JPanel panel, Graphics g) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public IContainer ipGetParent() {
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void ipSetParent(IContainer pParent) {
        parent = pParent;
    }
}
