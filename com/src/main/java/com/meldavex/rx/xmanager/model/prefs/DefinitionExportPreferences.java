/*
 * Stores the export dialog's layout as bound bean properties, saved through java.util.prefs: three
 * column widths, the dialog's bounds and a target directory. Each setter stores the value and
 * fires a property change with the old and new values only when they differ. load and save hand
 * this bean to a PreferencesSupport built over the given Preferences node.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

/**
 * No constructor is declared, so the implicit one runs the field initializers below.
 */
public class DefinitionExportPreferences extends AbstractBean implements Persistable {
    /**
     * The name strings match the backing fields, and each setter fires only its own key.
     */
    public static final Property<DefinitionExportPreferences, Integer> NAME_WIDTH = Property.get(DefinitionExportPreferences.class, Integer.class, "nameWidth");
    public static final Property<DefinitionExportPreferences, Integer> TYPE_WIDTH = Property.get(DefinitionExportPreferences.class, Integer.class, "typeWidth");
    public static final Property<DefinitionExportPreferences, Integer> REASON_WIDTH = Property.get(DefinitionExportPreferences.class, Integer.class, "reasonWidth");
    public static final Property<DefinitionExportPreferences, Rectangle> EXPORT_DIALOG_RECT = Property.get(DefinitionExportPreferences.class, Rectangle.class, "exportDialogRect");
    public static final Property<DefinitionExportPreferences, String> EXPORT_DIRECTORY = Property.get(DefinitionExportPreferences.class, String.class, "exportDirectory");

    /**
     * All three columns default to 50.
     */
    private int nameWidth = 50;
    private int typeWidth = 50;
    private int reasonWidth = 50;
    private Rectangle exportDialogRect = new Rectangle(0,0,0,0);
    /**
     * Read from the user.home system property at construction. If that property is absent, the
     * empty-string fallback is used instead of null.
     */
    private String exportDirectory = System.getProperty("user.home", "");

    public final int getNameWidth() {
        return nameWidth;
    }

    /**
     * Example: setNameWidth(70) from the default 50 fires (50, 70). A second call with 70 changes
     * nothing and fires nothing.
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
            // The old width is captured before assignment so the event carries both values.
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

    public final Rectangle getExportDialogRect() {
        return exportDialogRect;
    }

    /**
     * Object comparison goes through the inherited equals helper, and the caller's Rectangle is
     * kept without copying.
     */
    public final void setExportDialogRect(Rectangle exportDialogRect) {
        if (!equals(this.exportDialogRect, exportDialogRect)) {
            Rectangle temp = this.exportDialogRect;
            this.exportDialogRect = exportDialogRect;
            firePropertyChange(EXPORT_DIALOG_RECT, temp, this.exportDialogRect);
        }
    }

    public final String getExportDirectory() {
        return exportDirectory;
    }

    /**
     * Replaces the user.home default, which sits in the field from construction on.
     */
    public final void setExportDirectory(String exportDirectory) {
        if (!equals(this.exportDirectory, exportDirectory)) {
            String temp = this.exportDirectory;
            this.exportDirectory = exportDirectory;
            firePropertyChange(EXPORT_DIRECTORY, temp, this.exportDirectory);
        }
    }

    /**
     * Reads this bean's values from the node through a new PreferencesSupport.
     */
    @Override
    public void load(Preferences node) {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    /**
     * Writes this bean's values to the node through a new PreferencesSupport.
     */
    @Override
    public void save(Preferences node) {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
