/*
 * Describes one navigation-pane section: its type, and whether it is visible and expanded. The two
 * flags are bindable properties that fire change events only on a real change. The type is fixed
 * at construction or by load and has no setter. load reads each field with its current value as
 * the default, and save writes the fields under the same three keys.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.util.prefs.Preferences;

public class NavSectionElement extends AbstractBean implements Persistable {
    public static final Property<NavSectionElement, NavSectionType> TYPE = Property.get(NavSectionElement.class,
                                                                               NavSectionType.class, "type");
    public static final Property<NavSectionElement, Boolean>        VISIBLE = Property.get(NavSectionElement.class,
                                                                                   Boolean.class, "visible");
    public static final Property<NavSectionElement, Boolean>        EXPANDED = Property.get(NavSectionElement.class,
                                                                                   Boolean.class, "expanded");
    private NavSectionType type;
    private boolean visible;
    private boolean expanded;

    /**
     * With no arguments, the section is a SESSIONS section that is hidden and collapsed.
     */
    public NavSectionElement() {
        this(NavSectionType.SESSIONS, false, false);
    }

    public NavSectionElement(NavSectionType type, boolean visible, boolean expanded) {
        this.type = type;
        this.visible = visible;
        this.expanded = expanded;
    }

    public final NavSectionType getType() {
        return type;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            final boolean temp = this.visible;
            this.visible = visible;
            firePropertyChange(VISIBLE, temp, this.visible);
        }
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            final boolean temp = this.expanded;
            this.expanded = expanded;
            firePropertyChange(EXPANDED, temp, this.expanded);
        }
    }

    @Override
    public void load(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);
        // The cast is needed because the value is read through the current type, which is passed
        // as the default.
        this.type = (NavSectionType) ps.readValueFromKey("navSectionType", this.type);
        this.visible = ps.readValueFromKey("visible", this.visible);
        this.expanded = ps.readValueFromKey("expanded", this.expanded);
    }

    @Override
    public void save(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);
        // load must read the same keys; note that the type is stored under "navSectionType", not
        // "type".
        ps.writeValueToKey("navSectionType", this.type);
        ps.writeValueToKey("visible", this.visible);
        ps.writeValueToKey("expanded", this.expanded);
    }
}
