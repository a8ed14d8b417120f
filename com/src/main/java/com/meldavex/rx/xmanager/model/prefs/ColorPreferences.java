/*
 * Keeps the layout state for the color dialogs as bound bean properties and persists it through
 * java.util.prefs: two column widths, one dialog's bounds, two dialog sizes and a directory
 * string. Setters fire a property change with old and new values only when the value differs. They
 * use != for the int widths and the inherited equals helper for the object values. load and save
 * wrap the given Preferences node in a PreferencesSupport and pass this bean to it to read or
 * write.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.prefs.Preferences;

public class ColorPreferences extends AbstractBean implements Persistable {
    /**
     * One key per property, with a name string matching the field it reports on.
     * COLOR_DIALOG_RECTANGLE carries a whole Rectangle, so position and size change together.
     */
    public static final Property<ColorPreferences, Integer> SAMPLE_WIDTH = Property.get(ColorPreferences.class, Integer.class, "sampleWidth");
    public static final Property<ColorPreferences, Integer> NAME_WIDTH = Property.get(ColorPreferences.class, Integer.class, "nameWidth");
    public static final Property<ColorPreferences, Rectangle> COLOR_DIALOG_RECTANGLE = Property.get(ColorPreferences.class, Rectangle.class, "colorDialogRectangle");
    public static final Property<ColorPreferences, Dimension> SAVE_AS_DIALOG_SIZE = Property.get(ColorPreferences.class, Dimension.class, "saveAsDialogSize");
    public static final Property<ColorPreferences, Dimension> IMPORT_DIALOG_SIZE = Property.get(ColorPreferences.class, Dimension.class, "importDialogSize");
    public static final Property<ColorPreferences, String> COLOR_DIRECTORY = Property.get(ColorPreferences.class, String.class, "colorDirectory");

    /**
     * Empty; the field initializers below supply every default.
     */
    public ColorPreferences() {
    }

    /**
     * Defaults: name column 30, sample column 80.
     */
    private int nameWidth = 30;
    private int sampleWidth = 80;
    /**
     * Unlike the shared default in the client-pane preferences, each instance builds its own zero
     * Rectangle and Dimension objects here.
     */
    private Rectangle colorDialogRectangle = new Rectangle(0,0,0,0);
    private Dimension saveAsDialogSize = new Dimension(0,0);
    private Dimension importDialogSize = new Dimension(0,0);
    /**
     * Starts as an empty string rather than null, so getColorDirectory returns non-null until a
     * setter stores null.
     */
    private String colorDirectory = "";

    public final int getNameWidth() {
        return nameWidth;
    }

    /**
     * Example: from the default 30, setNameWidth(45) fires (30, 45). A repeated 45 is ignored.
     */
    public final void setNameWidth(int nameWidth) {
        if (this.nameWidth != nameWidth) {
            int temp = this.nameWidth;
            this.nameWidth = nameWidth;
            firePropertyChange(NAME_WIDTH, temp, this.nameWidth);
        }
    }

    public final int getSampleWidth() {
        return sampleWidth;
    }

    public final void setSampleWidth(int sampleWidth) {
        if (this.sampleWidth != sampleWidth) {
            int temp = this.sampleWidth;
            this.sampleWidth = sampleWidth;
            firePropertyChange(SAMPLE_WIDTH, temp, this.sampleWidth);
        }
    }

    public final Rectangle getColorDialogRectangle() {
        return colorDialogRectangle;
    }

    /**
     * The stored Rectangle is the caller's object, not a copy, and the getter hands out that same
     * object.
     */
    public final void setColorDialogRectangle(Rectangle colorDialogRectangle) {
        if (!equals(this.colorDialogRectangle, colorDialogRectangle)) {
            Rectangle temp = this.colorDialogRectangle;
            this.colorDialogRectangle = colorDialogRectangle;
            firePropertyChange(COLOR_DIALOG_RECTANGLE, temp, this.colorDialogRectangle);
        }
    }

    public final Dimension getSaveAsDialogSize() {
        return saveAsDialogSize;
    }

    public final void setSaveAsDialogSize(Dimension saveAsDialogSize) {
        if (!equals(this.saveAsDialogSize, saveAsDialogSize)) {
            Dimension temp = this.saveAsDialogSize;
            this.saveAsDialogSize = saveAsDialogSize;
            firePropertyChange(SAVE_AS_DIALOG_SIZE, temp, this.saveAsDialogSize);
        }
    }

    public final Dimension getImportDialogSize() {
        return importDialogSize;
    }

    public final void setImportDialogSize(Dimension importDialogSize) {
        if (!equals(this.importDialogSize, importDialogSize)) {
            Dimension temp = this.importDialogSize;
            this.importDialogSize = importDialogSize;
            firePropertyChange(IMPORT_DIALOG_SIZE, temp, this.importDialogSize);
        }
    }

    public final String getColorDirectory() {
        return colorDirectory;
    }

    /**
     * Strings are compared through the equals helper, so an equal but distinct string is not
     * reported as a change when that helper compares by value.
     */
    public final void setColorDirectory(String colorDirectory) {
        if (!equals(this.colorDirectory, colorDirectory)) {
            String temp = this.colorDirectory;
            this.colorDirectory = colorDirectory;
            firePropertyChange(COLOR_DIRECTORY, temp, this.colorDirectory);
        }
    }

    /**
     * Builds a PreferencesSupport over the node and lets it read into this bean.
     */
    @Override
    public void load(Preferences node) {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    /**
     * Builds a PreferencesSupport over the node and lets it write this bean out.
     */
    @Override
    public void save(Preferences node) {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
