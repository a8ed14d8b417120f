package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.gui.components.SelectionButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.Nullable;

/**
 * JList-Like component that creates a dynamic column of buttons, one for each element
 * in its model.  Implemented as a JPanel container, buttons are added to the container
 * at construction and added as the model changes.
 */
public class ButtonList extends JPanel {
    private ListModel listModel;
    private ListSelectionModel selectionModel;
    private Icon defaultIcon;
    private @Nullable JPopupMenu popupMenu;

    private final SelectionHandler selectionHandler = new SelectionHandler();
    private final MouseHandler mouseHandler = new MouseHandler();
    private final ListContentHandler dataHandler = new ListContentHandler();

    /**
     * Creates an empty button list.
     */
    public ButtonList() {
        // Starts with an empty model. Buttons then appear as elements are added.
        this(new DefaultListModel());
    }

    /**
     * Creates a button list with a specified ListModel.
     *
     * @param lm the data model with which to associate the ButtonList.
     */
    public ButtonList(ListModel lm) {
        // Buttons are created from the model first. Installing the selection model afterwards lets
        // its loop set each button's selected state.
        super(new ButtonListLayout());
        setBackground(Color.WHITE);
        setModel(lm);
        setSelectionModel(new DefaultListSelectionModel());
        popupMenu = null;
    }

    /**
     * Sets the ListModel for a ButtonList.
     *
     * @param lm the model to adopt into the ButtonList.
     */
    public void setModel(ListModel lm) {
        // The old model is detached so it no longer drives this list. lm must not be null.
        if (listModel!=null) {
            listModel.removeListDataListener(dataHandler);
        }

        listModel = lm;
        listModel.addListDataListener(dataHandler);


        //Clear the list of existing buttons
        for (int i=0; i<getComponentCount(); i++) {
            AbstractButton button = getButtonComponent(i);
            selectionHandler.remove(button);
            button.removeMouseListener(mouseHandler);
        }
        removeAll();

        //Add buttons as expected for a fresh model
        for (int i=0; i<listModel.getSize(); i++) {
            AbstractButton sb = createButtonComponent();
            add(sb);
            selectionHandler.add(sb);
            sb.addMouseListener(mouseHandler);
            // Called after add, because valueToButton finds its button by index.
            valueToButton(i);
        }
        revalidate();
    }

    /**
     * Returns this button list's data model
     * @return the model for the button list
     */
    public ListModel getModel() {
        return listModel;
    }

    /**
     * Sets the selection model for the button list, setting button states to reflect selection.
     *
     * @param model The new model representing the list's selected elements
     */
    public void setSelectionModel(ListSelectionModel model) {
        if (selectionModel!=null) {
            selectionModel.removeListSelectionListener(selectionHandler);
        }

        selectionModel = model;
        selectionModel.addListSelectionListener(selectionHandler);

        // Button states are copied from the new model. Selections made under the old model are
        // dropped.
        for (int i=0; i<getComponentCount(); i++) {
            AbstractButton button = getButtonComponent(i);
            button.setSelected(selectionModel.isSelectedIndex(i));
        }
    }

    /**
     * Gets the selection model for this button list.
     *
     * @return the selection model for the button list.
     */
    public ListSelectionModel getSelectionModel() {
        return selectionModel;
    }

    /**
     * Sets the default icon that will be used as a icon for every button in the button list.
     *
     * @param icon the icon to use for all the buttons in the button list
     */
    public void setDefaultIcon(Icon icon) {
        defaultIcon = icon;
        for (int i=0; i<getComponentCount(); i++) {
            getButtonComponent(i).setIcon(defaultIcon);
        }
    }

    /**
     * Gets the default icon for this button list.
     *
     * @return the default icon for this button list
     */
    public Icon getDefaultIcon() {
        return defaultIcon;
    }

    /**
     * Sets the popup menu for this button list. The popup, if not null, will be displayed when the button 
     * list is right- clicked.
     *
     * @param menu A popup menu to display over this button list.
     */
    public void setPopupMenu(@Nullable JPopupMenu menu) {
        popupMenu = menu;
    }

    /**
     * Gets the popup menu for this button list.
     *
     * @return the popup menu used for this button list.
     */
    @Nullable
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Creates a new button component for the button list.  Subclasses can override this method to customize
     * the type of buttons displayed by the button list.
     * 
     * @return a new button configured for the button list
     */
    protected AbstractButton createButtonComponent() {
        AbstractButton button = new SelectionButton();
        button.setModel(new DefaultButtonModel());
        button.setVerticalTextPosition(SwingConstants.TOP);
        button.setBackground(getBackground());
        return button;
    }

    /**
     * Transfers the list model value at the specified index to the button labeled 
     * with the corresponding index.  This method is called by the list's content handling to keep the 
     * list view in sync with the list model.  Subclasses can override this method to create customized
     * value-to-button interactions
     *
     * @param index the list index of the value to be transferred.
     */
    protected void valueToButton(int index) {
        // Shows each element's toString(), so a null element throws here. The icon is applied only
        // when a default is set.
        getButtonComponent(index).setText(listModel.getElementAt(index).toString());
        if (defaultIcon!=null) {
            getButtonComponent(index).setIcon(defaultIcon);
        }
    }

    /**
     * Retrieves the button component at the corresponding index
     *
     * @param index the index of the button to retrieve
     * @return the button component at the specified index
     */
    protected AbstractButton getButtonComponent(int index) {
        // Every child must be an AbstractButton, which holds while children are added only through
        // this class.
        return (AbstractButton)getComponent(index);
    }


    /************************************************************************
     *
     * Private Nested Classes 
     *
     ***********************************************************************/


    //Handler for keeping the model selection updated with button states
    private class SelectionHandler implements ListSelectionListener, ItemListener, ActionListener {
        /**
         * Re-selects the clicked button. A click on an already selected toggle therefore cannot
         * deselect it, so there is always a selection once one is made.
         */
        public void actionPerformed(ActionEvent e) {
            ((AbstractButton)e.getSource()).getModel().setSelected(true);
        }

        public void add(AbstractButton button) {
            button.addActionListener(this);
            button.addItemListener(this);
        }

        public void remove(AbstractButton button) {
            button.removeActionListener(this);
            button.removeItemListener(this);
        }

        /**
         * Only SELECTED events matter. Each one replaces the selection with the single matching
         * index, so at most one button stays selected.
         */
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange()==ItemEvent.SELECTED) {
                for (int i=0; i<getComponentCount(); i++) {
                    if (getComponent(i)==e.getItem()) {
                        selectionModel.setSelectionInterval(i, i);
                    }
                }
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            // The selection event range can reach past the last button, so it is bounded by the
            // child count. Button state always comes from the model here.
            for (int i=e.getFirstIndex(); i<=e.getLastIndex() && i<getComponentCount(); i++) {
                AbstractButton button = getButtonComponent(i);
                button.setSelected(selectionModel.isSelectedIndex(i));
            }
        }
    }


    //Handler for keeping the view synced with changes made to the model
    private class ListContentHandler implements ListDataListener {
        public void contentsChanged(ListDataEvent e) {
            // Event indices are inclusive. A change to elements 2..3 refreshes buttons 2 and 3.
            for (int i=e.getIndex0(); i<=e.getIndex1(); i++) {
                valueToButton(i);
            }
            revalidate();
            repaint();
        }

        public void intervalAdded(ListDataEvent e) {
            // Buttons are inserted in ascending order at their model index, so each one lands
            // where its element sits. Its initial state comes from the selection model at that
            // index.
            selectionModel.removeListSelectionListener(selectionHandler);
            selectionModel.insertIndexInterval(e.getIndex0(), e.getIndex1()-e.getIndex0()+1, true);
            selectionModel.removeSelectionInterval(e.getIndex0(), e.getIndex1());
            selectionModel.addListSelectionListener(selectionHandler);
            for (int i=e.getIndex0(); i<=e.getIndex1(); i++) {
                AbstractButton sb = createButtonComponent();
                add(sb, i);
                selectionHandler.add(sb);
                sb.getModel().setSelected(selectionModel.isSelectedIndex(i));
                sb.addMouseListener(mouseHandler);
                valueToButton(i);
            }
            revalidate();
            repaint();
        }

        public void intervalRemoved(ListDataEvent e) {
            // Removes from the highest index down so lower indices stay valid. Removing 2..4
            // removes 4, then 3, then 2.
            for (int i=e.getIndex1(); i>=e.getIndex0(); i--) {
                AbstractButton button = getButtonComponent(i);
                selectionHandler.remove(button);
                button.removeMouseListener(mouseHandler);
                remove(i);
            }
            selectionModel.removeIndexInterval(e.getIndex0(), e.getIndex1());
            revalidate();
            repaint();
        }
    }


    private class MouseHandler extends MouseAdapter {
        /**
         * Both press and release are checked because platforms differ on which one is the popup
         * trigger.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            }
        }

        private void showPopupMenu(MouseEvent e) {
            if (popupMenu !=null) {
                Component comp = (Component)e.getSource();
                // Right-clicking selects the button under the mouse before the menu opens, so menu
                // actions see that item as the selection.
                for (int i=0; i<getComponentCount(); i++) {
                    if (getComponent(i)==comp) {
                        selectionModel.setSelectionInterval(i, i);
                        break;
                    }
                }
                // Coordinates come from the event, so the menu is placed relative to the clicked
                // button.
                popupMenu.show(comp, e.getX(), e.getY());
            }
        }
    }


    //Layout Manager.  Simplified GridLayout with dynamic width
    private static class ButtonListLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
            //Do nothing
        }

        public void removeLayoutComponent(Component comp) {
            //Do nothing
        }

        /**
         * Children are stacked top to bottom at their preferred heights, each stretched to the
         * container's width. For heights 20 and 30, they sit at y=0 and y=20.
         */
        public void layoutContainer(Container parent) {
            int height = 0;
            for (Component component : parent.getComponents()) {
                Dimension dim = component.getPreferredSize();
                component.setBounds(0, height, parent.getSize().width, dim.height);
                height += dim.height;
            }
        }

        public Dimension minimumLayoutSize(Container parent) {
            // A fixed minimum, whatever the content.
            return new Dimension(10, 10);
        }

        public Dimension preferredLayoutSize(Container parent) {
            int height = 0;
            int width = 0;
            for (Component component : parent.getComponents()) {
                Dimension dim = component.getPreferredSize();
                if (width<dim.width) {
                    width = dim.width;
                }
                height += dim.height;
            }
            // The width is the widest child, capped at the container's current width. Children 80
            // and 120 wide in a 100-wide container give 100. A container not yet sized reports
            // width 0.
            return new Dimension(Math.min(parent.getSize().width, width), height);
        }
    }
}
