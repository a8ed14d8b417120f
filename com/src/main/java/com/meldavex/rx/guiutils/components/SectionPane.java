package com.meldavex.rx.guiutils.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * SectionPane is a container which manages a set of SectionBar components.  Add SectionBars
 * to the SectionPane to have it manage a stacked layout where the SectionBars can be expanded
 * or collapsed.
 *
 * SectionPane can tell whether or not it is <em>in exclusive expansion mode</em>.  See the
 * documentation for <em>isExclusiveExpansion()</em> for more information.
 *
 * @see #isExclusiveExpansion()
 * @see #setExclusiveExpansion(boolean)
 */
public class SectionPane extends JPanel {
    private boolean exclusiveExpansion;
    @Nullable
    private final PropertyChangeListener expansionListener;

    /**
     * Create a new SectionPane.
     */
    public SectionPane() {
        // The layout stacks every visible child at full width and its preferred height, in child
        // order.
        super(new SectionPaneLayout());

        // The default isn't opaque, and the default color is grey.
        // Fix it.
        setBackground(Color.WHITE);

        // This listener is only registered for "expanded" on SectionBars, so the cast holds. Only
        // a change to true acts; collapsing a bar never affects the others.
        expansionListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                final SectionBar sectionBar = (SectionBar)evt.getSource();
                if (exclusiveExpansion  &&
                    // The only property we've registered for is expanded, the new value should be a Boolean.
                    evt.getNewValue() != null  &&
                    (Boolean)evt.getNewValue()) {
                    collapseAllBut(sectionBar);
                }
            }
        };

        // this is a big hammer, it will override the JScrollPane's scrolling key strokes.
        final InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Up and down move keyboard focus between components inside the pane instead of scrolling.
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        inputMap.put(key, "downArrow");
        key = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
        inputMap.put(key, "upArrow");

        final ActionMap am = getActionMap();
        am.put("downArrow", new AbstractAction() {
            public void actionPerformed(final ActionEvent actionEvent) {
                nextSelection();
            }
        });
        am.put("upArrow", new AbstractAction() {
            public void actionPerformed(final ActionEvent actionEvent) {
                previousSelection();
            }
        });
    }

    // TODO: this needs to be fixed to work the same way as JScrollPane where the scrolling keys always work
    // we may need to use focus cycle roots to pull this off.
    protected void nextSelection() {
        // only do this if there is a focus owner inside our bounds
        final KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        final Component owner = fm.getFocusOwner();
        final Container root = fm.getCurrentFocusCycleRoot();
        final FocusTraversalPolicy policy = root.getFocusTraversalPolicy();
        // Ask the policy where focus would go next, and move only if that target is inside this
        // pane, so the arrow keys never move focus out of it.
        final Component nextComponent = policy.getComponentAfter(root, owner);
        if (SwingUtilities.isDescendingFrom(nextComponent, this)) {
            fm.focusNextComponent();
        }
    }

    protected void previousSelection() {
        final KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        final Component owner = fm.getFocusOwner();
        final Container root = fm.getCurrentFocusCycleRoot();
        final FocusTraversalPolicy policy = root.getFocusTraversalPolicy();
        // Same rule as nextSelection(): focus moves backward only while it stays inside this pane.
        final Component prevComponent = policy.getComponentBefore(root, owner);
        if (SwingUtilities.isDescendingFrom(prevComponent, this)) {
            fm.focusPreviousComponent();
        }
    }

    /**
     * Return <code>true</code> if the SectionPane is in exclusive expansion mode where only one section
     * can be expanded at a time.  <code>false</code> if more than one section can be expanded at a time.
     *
     * @return <code>true</code> if the SectionPane is in exclusive expansion mode.
     */
    public boolean isExclusiveExpansion() {
        return exclusiveExpansion;
    }

    /**
     * Sets the exclusive expansion mode of the SectionPane.  When <code>true</code> only one section can
     * be expanded at a time.  When <code>false</code> more than one section can be expanded at a time.
     *
     * @param shouldBeExclusiveExpansion   True if the SectionPane should be set in exclusive expansion mode.
     */
    public void setExclusiveExpansion(final boolean shouldBeExclusiveExpansion) {
        if (exclusiveExpansion != shouldBeExclusiveExpansion) {
            // Keep the old value for the property change event.
            final boolean temp = exclusiveExpansion;
            exclusiveExpansion = shouldBeExclusiveExpansion;

            firePropertyChange("exclusiveExpansion", temp, this.exclusiveExpansion);
            // Turning exclusive mode on keeps the first expanded bar by index. Its
            // collapseAllBut() collapses every later bar, so their isExpanded() checks then fail.
            if (exclusiveExpansion) {
                final Component[] comps = getComponents();
                for (Component component : comps) {
                    final SectionBar item = (SectionBar)component;
                    if (item.isExpanded()) {
                        collapseAllBut(item);
                    }
                }
            }
        }
    }

    /**
     * Add a SectionBar to the SectionPane.
     *
     * @param comp   The SectionBar to be added.
     * @param index   The position in the SectionPane where you want the SectionBar added.
     *
     * @return The Component added.
     */
    public Component add(final Component comp, final int index) {
        // Every child must be a SectionBar, which the casts in this class rely on. The pane's
        // background is copied only when the bar is added; the listener registered here is removed
        // again in remove(int).
        if (comp instanceof SectionBar) {
            final SectionBar section = (SectionBar)comp;
            section.setBackground(getBackground());
            section.addPropertyChangeListener("expanded", expansionListener);
            return super.add(comp, index);
        }
        throw new IllegalArgumentException("only SectionBar components can be added");
    }

    /**
     * Add a SectionBar to the SectionPane.  The SectionBar is added at the end of the existing SectionBars.
     *
     * @param comp   The SectionBar to be added.
     *
     * @return The Component added.
     */
    public Component add(final Component comp) {
        // Append through add(Component, int) so the type check and listener registration apply.
        return add(comp, getComponentCount());
    }

    /**
     * Unsupported.
     *
     * @param name The name of the component.
     * @param comp The component.
     *
     * @return The component.
     *
     * @throws UnsupportedOperationException Always throws.
     */
    public Component add(final String name, final Component comp) {
        // The other add and remove overloads throw, so children only enter and leave through
        // add(Component, int) and remove(int).
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported.
     *
     * @param comp The component to be added.
     * @param constraints The constraints describing how the component is to be added to the container.
     *
     * @throws UnsupportedOperationException Always throws.
     */
    public void add(final Component comp, final Object constraints) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported.
     *
     * @param comp The component to be added.
     * @param constraints The constraints describing how the component is to be added to the container.
     * @param index The index of the component to be added to the container.
     *
     * @throws UnsupportedOperationException Always throws.
     */
    public void add(final Component comp, final Object constraints, final int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * Remove the specified SectionBar from the SectionPane.
     *
     * @param index   The location of the SectionBar to remove.
     */
    public void remove(final int index) {
        // Unregister the listener before detaching, so a removed bar can no longer collapse the
        // remaining ones.
        final SectionBar section = (SectionBar)getComponent(index);
        section.removePropertyChangeListener("expanded", expansionListener);

        super.remove(index);
    }

    /**
     * Unsupported.
     *
     * @param component The component to be removed from the container.
     *
     * @throws UnsupportedOperationException Always throws.
     */
    public void remove(final Component component) {
        throw new UnsupportedOperationException();
    }
   
   /**
    * Sets all SectionBars to be collapsed except the one passed in.
    *
    * @param sectionBar  This SectionBar will not be made collapsed.
    */
   private void collapseAllBut(final SectionBar sectionBar) {
      // setExpanded(false) fires "expanded" with false, which the listener ignores, so this never
      // recurses.
      Component[] comps = getComponents();
      for (Component component : comps) {
         final SectionBar item = (SectionBar)component;
         if (item != sectionBar && item.isExpanded()) {
            item.setExpanded(false);
         }
      }
   }

    /**
     * Layout manager for SectionPane.
     */
    private static class SectionPaneLayout implements LayoutManager {

        /**
         * Names and constraints are ignored; the layout reads the children directly.
         */
        public void addLayoutComponent(final String name, final Component comp) {
        }

        public void removeLayoutComponent(final Component comp) {
        }

        /**
         * Insets are ignored. For example, visible heights of 20 and 60 place the bars at y=0 and
         * y=20, and hidden bars take no space.
         */
        public void layoutContainer(final Container parent) {
            int height = 0;
            for (Component component : parent.getComponents()) {
                if (component.isVisible()) {
                    final Dimension dim = component.getPreferredSize();
                    component.setBounds(0, height, parent.getSize().width, dim.height);

                    height += dim.height;
                }
            }
        }

        /**
         * The width is the widest visible minimum and the height is the sum of the visible minimum
         * heights.
         */
        public Dimension minimumLayoutSize(final Container parent) {
            int height = 0;
            int width = 0;
            for (Component component : parent.getComponents()) {
                if (component.isVisible()) {
                    final Dimension dim = component.getMinimumSize();
                    if (width < dim.width) {
                        width = dim.width;
                    }
                    height += dim.height;
                }
            }
            return new Dimension(width, height);
        }

        /**
         * Same as the minimum size, but using preferred sizes.
         */
        public Dimension preferredLayoutSize(final Container parent) {
            int height = 0;
            int width = 0;
            for (Component component : parent.getComponents()) {
                if (component.isVisible()) {
                    final Dimension dim = component.getPreferredSize();
                    if (width < dim.width) {
                        width = dim.width;
                    }
                    height += dim.height;
                }
            }
            return new Dimension(width, height);
        }
    }
}
