/*
 * Holds whether each of five collapsible sections of the session pane is expanded, as bound bean
 * properties. Each setter updates its field and fires a property change event only when the new
 * value differs from the old one. load and save hand the whole bean to a PreferencesSupport over
 * the given node, so stored state and the properties stay in step. The general section is the only
 * one that starts expanded.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.util.prefs.Preferences;

/**
 * Class used to store state information specific to the
 * session pane on the main window.
 */
@SuppressWarnings("WeakerAccess")
public class SessionPanePreferences extends AbstractBean implements Persistable
{
    /**
     * Each name string matches its field and is/set accessors; keep all three in step when
     * renaming.
     */
    public static final Property<SessionPanePreferences, Boolean> GENERAL_EXPANDED = Property.get(SessionPanePreferences.class, Boolean.class, "generalExpanded");

    public static final Property<SessionPanePreferences, Boolean> NETWORK_EXPANDED = Property.get(SessionPanePreferences.class, Boolean.class, "networkExpanded");

    public static final Property<SessionPanePreferences, Boolean> XIM_EXPANDED = Property.get(SessionPanePreferences.class, Boolean.class, "ximExpanded");

    public static final Property<SessionPanePreferences, Boolean> LOGGING_EXPANDED = Property.get(SessionPanePreferences.class, Boolean.class, "loggingExpanded");

    public static final Property<SessionPanePreferences, Boolean> ADVANCED_EXPANDED = Property.get(SessionPanePreferences.class, Boolean.class, "advancedExpanded");

    /**
     * Starting values before any load: general open, the other four closed.
     */
    private boolean generalExpanded = true;

    private boolean networkExpanded = false;

    private boolean ximExpanded = false;

    private boolean loggingExpanded = false;

    private boolean advancedExpanded = false;

    public final boolean isGeneralExpanded()
    {
        return generalExpanded;
    }

    public final void setGeneralExpanded(boolean bValue)
    {
        if (generalExpanded != bValue)
        {
            boolean temp = generalExpanded;
            generalExpanded = bValue;
            firePropertyChange(GENERAL_EXPANDED, temp, generalExpanded);
        }
    }

    public final boolean isNetworkExpanded()
    {
        return networkExpanded;
    }

    public final void setNetworkExpanded(boolean bValue)
    {
        if (networkExpanded != bValue)
        {
            boolean temp = networkExpanded;
            networkExpanded = bValue;
            firePropertyChange(NETWORK_EXPANDED, temp, networkExpanded);
        }
    }

    public final boolean isXimExpanded()
    {
        return ximExpanded;
    }

    /**
     * The parameter has the same name as the field, so every field access in this method needs the
     * this prefix; without it the comparison and the assignment would touch only the parameter.
     */
    public final void setXimExpanded(boolean ximExpanded)
    {
        if (this.ximExpanded != ximExpanded)
        {
            boolean temp = this.ximExpanded;
            this.ximExpanded = ximExpanded;
            firePropertyChange(XIM_EXPANDED, temp, this.ximExpanded);
        }
    }

    public final boolean isLoggingExpanded()
    {
        return loggingExpanded;
    }

    public final void setLoggingExpanded(boolean bValue)
    {
        if (loggingExpanded != bValue)
        {
            boolean temp = loggingExpanded;
            loggingExpanded = bValue;
            firePropertyChange(LOGGING_EXPANDED, temp, loggingExpanded);
        }
    }

    public final boolean isAdvancedExpanded()
    {
        return advancedExpanded;
    }

    public final void setAdvancedExpanded(boolean bValue)
    {
        if (advancedExpanded != bValue)
        {
            boolean temp = advancedExpanded;
            advancedExpanded = bValue;
            firePropertyChange(ADVANCED_EXPANDED, temp, advancedExpanded);
        }
    }

    /**
     * Reads this bean's properties from the node through a PreferencesSupport built for this call.
     */
    @Override
    public void load(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    /**
     * Writes the same properties that load reads, so the two calls round-trip.
     */
    @Override
    public void save(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
