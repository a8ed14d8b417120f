/*
 * Stores four integer widths, two dialog sizes and a directory string as bound bean properties and
 * persists them to a preferences node. Each setter returns early if the value is unchanged;
 * otherwise it keeps the old value, assigns the new one and calls firePropertyChange with the
 * matching Property constant. Integer properties compare with != and Dimension and String ones
 * through AbstractBean.equals. load and save each build a fresh PreferencesSupport over the given
 * node and pass it this bean.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Dimension;
import java.util.prefs.Preferences;

public class HostKeyPreferences extends AbstractBean implements Persistable
{
    /**
     * The Integer type here matches an int field whose values are boxed when passed to
     * firePropertyChange; the string argument equals the field's name.
     */
    public static final Property<HostKeyPreferences, Integer> HOST_NAME_WIDTH = Property.get(HostKeyPreferences.class, Integer.class, "hostNameWidth");
    public static final Property<HostKeyPreferences, Integer> TYPE_WIDTH = Property.get(HostKeyPreferences.class, Integer.class, "typeWidth");
    public static final Property<HostKeyPreferences, Integer> PUBLIC_WIDTH = Property.get(HostKeyPreferences.class, Integer.class, "publicWidth");
    public static final Property<HostKeyPreferences, Integer> FINGERPRINT_WIDTH = Property.get(HostKeyPreferences.class, Integer.class, "fingerprintWidth");
    public static final Property<HostKeyPreferences, Dimension> KEY_DIALOG_SIZE = Property.get(HostKeyPreferences.class, Dimension.class, "keyDialogSize");
    public static final Property<HostKeyPreferences, Dimension> IMPORT_DIALOG_SIZE = Property.get(HostKeyPreferences.class, Dimension.class, "importDialogSize");
    public static final Property<HostKeyPreferences, String> KEY_DIRECTORY = Property.get(HostKeyPreferences.class, String.class, "keyDirectory");

    /**
     * Explicit starting widths, kept until load or a setter replaces them; calling
     * setHostNameWidth(100) on a fresh bean fires nothing because the value is unchanged.
     */
    private int hostNameWidth = 100;
    private int typeWidth = 50;
    private int publicWidth = 50;
    private int fingerprintWidth = 150;
    /**
     * A zero-sized default instead of null; the getter returns this same object, so resizing it in
     * place bypasses setKeyDialogSize and fires no change.
     */
    private Dimension keyDialogSize = new Dimension(0, 0);
    private Dimension importDialogSize = new Dimension(0, 0);
    private String keyDirectory = "";

    public final int getHostNameWidth()
    {
        return this.hostNameWidth;
    }

    public final void setHostNameWidth(int hostNameWidth)
    {
        // Primitive comparison: setting 120 when the field holds 100 fires an event with old 100
        // and new 120; setting 120 again fires none.
        if(this.hostNameWidth != hostNameWidth)
        {
            int temp = this.hostNameWidth;
            this.hostNameWidth = hostNameWidth;
            firePropertyChange(HOST_NAME_WIDTH, temp, this.hostNameWidth);
        }
    }

    public final int getTypeWidth()
    {
        return this.typeWidth;
    }

    public final void setTypeWidth(int typeWidth)
    {
        if(this.typeWidth != typeWidth)
        {
            int temp = this.typeWidth;
            this.typeWidth = typeWidth;
            firePropertyChange(TYPE_WIDTH, temp, this.typeWidth);
        }
    }

    public final int getPublicWidth()
    {
        return this.publicWidth;
    }

    public final void setPublicWidth(int publicWidth)
    {
        if(this.publicWidth != publicWidth)
        {
            int temp = this.publicWidth;
            this.publicWidth = publicWidth;
            firePropertyChange(PUBLIC_WIDTH, temp, this.publicWidth);
        }
    }

    public final int getFingerprintWidth()
    {
        return this.fingerprintWidth;
    }

    public final void setFingerprintWidth(int fingerprintWidth)
    {
        if(this.fingerprintWidth != fingerprintWidth)
        {
            int temp = this.fingerprintWidth;
            this.fingerprintWidth = fingerprintWidth;
            firePropertyChange(FINGERPRINT_WIDTH, temp, this.fingerprintWidth);
        }
    }

    public final Dimension getKeyDialogSize()
    {
        return this.keyDialogSize;
    }

    public final void setKeyDialogSize(Dimension keyDialogSize)
    {
        if(!AbstractBean.equals(this.keyDialogSize, keyDialogSize))
        {
            Dimension temp = this.keyDialogSize;
            this.keyDialogSize = keyDialogSize;
            firePropertyChange(KEY_DIALOG_SIZE, temp, this.keyDialogSize);
        }
    }

    public final Dimension getImportDialogSize()
    {
        return this.importDialogSize;
    }

    public final void setImportDialogSize(Dimension importDialogSize)
    {
        if(!AbstractBean.equals(this.importDialogSize, importDialogSize))
        {
            Dimension temp = this.importDialogSize;
            this.importDialogSize = importDialogSize;
            firePropertyChange(IMPORT_DIALOG_SIZE, temp, this.importDialogSize);
        }
    }

    public final String getKeyDirectory()
    {
        return this.keyDirectory;
    }

    public final void setKeyDirectory(String keyDirectory)
    {
        if(!AbstractBean.equals(this.keyDirectory, keyDirectory))
        {
            String temp = this.keyDirectory;
            this.keyDirectory = keyDirectory;
            firePropertyChange(KEY_DIRECTORY, temp, this.keyDirectory);
        }
    }

    /**
     * Builds a new PreferencesSupport on each call, so nothing about the node is kept between load
     * and save.
     */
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
