/*
 * A framed pane whose header, a title label followed by a combo box, sits across the frame's top
 * edge, and whose body shows the component of the pane chosen in the combo box. Each combo item
 * wraps a label and a component. Selecting an item makes the item listener swap the inherited
 * viewport's view, animated or at once, and change the border when the pane goes from having a
 * view to having none or back. createViewPanelBorder sizes the frame from the header height, and
 * DropComboLayout lays the header over the top of the frame. SingleSelectionAdapter exposes the
 * combo's choice as a SingleSelectionModel and keeps the two in step.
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
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SingleSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComboBoxDropPane extends AbstractDropPane
{
    private static final int HEADER_GAP = 5; // Horizontal distance between and outside of header components
    private final JLabel title;
    private final JComboBox combo;
    private final JPanel headerPanel;
    private final JPanel viewPanel;


    /**
     * Mirrors the combo box's selected item as an index; see SingleSelectionAdapter.
     */
    private final SingleSelectionModel selectionModel;

    public ComboBoxDropPane()
    {
        this("Title");
    }

    public ComboBoxDropPane(String label)
    {
        // Configure header components
        title = new TitleLabel(label);

        combo = new JComboBox();

        // Built on the combo's own model so it follows selection changes made through the combo
        // box.
        selectionModel = new SingleSelectionAdapter(combo.getModel());

        headerPanel = new JPanel(new StackLayout(2, HEADER_GAP));
        // Pads the header contents by HEADER_GAP on both sides.
        headerPanel.setBorder(BorderFactory.createEmptyBorder(0, HEADER_GAP, 0, HEADER_GAP));
        headerPanel.add(title);
        headerPanel.add(combo);

        // Add components to implicit container
        viewPanel = new JPanel(new BorderLayout());
        // The inherited viewport fills the view panel and holds the selected pane's component.
        viewPanel.add(viewport, BorderLayout.CENTER);

        // Add listeners
        combo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // The combo fires DESELECTED for the old item and SELECTED for the new one; only
                // the latter swaps the view.
                if(e.getStateChange() == ItemEvent.SELECTED)
                {
                    // Every item is a ComponentWrapper because panes are added only through
                    // addPane. Its component may be null, which leaves the body empty.
                    Component component = ((ComponentWrapper)e.getItem()).getComponent();
                    Component oldView = viewport.getView();
                    // A null view counts as height 0. Example: an old view of 40 pixels and a new
                    // one of 100 give bigger true, while switching to null gives false.
                    boolean bigger = (component == null ? 0 : component.getPreferredSize().height) >
                                   (oldView == null ? 0 : oldView.getPreferredSize().height);

                    // Change border before changing the view to set the minimum height appropriately
                    if (oldView != null && component == null)
                    {
                        // dropped =>  not
                        setBorder(createViewPanelBorder(true));
                    }
                    else
                    if (oldView == null && component != null)
                    {
                        // not => dropped
                        setBorder(createViewPanelBorder(false));
                    }

                    if (isAnimationEnabled())
                    {
                        if (bigger)
                        {
                            // Marks a growing switch. The animation's completion callback clears
                            // the flag; a shrinking switch passes no callback.
                            expandUnderway = true;
                            viewport.setViewAnimate(component, new Runnable()
                            {
                                public void run()
                                {
                                    expandUnderway = false;
                                }
                            });
                        }
                        else
                        {
                            viewport.setViewAnimate(component, null);
                        }
                    }
                    else
                    {
                        // Without animation the flag is still set for a growing switch, and the
                        // view is then replaced at once.
                        if (bigger)
                        {
                            expandUnderway = true;
                        }
                        viewport.setView(component);
                    }
                }
            }
        });

        headerPanel.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                // Change the bottom border height to account for the header height (which is dependant on the combo box)
                setBorder(createViewPanelBorder(viewport.getView() == null));
            }
        });

        // Configure "this" component
        setBorder(createViewPanelBorder(viewport.getView() == null));
        setOpaque(false);
        setLayout(new DropComboLayout());
        // Added in this order, but DropComboLayout sets the z order itself on every layout.
        add(viewPanel);
        add(headerPanel);

        // In a GUI builder a filler pane is added so the otherwise empty pane has content to show.
        if (Beans.isDesignTime())
        {
            addPane("Selection", new DesignTimeFiller(100, 40));
        }
    }

    /**
     * Builds a frame whose titled line runs through the header's vertical middle: an empty top
     * band of half the header height, then a titled border with empty text, then inner padding.
     * With minimal true, used when no view is shown, the padding is just 5 pixels on the left, so
     * the pane stays close to header height.
     */
    protected Border createViewPanelBorder(boolean minimal)
    {
        int halfHeaderHeight = headerPanel.getPreferredSize().height / 2;
        Border titled = BorderFactory.createTitledBorder("");
        int titledHeight = titled.getBorderInsets(this).top;
        // Extra space below the titled border's top inset, so content starts below the header's
        // lower half. Example: a header height of 25 gives half 12 and 2*12 = 24; with a titled
        // top inset of 2, lowerGap is 22, and an inset of 24 or more makes it 0.
        int lowerGap = Math.max(2 * halfHeaderHeight, titledHeight) - titledHeight;
        Border outerEmpty = BorderFactory.createEmptyBorder(halfHeaderHeight, 0, 0, 0);
        Border innerEmpty = minimal ?  BorderFactory.createEmptyBorder(0, 5, 0, 0) :
                                       BorderFactory.createEmptyBorder(lowerGap, 5, 5, 5);

        // From outside in: the empty top band, then the titled line, then the inner padding.
        return BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(outerEmpty, titled), innerEmpty);
    }

    /**
     * Fires a "text" property change with the old and new title.
     */
    public void setText(String newValue)
    {
        String oldValue = getText();
        title.setText(newValue);
        firePropertyChange("text", oldValue, newValue);
    }

    public String getText()
    {
        return title.getText();
    }

    /**
     * Enabling goes to the combo box alone. This component's own enabled flag is not changed, and
     * isEnabled reports the combo's state.
     */
    public void setEnabled(boolean newValue)
    {
        boolean oldValue = isEnabled();
        combo.setEnabled(newValue);
        firePropertyChange("enabled", oldValue, newValue);
    }

    public boolean isEnabled()
    {
        return combo.isEnabled();
    }

    /**
     * Animation is off while adding, because adding the first item to an empty combo box selects
     * it, and the item listener would otherwise animate the new view in. The previous setting is
     * restored afterwards.
     */
    public void addPane(String label, JComponent comp)
    {
        boolean oldValue = isAnimationEnabled();
        setAnimationEnabled(false);
        combo.addItem(new ComponentWrapper(label, comp));
        setAnimationEnabled(oldValue);
    }

    /**
     * Inserts at the given model position with animation off for any selection change it causes.
     * The cast works with the mutable default model that new JComboBox() creates.
     */
    public void addPane(String label, JComponent comp, int index)
    {
        boolean oldValue = isAnimationEnabled();
        setAnimationEnabled(false);
        ((MutableComboBoxModel)combo.getModel()).insertElementAt(new ComponentWrapper(label, comp), index);
        setAnimationEnabled(oldValue);
    }

    /**
     * Removes only the first pane whose title equals label; if none matches, nothing happens.
     */
    public void removePane(String label)
    {
        for (int i = 0; i < combo.getItemCount(); i++)
        {
            if (((ComponentWrapper)combo.getItemAt(i)).getTitle().equals(label))
            {
                removePane(i);
                break;
            }
        }
    }

    public int getPaneCount()
    {
        return combo.getItemCount();
    }

    /**
     * Removing the selected item can make the combo select another one, so animation is turned off
     * and the view swaps at once.
     */
    public void removePane(int index)
    {
        boolean oldValue = isAnimationEnabled();
        setAnimationEnabled(false);
        combo.removeItemAt(index);
        setAnimationEnabled(oldValue);
    }

    public SingleSelectionModel getSelectionModel()
    {
        return selectionModel;
    }

    public boolean isOptimizedDrawingEnabled()
    {
        // The header panel overlaps the view panel.
        return false;
    }

    /**
     * Builds a new list holding the title label and the combo box on each call.
     */
    @NotNull
    public List<JComponent> getTipComponent()
    {
        List<JComponent> result = new LinkedList<JComponent>();
        result.add(title);
        result.add(combo);
        return result;
    }


    /**
     * Combo item that pairs a pane's label with its component. toString returns the label, which
     * the combo box displays.
     */
    private static class ComponentWrapper
    {
        private final String title;
        private final Component component;

        ComponentWrapper(String title, Component component)
        {
            this.title = title;
            this.component = component;
        }

        public Component getComponent()
        {
            return component;
        }

        public String getTitle()
        {
            return title;
        }

        public String toString()
        {
            return title;
        }
    }

    /**
     * SingleSelectionModel view of a combo box model's selected item. A list data listener pulls
     * the model's selection into the index after each change, and setSelectedIndex pushes an index
     * back to the model.
     */
    private static class SingleSelectionAdapter extends DefaultSingleSelectionModel
    {
        private final ComboBoxModel model;

        private SingleSelectionAdapter(ComboBoxModel cbm)
        {
            model = cbm;
            model.addListDataListener(new ListDataListener()
            {
                public void contentsChanged(ListDataEvent e)
                {
                    // A combo model also reports a new selected item through contentsChanged, so
                    // this is where combo selections reach the index.
                    int index = listObjectToIndex(model.getSelectedItem());
                    if (getSelectedIndex() != index)
                    {
                        setSelectedIndex(index);
                    }
                }

                public void intervalAdded(ListDataEvent e)
                {
                    // Inserts and removals shift positions, so the index is recomputed from the
                    // selected item.
                    int index = listObjectToIndex(model.getSelectedItem());
                    if (getSelectedIndex() != index)
                    {
                        setSelectedIndex(index);
                    }
                }

                public void intervalRemoved(ListDataEvent e)
                {
                    int index = listObjectToIndex(model.getSelectedItem());
                    if (getSelectedIndex() != index)
                    {
                        setSelectedIndex(index);
                    }
                }
            });
            // Starts from the model's current selection. An empty combo gives -1, which equals the
            // default and changes nothing.
            setSelectedIndex(listObjectToIndex(model.getSelectedItem()));
        }

        public void setSelectedIndex(int index)
        {
            // The guard ends the loop with the listener above: once this index is set, the model's
            // change event maps back to the same index and is ignored.
            if(index != getSelectedIndex())
            {
                // The index is stored before the model is told, which is what makes that event a
                // no-op.
                super.setSelectedIndex(index);
                model.setSelectedItem(model.getElementAt(index));
            }
        }

        /**
         * Linear search by equals. ComponentWrapper does not override equals, so only the
         * identical item matches. Null or no match gives -1.
         */
        private int listObjectToIndex(@Nullable Object obj)
        {
            int index = -1;
            if(obj != null)
            {
                for (int i = 0; i < model.getSize(); i++)
                {
                    if (model.getElementAt(i).equals(obj))
                    {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }
    }

    private class DropComboLayout implements LayoutManager
    {
        /**
         * Both are no-ops because the layout reaches the two panels through the pane's fields.
         */
        public void removeLayoutComponent(Component comp)
        {
        }

        public void addLayoutComponent(String name, Component comp)
        {
        }

        public void layoutContainer(Container parent)
        {
            Insets insets = parent.getInsets();
            ComboBoxDropPane pane = (ComboBoxDropPane)parent;
            Dimension parentSize = parent.getSize();
            Dimension headerPrefSize = pane.headerPanel.getPreferredSize();
            // The header starts HEADER_GAP left of the left inset but at least 4 pixels in. It
            // sits at y 0 over the top border band and is clipped so it ends HEADER_GAP before the
            // right inset. Example: a left inset of 7 gives x = max(2, 4) = 4.
            pane.headerPanel.setBounds(Math.max(insets.left - HEADER_GAP, 4), 0, Math.min(headerPrefSize.width, parentSize.width - HEADER_GAP - insets.right), headerPrefSize.height);
            // The view panel fills the area inside the border, so its top begins below the gap
            // computed in createViewPanelBorder.
            pane.viewPanel.setBounds(insets.left, insets.top,
                                     parentSize.width - insets.left - insets.right,
                                     parentSize.height - insets.top - insets.bottom);
            // Child 0 is painted on top, so the header covers the view panel where the two meet.
            setComponentZOrder(pane.headerPanel, 0);
            setComponentZOrder(pane.viewPanel, 1);
        }

        public Dimension minimumLayoutSize(Container parent)
        {
            // The minimum size equals the preferred size, so layouts that honour minimums do not
            // shrink the pane below it.
            return preferredLayoutSize(parent);
        }

        public Dimension preferredLayoutSize(Container parent)
        {
            Insets insets = parent.getInsets();
            ComboBoxDropPane pane = (ComboBoxDropPane)parent;
            Dimension viewPrefSize = pane.viewPanel.getPreferredSize();
            Dimension headerPrefSize = pane.headerPanel.getPreferredSize();
            // Width fits the wider of view and header plus the side insets. Height is the view
            // plus the insets, or the header's height if that is taller.
            return new Dimension(Math.max(viewPrefSize.width, headerPrefSize.width) + insets.left + insets.right,
                                 Math.max(headerPrefSize.height, viewPrefSize.height + insets.top + insets.bottom));
        }
    }
}
