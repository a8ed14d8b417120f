/*
 * Holds the ordered list of navigation-pane sections and an exclusive-expand flag. Instances come
 * only from the two factory methods, and each seeds the list with its own default section types.
 * load uses that default set as a checklist against what was stored. It drops stored sections
 * whose type is not a default or is repeated, appends any default type that was not stored, and
 * then replaces the list contents. After load the list holds each default type once, in stored
 * order, followed by the newly added types.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

public class NavPanePreferences extends AbstractBean implements Persistable {
    public static final Property<NavPanePreferences, Boolean> EXCLUSIVE_EXPAND = Property.get(NavPanePreferences.class, Boolean.class, "exclusiveExpand");
    public static final Property<NavPanePreferences, OrderableList<NavSectionElement>> SECTION_LIST = Property.get(NavPanePreferences.class,
                                                                                                         OrderableList.class,
                                                                                                         "sectionList");

    private static final String exclusiveExpandPreferenceName     = "exclusiveExpand";
    private static final String navSectionListPreferenceName      = "navSectionList5";

    /**
     * Final and handed out by getSectionList; load replaces its contents through set rather than
     * swapping the reference, so holders of the list see the loaded data.
     */
    private final MutableList<NavSectionElement> sectionList;
    private boolean exclusiveExpand;

    /**
     * Admin variant: node, running-session and user sections, each visible and expanded.
     */
    public static NavPanePreferences createAdminNavPanePreferences() {
        final MutableList<NavSectionElement> sectionList = new MutableArrayList<>();
        sectionList.add(new NavSectionElement(NavSectionType.NODES, true, true));
        sectionList.add(new NavSectionElement(NavSectionType.RUNNING_SESSIONS, true, true));
        sectionList.add(new NavSectionElement(NavSectionType.USERS, true, true));
        return new NavPanePreferences(sectionList);
    }

    /**
     * Manager variant: five sections, each visible and expanded, in the order added.
     */
    public static NavPanePreferences createManagerNavPanePreferences() {
        final MutableList<NavSectionElement> sectionList = new MutableArrayList<>();
        sectionList.add(new NavSectionElement(NavSectionType.CLIENTS, true, true));
        sectionList.add(new NavSectionElement(NavSectionType.XDMCP_CONNECTIONS, true, true));
        sectionList.add(new NavSectionElement(NavSectionType.LAUNCH_GROUPS, true, true));
        sectionList.add(new NavSectionElement(NavSectionType.SESSIONS, true, true));
        sectionList.add(new NavSectionElement(NavSectionType.OFFERED_SESSIONS, true, true));
        return new NavPanePreferences(sectionList);
    }

    /**
     * Private, so every instance starts with a default section list that load relies on.
     */
    private NavPanePreferences(MutableList<NavSectionElement> sectionList) {
        this.sectionList = sectionList;
    }

    @Override
    public void load(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);
        // Defaults to false when no value is stored; this is a direct assignment, so no property
        // change is fired, unlike setExclusiveExpand.
        this.exclusiveExpand = ps.readValueFromKey(exclusiveExpandPreferenceName, false);

        // use default types to determine if saved lists have specified all the NavSectionTypes.
        List<NavSectionType> types = new ArrayList<>();
        // A copy of the default types; each kept stored section removes one entry from it.
        for (NavSectionElement section: sectionList) {
            types.add(section.getType());
        }

        List<NavSectionElement> elements = new ArrayList<>();
        ps.readListFromKey(navSectionListPreferenceName, elements, NavSectionElement.class);

        // if a type is not in default list, this version of product doesn't recognize the saved type, hence remove it from saved list
        Iterator<NavSectionElement> iterator = elements.iterator();
        while (iterator.hasNext()) {
            NavSectionElement element = iterator.next();
            // remove returns false for a type that is not a default or was already removed, so
            // unknown types and duplicates are dropped. For example, defaults [CLIENTS, SESSIONS]
            // and stored [SESSIONS, NODES, SESSIONS] keep only the first SESSIONS.
            if (!types.remove(element.getType())) {
                iterator.remove();
            }
        }
        // if a type is provided in default list but is missing in the saved list, this could be a new NavSectionType which wasn't there in the saved version
        // hence add it to the list and set its visibility to true by default
        for (NavSectionType type: types) {
            // Types still left were never stored, so they are appended as visible and expanded. In
            // the example, CLIENTS is appended, giving [SESSIONS, CLIENTS].
            elements.add(new NavSectionElement(type, true, true));
        }
        // Fills the shared list in place with stored sections first and new ones after them.
        sectionList.set(elements);
    }

    @Override
    public void save(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeValueToKey(exclusiveExpandPreferenceName, this.exclusiveExpand);
        ps.writeListToKey(navSectionListPreferenceName, sectionList, NavSectionElement.class);
    }

    public final OrderableList<NavSectionElement> getSectionList() {
        return sectionList;
    }

    public final boolean isExclusiveExpand() {
        return exclusiveExpand;
    }

    public final void setExclusiveExpand(boolean exclusiveExpand) {
        if (this.exclusiveExpand != exclusiveExpand) {
            final boolean temp = this.exclusiveExpand;
            this.exclusiveExpand = exclusiveExpand;
            firePropertyChange(EXCLUSIVE_EXPAND, temp, this.exclusiveExpand);
        }
    }
}
