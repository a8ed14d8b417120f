/*
 * Top-level window panel that holds child panels and paints them over its own window image. Every
 * containment and parent-link call is forwarded to one anonymous ContainerBase object, so the
 * panel and that helper share one list of children and one parent reference. Painting goes through
 * the inherited strategy first, and then this panel paints its children.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModel;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.awt.Graphics;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * JPanel used for top level windows
 */
public class HierarchyParentPanel extends WindowJPanel {

    /**
     * Holds this panel's children and its parent link. It is only reached through the forwarding
     * methods below.
     */
    private final IContainer containerImpl = new ContainerBase() {

        @Override
        protected void setChildParentToSelf(IParented child) {
            // Overridden so a child's parent is set to the outer panel, not to this helper object.
            child.ipSetParent(HierarchyParentPanel.this);
        }

        @Override
        public String toString() {
            return "HierarchyParentPanel.ContainerBase{xWindowID=" +
                    HierarchyParentPanel.this.getXID() + "}";
        }
    };

    public HierarchyParentPanel(XID xWindowID, IPanelModel surface,
                                IWindowPanelStrategy strategy) {
        super(xWindowID, surface, strategy);
    }

    @Override
    public void icAdd(IContainer child, int containerIndex) {
        containerImpl.icAdd(child, containerIndex);
    }

    @Override
    public void icRemove(IContainer child) {
        containerImpl.icRemove(child);
    }

    @Override
    public int icGetComponentZOrder(IContainer child) {
        return containerImpl.icGetComponentZOrder(child);
    }

    @Override
    public void icSetComponentZOrder(IContainer child, int containerIndex) {
        containerImpl.icSetComponentZOrder(child, containerIndex);
    }

    @Override
    public int icGetComponentCount() {
        return containerImpl.icGetComponentCount();
    }

    @Override
    public IContainer icGetComponent(int index) {
        return containerImpl.icGetComponent(index);
    }

    /**
     * The panel's own image comes from the strategy in paintComponent, so nothing is drawn here.
     */
    @Override
    public void icPaint(JPanel panel, Graphics g) {
        // Do Nothing
    }

    @Override
    public void icPaintChildren(JPanel panel, Graphics g) {
        containerImpl.icPaintChildren(panel, g);
    }

    @Override
    public IContainer ipGetParent() {
        return containerImpl.ipGetParent();
    }

    @Override
    public void ipSetParent(@Nullable IContainer pParent) {
        containerImpl.ipSetParent(pParent);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The inherited call runs strategy.onPaint for this panel, so children are painted
        // afterwards, over the window image.
        super.paintComponent(g);
        icPaintChildren(this, g);
    }

    @Override
    public String toString() {
        return "HierarchyParentPanel{xWindowID=" + getXID() + "}";
    }
}
