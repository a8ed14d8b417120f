/*
 * Shows a titled header, made of a label and a combo box, that overlaps the top edge of a titled
 * border around a viewport. The viewport displays whichever component was registered for the
 * combo's current selection. Selection changes and model changes both run updateViewport, which
 * looks the selected item up in the components map, swaps the viewport view (animated when
 * enabled) and switches the pane's border between its compact and full forms. The border depends
 * on the header's preferred height, so it is rebuilt whenever the header resizes.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
public class ComboBoxDropPane2 extends AbstractDropPane {

    /**
     * Pixels used as the header's side padding and as the inner padding of the full border.
     */
    private static final int HEADER_GAP = 5;
    private final JLabel title;
    private final JComboBox combo;
    private final JPanel headerPanel;
    private final JPanel viewPanel;
    /**
     * Maps each combo value to the component shown when it is selected; a value with no entry
     * shows an empty viewport.
     */
    private final Map<Object, JComponent> components = new HashMap<Object, JComponent>();

    public ComboBoxDropPane2() {
        this("Title");
    }

    public ComboBoxDropPane2(String label) {
        title = new TitleLabel(label);
        combo = new JComboBox();
        headerPanel = new JPanel(new StackLayout(2, HEADER_GAP));
        headerPanel.setBorder(BorderFactory.createEmptyBorder(0, HEADER_GAP, 0, HEADER_GAP));

        headerPanel.add(title);
        headerPanel.add(combo);

        viewPanel = new JPanel(new BorderLayout());
        viewPanel.add(viewport, BorderLayout.CENTER);

        combo.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                updateViewport();
            }
        });
        // setModel swaps the source of the selection, so the view is refreshed for the new model's
        // selected item as well.
        combo.addPropertyChangeListener("model", new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                updateViewport();
            }
        });

        headerPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                // Border offsets come from half the header height, so a resized header needs a new
                // border; the compact form stays while no view is shown.
                setBorder(createViewPanelBorder(viewport.getView() == null));
            }
        });
        setBorder(createViewPanelBorder(viewport.getView() == null));

        setOpaque(false);
        setLayout(new DropComboLayout());
        add(viewPanel);
        add(headerPanel);

        // Inside a GUI builder, the pane gets placeholder content under the value "Selection".
        if (Beans.isDesignTime()) {
            addPane("Selection", new DesignTimeFiller(100, 40));
        }
    }

    /**
     * Stacks an empty top strip of half the header height, a titled border with no text, and inner
     * padding, so the titled line runs through the middle of the header drawn at y 0. In the full
     * form, a header 21 high gives a half of 10, and a titled top inset of 8 gives a gap of
     * max(20, 8) - 8 = 12, so content starts below the header. The minimal form keeps only left
     * padding.
     */
    protected Border createViewPanelBorder(boolean minimal) {
        final int halfHeaderHeight = headerPanel.getPreferredSize().height / 2;
        final Border titled = BorderFactory.createTitledBorder("");
        final int titledHeight = titled.getBorderInsets(this).top;
        final int lowerGap = Math.max(2 * halfHeaderHeight, titledHeight) - titledHeight;

        final Border outerEmpty = BorderFactory.createEmptyBorder(halfHeaderHeight, 0, 0, 0);
        final Border innerEmpty = minimal
                ? BorderFactory.createEmptyBorder(0, HEADER_GAP, 0, 0)
                : BorderFactory.createEmptyBorder(lowerGap, HEADER_GAP, HEADER_GAP, HEADER_GAP);
        return BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(outerEmpty, titled),
                innerEmpty);
    }

    public void setText(final String newValue) {
        final String oldValue = getText();
        title.setText(newValue);
        firePropertyChange("text", oldValue, newValue);
    }

    public String getText() {
        return title.getText();
    }

    public JComboBox getCombo() {
        return combo;
    }

    /**
     * Registering a pane does not change the shown view; it appears once the selection or model
     * changes to that value. An equal value replaces the earlier component.
     */
    public void addPane(final Object value, final JComponent comp) {
        components.put(value, comp);
    }

    /**
     * The header overlaps the view panel, so children must not be painted as if they never
     * overlap.
     */
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    private class DropComboLayout implements LayoutManager {

        public void removeLayoutComponent(final Component comp) {
        }

        public void addLayoutComponent(final String name, final Component comp) {
        }

        public void layoutContainer(final Container parent) {
            final Insets insets = parent.getInsets();
            final ComboBoxDropPane2 pane = (ComboBoxDropPane2) parent;
            final Dimension parentSize = parent.getSize();

            final Dimension headerPrefSize = pane.headerPanel.getPreferredSize();

            // The header sits at y 0 and at least 4 pixels from the left; its width is capped at
            // the pane width minus 5 and the right inset.
            pane.headerPanel.setBounds(
                    Math.max(insets.left - HEADER_GAP, 4), 0,
                    Math.min(headerPrefSize.width, parentSize.width - HEADER_GAP - insets.right),
                    headerPrefSize.height);

            // Fills the area inside the border insets, whose top already includes half the header
            // height.
            pane.viewPanel.setBounds(
                    insets.left, insets.top,
                    parentSize.width - insets.left - insets.right,
                    parentSize.height - insets.top - insets.bottom);

            // Index 0 is painted last, so the header draws over the view panel and the titled line
            // under it.
            setComponentZOrder(pane.headerPanel, 0);
            setComponentZOrder(pane.viewPanel, 1);

        }

        public Dimension minimumLayoutSize(final Container parent) {
            return preferredLayoutSize(parent);
        }

        public Dimension preferredLayoutSize(final Container parent) {
            final Insets insets = parent.getInsets();
            final ComboBoxDropPane2 pane = (ComboBoxDropPane2) parent;

            final Dimension viewPrefSize = pane.viewPanel.getPreferredSize();
            final Dimension headerPrefSize = pane.headerPanel.getPreferredSize();

            return new Dimension(
                    Math.max(viewPrefSize.width, headerPrefSize.width) + insets.left + insets.right,
                    Math.max(headerPrefSize.height, viewPrefSize.height + insets.top + insets.bottom));
        }
    }

    /**
     * Builds a new list of the title label and the combo on each call.
     */
    @NotNull
    public List<JComponent> getTipComponent() {
        final List<JComponent> result = new LinkedList<JComponent>();
        result.add(title);
        result.add(combo);
        return result;
    }

    private void updateViewport() {
        final Object value = combo.getSelectedItem();
        final Component component = components.get(value);

        Component oldView = viewport.getView();

        // An empty side counts as height 0; going from no view to a pane 40 high gives bigger =
        // true.
        final int newHeight = component == null ? 0 : component.getPreferredSize().height;
        final int oldHeight = oldView == null ? 0 : oldView.getPreferredSize().height;

        final boolean bigger = newHeight > oldHeight;

        // The border changes only between empty and non-empty states; swapping one pane for
        // another keeps the full border.
        if (oldView != null && component == null) {
            setBorder(createViewPanelBorder(true));
        } else if (oldView == null && component != null) {
            setBorder(createViewPanelBorder(false));
        }

        if (isAnimationEnabled()) {
            if (bigger) {
                expandUnderway = true;
                // The callback clears expandUnderway when the viewport runs it.
                viewport.setViewAnimate(component, new Runnable() {
                    public void run() {
                        expandUnderway = false;
                    }
                });
            } else {
                viewport.setViewAnimate(component, null);
            }

        } else {
            if (bigger) {
                expandUnderway = true;
            }
            viewport.setView(component);

        }
    }
}
