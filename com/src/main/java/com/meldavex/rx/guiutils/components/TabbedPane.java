package com.meldavex.rx.guiutils.components;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * A JTabbedPane that has the ability to add named tabs.
 */
public class TabbedPane extends JTabbedPane {
    /**
     * Names are matched by equals and hashCode. Reusing a name replaces the mapping, but the
     * earlier tab stays in the pane.
     */
    private final Map<Object, Component> nameMap = new HashMap<Object, Component>();

   /**
    * Adds the component with no icon and the specified name for the tab.
    * @param name The name to use to retrieve and address information from
    * @param component The component to add and name
    * @param title The displayed title of the tab
    */
   public void createTab(Object name, Component component, String title) {
       nameMap.put(name, component);
       add(title, component);
   }

    /**
     * Adds the specified component and icon with the specified name for the tab.
     * @param name  The name to use to retrieve and address information from
     * @param title  The displayed title of the tab
     * @param icon  The icon to display on the tab
     * @param component  The component to add and name
     */
    public void createTab(Object name, String title, Icon icon, Component component) {
        nameMap.put(name, component);
        addTab(title, icon, component);
    }

   /**
    * Selects the tab that was created with the given name.
    */
   public void setSelectedName(Object name) {
      // An unknown name yields null, which JTabbedPane rejects with IllegalArgumentException
      // because no tab holds it.
      setSelectedComponent(nameMap.get(name));
   }

   /**
    * Returns the name of the selected tab, or null if it has none.
    */
   public Object getSelectedName() {
       Component component = getSelectedComponent();
       // Linear search by identity. A tab added without createTab() returns null; a component
       // stored under two names returns whichever the HashMap iterates first.
       for (Map.Entry<Object, Component> entry : nameMap.entrySet()) {
          if (entry.getValue() == component) {
              return entry.getKey();
          }
       }
       return null;
   }
}
