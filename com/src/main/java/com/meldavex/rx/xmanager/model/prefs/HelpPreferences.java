/*
 * Keeps the help language and help location choices as bound bean properties and persists them
 * under a node derived from the one it is given, rather than under that node itself. load and save
 * both go through getPreferencesSupport, which wraps the node chosen by getSharedHelpNode. A
 * subclass can redirect storage by overriding either protected method.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.util.prefs.Preferences;

public class HelpPreferences extends AbstractBean implements Persistable
{
    public static final Property<HelpPreferences, PreferredLanguage> PREFERRED_LANGUAGE = Property.get(HelpPreferences.class, PreferredLanguage.class, "preferredLanguage");
    public static final Property<HelpPreferences, PreferredHelpLocation> PREFERRED_HELP_LOCATION = Property.get(HelpPreferences.class, PreferredHelpLocation.class, "preferredHelpLocation");

    private PreferredLanguage preferredLanguage = PreferredLanguage.DEFAULT;
    private PreferredHelpLocation preferredHelpLocation = PreferredHelpLocation.HelpOnTheWeb;

    @Override public void load(Preferences node)
    {
        final PreferencesSupport ps = getPreferencesSupport(node);
        ps.readAllProperties(this);        
    }

    protected PreferencesSupport getPreferencesSupport(Preferences node)
    {
        return new PreferencesSupport(getSharedHelpNode(node));
    }

    /**
     * Climbs two levels from the given node, then descends into the child xmanager and then into a
     * child with the original node's name, creating them if missing: /a/b/help maps to
     * /a/xmanager/help. The given node must sit at least two levels below the root, since parent()
     * of the root is null.
     */
    protected Preferences getSharedHelpNode(Preferences node)
    {
        final String myName = node.name();
        return node.parent().parent().node("xmanager").node(myName);
    }

    @Override public void save(Preferences node)
    {
        PreferencesSupport ps = getPreferencesSupport(node);
        ps.writeAllProperties(this);
    }

    public final PreferredHelpLocation getPreferredHelpLocation()
    {
        return this.preferredHelpLocation;
    }

    public final void setPreferredHelpLocation(PreferredHelpLocation preferredHelpLocation)
    {
        // Compares by identity, not equals, so only a different instance counts as a change.
        if(this.preferredHelpLocation != preferredHelpLocation)
        {
            PreferredHelpLocation temp = this.preferredHelpLocation;
            this.preferredHelpLocation = preferredHelpLocation;
            firePropertyChange(PREFERRED_HELP_LOCATION, temp, this.preferredHelpLocation);
        }
    }

    public final PreferredLanguage getPreferredLanguage()
    {
        return this.preferredLanguage;
    }

    public final void setPreferredLanguage(PreferredLanguage preferredLanguage)
    {
        if(this.preferredLanguage != preferredLanguage)
        {
            PreferredLanguage temp = this.preferredLanguage;
            this.preferredLanguage = preferredLanguage;
            firePropertyChange(PREFERRED_LANGUAGE, temp, this.preferredLanguage);
        }
    }
}
