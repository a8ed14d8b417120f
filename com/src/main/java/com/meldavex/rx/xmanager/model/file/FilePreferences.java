/*
 * Holds a dialog's bounds and a file path as observable bean properties, and copies them to and
 * from a java.util.prefs node through the Persistable load and save methods. A setter fires a
 * property change with the old and new values only when the inherited equals helper reports a
 * difference. Both load and save hand the whole bean to a PreferencesSupport built around the
 * given node.
 */
package com.meldavex.rx.xmanager.model.file;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.xmanager.model.prefs.Persistable;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

public class FilePreferences extends AbstractBean implements Persistable {


    public final static Property<FilePreferences, Rectangle> DIALOG_RECT = Property.get(FilePreferences.class, Rectangle.class, "dialogRect");

    public final static Property<FilePreferences, String> FILE_PATH = Property.get(FilePreferences.class, String.class, "filePath");


    /**
     * Starts as an all-zero rectangle until a stored or set value replaces it.
     */
    private Rectangle dialogRect = new Rectangle(0, 0, 0, 0);
    /**
     * Falls back to an empty string when the user.home system property is absent.
     */
    private String filePath = System.getProperty("user.home", "");


    public final Rectangle getDialogRect() {
        return dialogRect;
    }

    public final void setDialogRect(Rectangle dialogRect) {
        if (!equals(this.dialogRect, dialogRect)) {
            Rectangle temp = this.dialogRect;
            this.dialogRect = dialogRect;
            firePropertyChange(DIALOG_RECT, temp, this.dialogRect);
        }
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        if (!equals(this.filePath, filePath)) {
            String temp = this.filePath;
            this.filePath = filePath;
            firePropertyChange(FILE_PATH, temp, this.filePath);
        }
    }

    @Override
    public void load(Preferences node) {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    @Override
    public void save(Preferences node) {
        // Builds a fresh PreferencesSupport for each call, so no node is kept between a load and a
        // save.
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }

}
