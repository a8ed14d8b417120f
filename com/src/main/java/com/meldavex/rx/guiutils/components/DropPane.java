/*
 * Collapsible pane whose header is a toggle check box with expand and collapse icons, drawn over
 * the top edge of a titled border around a viewport holding one component. The viewport's
 * visibility drives the view panel's visibility, and DropPaneLayout sizes the pane to the header
 * alone while that panel is hidden. The view panel is indented by half the toggle icon's width so
 * the border's left line runs under the icon's center. Its border is rebuilt whenever the header
 * resizes, because its offsets come from the header height.
 */
package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.guiutils.IconManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.Nullable;

public class DropPane extends ToggledDropPane {

    /**
     * Padding in pixels inside the border on the left, right and bottom, and the space kept free
     * at the pane's right edge for the header.
     */
    private static final int HEADER_GAP = 5;

    private final JPanel headerPanel;
    private final JPanel viewPanel;

    public DropPane(final String label, @Nullable Component comp) {
        // The control button is built in the plus/minus style and starts selected.
        super(createControlButton(label, false));
        headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(controlButton, BorderLayout.CENTER);

        viewPanel = new JPanel(new BorderLayout());
        viewPanel.setBorder(createDefaultBorder());
        viewPanel.add(viewport, BorderLayout.CENTER);

        // Hiding the viewport hides the view panel, which preferredLayoutSize then counts as 0 by
        // 0.
        viewport.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(final ComponentEvent e) {
                viewPanel.setVisible(true);
            }

            @Override
            public void componentHidden(final ComponentEvent e) {
                viewPanel.setVisible(false);
            }
        });

        // The border's top offsets come from the header height, so they are rebuilt when the
        // header resizes.
        headerPanel.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(final ComponentEvent e) {
                viewPanel.setBorder(createDefaultBorder());
            }
        });

        setLayout(new DropPaneLayout());
        add(viewPanel);
        add(headerPanel);

        // A null component gets a 100 by 40 placeholder so the pane still has content.
        if (comp != null) {
            viewport.setView(comp);
        } else {
            viewport.setView(new DesignTimeFiller(100, 40));
        }
    }

    public boolean isOptimizedDrawingEnabled() {
        // The header panel overlaps the view panel, so children
        // must not be painted as if they were non-overlapping.
        return false;
    }

    /**
     * Builds the view panel's border: an empty top strip of half the header height, a titled
     * border with no text whose line runs through the header's middle, and inner padding. The top
     * padding starts content just below the header: a header 24 high gives a half of 12, and a
     * titled top inset of 8 gives max(13, 8) - 8 = 5; an inset of 13 or more gives 0.
     */
    protected Border createDefaultBorder() {
        final int halfHeaderHeight = headerPanel.getPreferredSize().height / 2;
        final Border titled = BorderFactory.createTitledBorder("");
        final int titledHeight = titled.getBorderInsets(this).top;
        final int lowerGap = Math.max(halfHeaderHeight + 1, titledHeight) - titledHeight;

        final Border outerEmpty = BorderFactory.createEmptyBorder(halfHeaderHeight, 0, 0, 0);
        final Border innerEmpty = BorderFactory.createEmptyBorder(lowerGap, HEADER_GAP, HEADER_GAP, HEADER_GAP);
        return BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(outerEmpty, titled),
                innerEmpty);
    }

    /**
     * The left border inset is zeroed so the icon starts at the header's left edge, which keeps
     * the layout's indent equal to half the icon width; top, bottom and right insets are kept. The
     * item listener is attached before setSelected(true), so that call already switches the
     * pressed icon to the collapse image.
     */
    private static JToggleButton createControlButton(final String text, final boolean chevronStyle) {
        final IconManager im = new IconManager("/com/meldavex/rx/guiutils/components/resources");

        final JToggleButton button = chevronStyle ? createChevronButton(im) : createPlusMinusButton(im);

        final Insets in = button.getInsets();
        button.setBorder(BorderFactory.createEmptyBorder(in.top, 0, in.bottom, in.right));

        button.setText(text);
        button.setSelected(true);

        return button;
    }

    /**
     * The pressed icon follows the current state, so pressing shows the resting image rather than
     * the opposite one.
     */
    private static JToggleButton createPlusMinusButton(final IconManager im) {
        final JToggleButton ctrlButton = new TitleCheckBox();
        ctrlButton.setIcon(im.getImageIcon("expand.png"));
        ctrlButton.setRolloverIcon(im.getImageIcon("expand.png"));
        ctrlButton.setSelectedIcon(im.getImageIcon("collapse.png"));
        ctrlButton.setRolloverSelectedIcon(im.getImageIcon("collapse.png"));
        ctrlButton.setPressedIcon(im.getImageIcon("expand.png"));
        ctrlButton.setContentAreaFilled(false);

        ctrlButton.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                if (ctrlButton.isSelected()) {
                    ctrlButton.setPressedIcon(im.getImageIcon("collapse.png"));
                } else {
                    ctrlButton.setPressedIcon(im.getImageIcon("expand.png"));
                }
            }
        });
        return ctrlButton;
    }

    private static JToggleButton createChevronButton(final IconManager im) {
        final JToggleButton ctrlButton = new TitleCheckBox();
        ctrlButton.setIcon(im.getImageIcon("sizer_down.png"));
        ctrlButton.setRolloverIcon(im.getImageIcon("sizer_down_roll.png"));
        ctrlButton.setSelectedIcon(im.getImageIcon("sizer_up.png"));
        ctrlButton.setRolloverSelectedIcon(im.getImageIcon("sizer_up_roll.png"));
        ctrlButton.setPressedIcon(im.getImageIcon("sizer_down.png"));
        ctrlButton.setRolloverEnabled(true);
        ctrlButton.setContentAreaFilled(false);

        ctrlButton.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                if (ctrlButton.isSelected()) {
                    ctrlButton.setPressedIcon(im.getImageIcon("sizer_up.png"));
                } else {
                    ctrlButton.setPressedIcon(im.getImageIcon("sizer_down.png"));
                }
            }
        });
        return ctrlButton;
    }

    /**
     * Takes the title color and font of titled borders unless code set its own; runs at
     * construction and on each look-and-feel change.
     */
    private static class TitleCheckBox extends JCheckBox {

        @Override
        public void updateUI() {
            super.updateUI();

            Color color = getForeground();
            if (color == null || color instanceof UIResource) {
                setForeground(UIManager.getColor("TitledBorder.titleColor"));
            }

            Font font = getFont();
            if (font == null || font instanceof UIResource) {
                setFont(UIManager.getFont("TitledBorder.font"));
            }
        }

    }

    private class DropPaneLayout implements LayoutManager {

        public void removeLayoutComponent(final Component comp) {
        }

        public void addLayoutComponent(final String name, final Component comp) {
        }

        public void layoutContainer(final Container parent) {

            final DropPane pane = (DropPane) parent;

            final Insets insets = parent.getInsets();
            final Dimension parentSize = parent.getSize();

            final Dimension headerPrefSize = pane.headerPanel.getPreferredSize();

            // A left inset of 0 and a 16-pixel icon give an indent of 8, so the view panel starts
            // at the icon's center.
            final int viewPanelIndent = calcViewPanelIndent(pane.controlButton);

            pane.viewPanel.setBounds(
                    insets.left + viewPanelIndent, insets.top,
                    parentSize.width - insets.left - insets.right - viewPanelIndent,
                    parentSize.height - insets.top - insets.bottom);

            // The header stays at the top-left corner, its width capped at the pane width minus
            // the gap and the right inset.
            pane.headerPanel.setBounds(0, 0,
                    Math.min(headerPrefSize.width, parentSize.width - HEADER_GAP - insets.right),
                    headerPrefSize.height);

            // Index 0 is painted last, so the header draws over the border line beneath it.
            setComponentZOrder(pane.headerPanel, 0);
            setComponentZOrder(pane.viewPanel, 1);
        }

        public Dimension minimumLayoutSize(final Container parent) {
            return preferredLayoutSize(parent);
        }

        public Dimension preferredLayoutSize(final Container parent) {
            final Insets insets = parent.getInsets();
            final DropPane pane = (DropPane) parent;

            // A hidden view panel adds no size, leaving only the header height plus insets while
            // collapsed.
            final Dimension viewPrefSize = pane.viewPanel.isVisible()
                    ? pane.viewPanel.getPreferredSize()
                    : new Dimension(0, 0);
            final Dimension headerPrefSize = pane.headerPanel.getPreferredSize();

            final int viewPanelIndent = calcViewPanelIndent(pane.controlButton);

            return new Dimension(
                    Math.max(viewPrefSize.width, headerPrefSize.width) + insets.left + insets.right + viewPanelIndent,
                    Math.max(viewPrefSize.height, headerPrefSize.height) + insets.top + insets.bottom);
        }

        /**
         * Needs a button with a non-null icon; both button builders set one.
         */
        private int calcViewPanelIndent(final AbstractButton button) {
            return button.getInsets().left + button.getIcon().getIconWidth() / 2;
        }
    }
}
