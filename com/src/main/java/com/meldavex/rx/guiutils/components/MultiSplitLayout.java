/*
 * Keeps a map from leaf names to added components and a model tree of nodes. layoutContainer fits
 * the model into the container's inner area, and layoutNode records bounds on every node before
 * placing leaf components and recursing into splits through layoutSplit. Those recorded bounds are
 * read back on the next layout when dividers are not floating, and by dividerAt for hit tests.
 * preferredLayoutSize sums preferred sizes along each split and takes their maximum across it.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Lays out components in nested rows and columns ("splits") separated by dividers, following a tree model of
 * {@link Split}, {@link Leaf} and {@link Divider} nodes. A component is added with the name of the leaf that holds
 * it.
 * <p/>
 * While dividers are floating, each node gets its preferred size and the space left over (or missing) is shared
 * among the nodes of a split by their weights; with no weights the last node takes it all. Once a divider has been
 * dragged (see {@link MultiSplitPane}), dividers stop floating: the nodes keep their sizes and only a change of the
 * container's size is shared by weight.
 */
public class MultiSplitLayout implements LayoutManager
{
    /** Thickness of a divider, in pixels. */
    private static final int DIVIDER_SIZE = 5;

    /**
     * Adding a second component under a name already in use replaces the mapping, so only the
     * latest one is laid out.
     */
    private final Map<String, Component> childMap = new HashMap<String, Component>();
    /**
     * An empty split by default, so a fresh layout places nothing.
     */
    private Node model = new Split();
    private boolean floatingDividers = true;

    /**
     * A node of the layout model.
     */
    public abstract static class Node
    {
        @Nullable
        private Split parent;
        /**
         * Copied on get and set, so callers never hold the node's own rectangle.
         */
        private final Rectangle bounds = new Rectangle();
        private double weight = 0.0;

        @Nullable
        public Split getParent()
        {
            return parent;
        }

        public Rectangle getBounds()
        {
            return new Rectangle(bounds);
        }

        public void setBounds(Rectangle bounds)
        {
            this.bounds.setBounds(bounds);
        }

        /**
         * @return the share (0 to 1) of the extra space of its split that this node gets
         */
        public double getWeight()
        {
            return weight;
        }

        public void setWeight(double weight)
        {
            // E.g. 1.5 or -0.1 throws, and the weight keeps its old value.
            if (weight < 0.0 || weight > 1.0)
                throw new IllegalArgumentException("weight must be between 0 and 1: " + weight);
            this.weight = weight;
        }
    }

    /**
     * A row (or a column) of nodes, which are normally separated by dividers.
     */
    public static class Split extends Node
    {
        private List<Node> children = Collections.emptyList();
        private boolean rowLayout = true;

        /**
         * @return true if the children are laid out left to right, false if top to bottom
         */
        public boolean isRowLayout()
        {
            return rowLayout;
        }

        public void setRowLayout(boolean rowLayout)
        {
            this.rowLayout = rowLayout;
        }

        public List<Node> getChildren()
        {
            // A copy: changing the returned list does not change the split; setChildren does.
            return new ArrayList<Node>(children);
        }

        public void setChildren(List<Node> children)
        {
            // Old children are released before new ones are adopted, so a node in both lists ends
            // with this split as its parent.
            for (Node child : this.children)
                child.parent = null;
            this.children = new ArrayList<Node>(children);
            for (Node child : this.children)
                child.parent = this;
        }
    }

    /**
     * The place of the component added under the leaf's name.
     */
    public static class Leaf extends Node
    {
        private final String name;

        public Leaf(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    /**
     * The gap between two nodes of a split, which can be dragged to resize them while it is draggable.
     */
    public static class Divider extends Node
    {
        private boolean draggable = true;

        public boolean isDraggable()
        {
            return draggable;
        }

        public void setDraggable(boolean draggable)
        {
            this.draggable = draggable;
        }
    }

    public Node getModel()
    {
        return model;
    }

    public void setModel(Node model)
    {
        this.model = model;
    }

    public boolean getFloatingDividers()
    {
        return floatingDividers;
    }

    public void setFloatingDividers(boolean floatingDividers)
    {
        this.floatingDividers = floatingDividers;
    }

    public int getDividerSize()
    {
        return DIVIDER_SIZE;
    }

    @Override
    public void addLayoutComponent(String name, Component comp)
    {
        childMap.put(name, comp);
    }

    @Override
    public void removeLayoutComponent(Component comp)
    {
        // Removes one entry holding this component; if it was added under two names, the other
        // entry remains.
        childMap.values().remove(comp);
    }

    /**
     * @param node a node of the model
     * @return the component added under the name of the leaf, or null
     */
    @Nullable
    protected Component childForNode(Node node)
    {
        // Only leaves map to components; a split, a divider or a leaf whose name was never added
        // gives null.
        return node instanceof Leaf ? childMap.get(((Leaf) node).getName()) : null;
    }

    /**
     * @param node a leaf of the model
     * @return the preferred size of its component, or an empty size when it has no visible component
     */
    protected Dimension preferredComponentSize(Node node)
    {
        Component child = childForNode(node);
        // A missing or hidden component counts as 0 x 0, so while dividers float its leaf takes no
        // space before the extra is shared.
        return child != null && child.isVisible() ? child.getPreferredSize() : new Dimension(0, 0);
    }

    private Dimension preferredNodeSize(Node node)
    {
        if (node instanceof Leaf)
            return preferredComponentSize(node);
        if (node instanceof Divider)
            return new Dimension(DIVIDER_SIZE, DIVIDER_SIZE);

        Split split = (Split) node;
        int major = 0;
        int minor = 0;
        for (Node child : split.getChildren())
        {
            Dimension size = preferredNodeSize(child);
            // Sizes add up along the split's axis and take the maximum across it; e.g. a row of a
            // 100x20 leaf, a divider and a 50x40 leaf gives 155x40.
            major += split.isRowLayout() ? size.width : size.height;
            minor = Math.max(minor, split.isRowLayout() ? size.height : size.width);
        }
        return split.isRowLayout() ? new Dimension(major, minor) : new Dimension(minor, major);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension size = preferredNodeSize(model);
        Insets insets = parent.getInsets();
        return new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent)
    {
        Insets insets = parent.getInsets();
        // Only the insets: component minimum sizes are not consulted, so the container may be
        // shrunk to nothing.
        return new Dimension(insets.left + insets.right, insets.top + insets.bottom);
    }

    @Override
    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        Rectangle bounds = new Rectangle(insets.left, insets.top,
                                         parent.getWidth() - insets.left - insets.right,
                                         parent.getHeight() - insets.top - insets.bottom);
        layoutNode(model, bounds);
    }

    private void layoutNode(Node node, Rectangle bounds)
    {
        // Every node, dividers included, records its bounds here; drags and dividerAt rely on
        // them.
        node.setBounds(bounds);
        if (node instanceof Leaf)
        {
            Component child = childForNode(node);
            if (child != null)
                child.setBounds(bounds);
        }
        else if (node instanceof Split)
        {
            layoutSplit((Split) node, bounds);
        }
    }

    private void layoutSplit(Split split, Rectangle bounds)
    {
        List<Node> children = split.getChildren();
        boolean row = split.isRowLayout();
        // The space to fill along the split's axis; each child gets the whole of the other
        // dimension.
        int available = row ? bounds.width : bounds.height;

        // Dividers keep their thickness; the other nodes start at their preferred size while floating, else at the
        // size they were last given.
        int[] sizes = new int[children.size()];
        int used = 0;
        // Summed over the non-divider children so each weight is taken as a share of the total;
        // e.g. two nodes of weight 0.2 each get half the extra.
        double totalWeight = 0.0;
        int lastFlexible = -1;
        for (int i = 0; i < children.size(); i++)
        {
            Node child = children.get(i);
            if (child instanceof Divider)
            {
                sizes[i] = DIVIDER_SIZE;
            }
            else
            {
                Rectangle old = child.getBounds();
                int oldSize = row ? old.width : old.height;
                Dimension preferred = preferredNodeSize(child);
                // When not floating, a node with no recorded size yet (0 or less) still starts at
                // its preferred size.
                sizes[i] = floatingDividers || oldSize <= 0 ? (row ? preferred.width : preferred.height) : oldSize;
                totalWeight += child.getWeight();
                // Dividers never count as flexible: they carry no weight and never receive the
                // leftover space.
                lastFlexible = i;
            }
            used += sizes[i];
        }

        // Share the extra (or missing) space by weight; with no weights the last node takes it.
        int extra = available - used;
        // Nothing to do when the sizes fit exactly or the split holds only dividers.
        if (lastFlexible >= 0 && extra != 0)
        {
            int shared = 0;
            for (int i = 0; i < children.size() && totalWeight > 0.0; i++)
            {
                Node child = children.get(i);
                if (!(child instanceof Divider) && child.getWeight() > 0.0)
                {
                    // E.g. an extra of 100 with weights 0.25 and 0.75 gives 25 and 75; an extra of
                    // 5 with weights 0.5 and 0.5 rounds each 2.5 to 3, sharing 6.
                    int delta = (int) Math.round(extra * child.getWeight() / totalWeight);
                    sizes[i] += delta;
                    shared += delta;
                }
            }
            // The rounding leftover (-1 in the example above), or all of the extra when no node
            // has weight.
            int rest = extra - shared;
            int target = lastFlexible;
            if (totalWeight > 0.0)
            {
                // The leftover goes to the last weighted node, or else to the last non-divider
                // node.
                for (int i = children.size() - 1; i >= 0; i--)
                {
                    if (!(children.get(i) instanceof Divider) && children.get(i).getWeight() > 0.0)
                    {
                        target = i;
                        break;
                    }
                }
            }
            // A negative rest can push the target below zero, which the pass below resolves.
            sizes[target] += rest;
            // A node cannot shrink below nothing; what it cannot give is taken from the nodes before it.
            for (int i = children.size() - 1; i >= 0; i--)
            {
                if (sizes[i] < 0 && !(children.get(i) instanceof Divider))
                {
                    // E.g. a leaf at 30, a divider and a leaf at -10 become 20, 5 and 0; dividers
                    // keep their size, and any deficit the earlier nodes cannot cover is left
                    // over.
                    int deficit = -sizes[i];
                    sizes[i] = 0;
                    for (int j = i - 1; j >= 0 && deficit > 0; j--)
                    {
                        if (children.get(j) instanceof Divider)
                            continue;
                        int take = Math.min(deficit, sizes[j]);
                        sizes[j] -= take;
                        deficit -= take;
                    }
                }
            }
        }

        // Children are placed end to end along the axis from the split's start, each getting the
        // full size across it.
        int position = row ? bounds.x : bounds.y;
        for (int i = 0; i < children.size(); i++)
        {
            Rectangle childBounds = row ? new Rectangle(position, bounds.y, sizes[i], bounds.height)
                                        : new Rectangle(bounds.x, position, bounds.width, sizes[i]);
            // Recurses so nested splits lay out their own children within these bounds.
            layoutNode(children.get(i), childBounds);
            position += sizes[i];
        }
    }

    /**
     * @param x horizontal position in the container
     * @param y vertical position in the container
     * @return the divider at that point, or null
     */
    @Nullable
    public Divider dividerAt(int x, int y)
    {
        return dividerAt(model, x, y);
    }

    @Nullable
    private static Divider dividerAt(Node node, int x, int y)
    {
        // Tests against the bounds recorded at the last layout; the search is depth-first and the
        // first match in child order wins.
        if (node instanceof Divider)
            return node.getBounds().contains(x, y) ? (Divider) node : null;
        if (node instanceof Split)
        {
            for (Node child : ((Split) node).getChildren())
            {
                Divider divider = dividerAt(child, x, y);
                if (divider != null)
                    return divider;
            }
        }
        return null;
    }
}
