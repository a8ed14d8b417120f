/*
 * Mirrors the export preferences for the import dialog: three column widths, the dialog's bounds
 * and a source directory, kept as bound bean properties. Setters skip unchanged values and
 * otherwise fire a property change with old and new values. load and save delegate the transfer to
 * and from a Preferences node to PreferencesSupport.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

/**
 * Relies on the implicit constructor, so the defaults come entirely from the field initializers.
 */
public class DefinitionImportPreferences extends AbstractBean implements Persistable {
    public static final Property<DefinitionImportPreferences, Integer> NAME_WIDTH = Property.get(DefinitionImportPreferences.class, Integer.class, "nameWidth");
    public static final Property<DefinitionImportPreferences, Integer> TYPE_WIDTH = Property.get(DefinitionImportPreferences.class, Integer.class, "typeWidth");
    public static final Property<DefinitionImportPreferences, Integer> REASON_WIDTH = Property.get(DefinitionImportPreferences.class, Integer.class, "reasonWidth");
    /**
     * A Rectangle key, so the dialog's position and size are stored and reported as one value.
     */
    public static final Property<DefinitionImportPreferences, Rectangle> IMPORT_DIALOG_RECT = Property.get(DefinitionImportPreferences.class, Rectangle.class, "importDialogRect");
    public static final Property<DefinitionImportPreferences, String> IMPORT_DIRECTORY = Property.get(DefinitionImportPreferences.class, String.class, "importDirectory");

    /**
     * Name, type and reason columns each start at 50.
     */
    private int nameWidth = 50;
    private int typeWidth = 50;
    private int reasonWidth = 50;
    private Rectangle importDialogRect = new Rectangle(0,0,0,0);
    /**
     * Evaluated separately for each instance, so changing user.home affects only beans created
     * afterwards. It falls back to an empty string when the property is unset.
     */
    private String importDirectory = System.getProperty("user.home", "");

    public final int getNameWidth() {
        return nameWidth;
    }

    /**
     * Example: from 50, setNameWidth(50) does nothing, while setNameWidth(60) stores 60 and fires
     * (50, 60).
     */
    public final void setNameWidth(int nameWidth) {
        if (this.nameWidth != nameWidth) {
            int temp = this.nameWidth;
            this.nameWidth = nameWidth;
            firePropertyChange(NAME_WIDTH, temp, this.nameWidth);
        }
    }

    public final int getTypeWidth() {
        return typeWidth;
    }

    public final void setTypeWidth(int typeWidth) {
        if (this.typeWidth != typeWidth) {
            // Capturing the previous width first keeps the event's old value correct.
            int temp = this.typeWidth;
            this.typeWidth = typeWidth;
            firePropertyChange(TYPE_WIDTH, temp, this.typeWidth);
        }
    }

    public final int getReasonWidth() {
        return reasonWidth;
    }

    public final void setReasonWidth(int reasonWidth) {
        if (this.reasonWidth != reasonWidth) {
            int temp = this.reasonWidth;
            this.reasonWidth = reasonWidth;
            firePropertyChange(REASON_WIDTH, temp, this.reasonWidth);
        }
    }

    public final Rectangle getImportDialogRect() {
        return importDialogRect;
    }

    /**
     * Stores the caller's Rectangle reference directly once the equals helper reports a
     * difference.
     */
    public final void setImportDialogRect(Rectangle importDialogRect) {
        if (!equals(this.importDialogRect, importDialogRect)) {
            Rectangle temp = this.importDialogRect;
            this.importDialogRect = importDialogRect;
            firePropertyChange(IMPORT_DIALOG_RECT, temp, this.importDialogRect);
        }
    }

    public final String getImportDirectory() {
        return importDirectory;
    }

    /**
     * Fires only when the equals helper reports a difference from the current directory string.
     */
    public final void setImportDirectory(String importDirectory) {
        if (!equals(this.importDirectory, importDirectory)) {
            String temp = this.importDirectory;
            this.importDirectory = importDirectory;
            firePropertyChange(IMPORT_DIRECTORY, temp, this.importDirectory);
        }
    }

    /**
     * Fills this bean from the node by way of a new PreferencesSupport.
     */
    @Override
    public void load(Preferences node) {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    /**
     * Saves this bean into the node by way of a new PreferencesSupport.
     */
    @Override
    public void save(Preferences node) {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
