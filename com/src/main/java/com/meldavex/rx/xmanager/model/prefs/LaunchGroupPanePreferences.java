/*
 * Holds one persisted setting, a dialog size, as a bound bean property, and reads it from or
 * writes it to a preferences node through PreferencesSupport. The setter fires a change event only
 * when AbstractBean's two-argument equals helper reports a difference.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Dimension;
import java.util.prefs.Preferences;

public class LaunchGroupPanePreferences extends AbstractBean implements Persistable
{
    public static final Property<LaunchGroupPanePreferences, Dimension> ADD_CLIENTS_DIALOG_SIZE = Property.get(LaunchGroupPanePreferences.class, Dimension.class, "addClientsDialogSize");

    /**
     * Starts as a 0 by 0 Dimension rather than null; because the getter returns this same object,
     * resizing it in place fires no event.
     */
    private Dimension addClientsDialogSize = new Dimension(0, 0);

    public final Dimension getAddClientsDialogSize()
    {
        return this.addClientsDialogSize;
    }

    public final void setAddClientsDialogSize(Dimension addClientsDialogSize)
    {
        if(!equals(this.addClientsDialogSize, addClientsDialogSize))
        {
            Dimension temp = this.addClientsDialogSize;
            this.addClientsDialogSize = addClientsDialogSize;
            firePropertyChange(ADD_CLIENTS_DIALOG_SIZE, temp, this.addClientsDialogSize);
        }
    }

    @Override public void load(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    @Override public void save(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
