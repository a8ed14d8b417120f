/*
 * Holds two persisted UI settings, a dialog rectangle and a directory string, as bound bean
 * properties, and copies them to or from a java.util.prefs node through PreferencesSupport. Each
 * setter compares the old and new value with AbstractBean's two-argument equals helper, assigns,
 * then passes both values to firePropertyChange with the matching Property constant. load and save
 * each wrap the given node in a fresh PreferencesSupport and hand it this bean.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

public class FontPreferences extends AbstractBean implements Persistable
{
    public static final Property<FontPreferences, Rectangle> FONT_DIALOG_RECTANGLE = Property.get(FontPreferences.class, Rectangle.class, "fontDialogRectangle");
    public static final Property<FontPreferences, String> FONT_DIRECTORY = Property.get(FontPreferences.class, String.class, "fontDirectory");

    /**
     * Starts as an all-zero rectangle rather than null; the getter hands out this same object, so
     * changing it in place skips the setter and fires no change.
     */
    private Rectangle fontDialogRectangle = new Rectangle(0, 0, 0, 0);
    private String fontDirectory = "";

    public final Rectangle getFontDialogRectangle()
    {
        return this.fontDialogRectangle;
    }

    public final void setFontDialogRectangle(Rectangle fontDialogRectangle)
    {
        if(!equals(this.fontDialogRectangle, fontDialogRectangle))
        {
            Rectangle temp = this.fontDialogRectangle;
            this.fontDialogRectangle = fontDialogRectangle;
            firePropertyChange(FONT_DIALOG_RECTANGLE, temp, this.fontDialogRectangle);
        }
    }

    public final String getFontDirectory()
    {
        return this.fontDirectory;
    }

    public final void setFontDirectory(String fontDirectory)
    {
        if(!equals(this.fontDirectory, fontDirectory))
        {
            String temp = this.fontDirectory;
            this.fontDirectory = fontDirectory;
            firePropertyChange(FONT_DIRECTORY, temp, this.fontDirectory);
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
