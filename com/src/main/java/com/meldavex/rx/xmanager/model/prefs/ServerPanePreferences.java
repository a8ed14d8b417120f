/*
 * Holds whether each of seven collapsible sections of the server pane is expanded, as bound bean
 * properties that notify listeners on change. Each field has a public Property constant, an
 * is-getter and a setter that fires a property change event only when the value actually differs.
 * load and save pass the whole bean to a PreferencesSupport wrapped around the given node, which
 * reads or writes its properties in one call. Only the general section starts expanded.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.util.prefs.Preferences;

/**
 * Class used to store state information specific to the server
 * pane on the main window.
 */
@SuppressWarnings("WeakerAccess")
public class ServerPanePreferences extends AbstractBean implements Persistable
{
    /**
     * Each descriptor ties this class to a Boolean property by name; the name string matches the
     * backing field and the is/set accessor pair, so renaming one without the others breaks that
     * match.
     */
    public static final Property<ServerPanePreferences, Boolean> GENERAL_EXPANDED = Property.get(ServerPanePreferences.class, Boolean.class, "generalExpanded");

    public static final Property<ServerPanePreferences, Boolean> FONTS_EXPANDED = Property.get(ServerPanePreferences.class, Boolean.class, "fontsExpanded");

    public static final Property<ServerPanePreferences, Boolean> COLORS_EXPANDED = Property.get(ServerPanePreferences.class, Boolean.class, "colorsExpanded");

    public static final Property<ServerPanePreferences, Boolean> WINDOWING_EXPANDED = Property.get(ServerPanePreferences.class, Boolean.class, "windowingExpanded");

    public static final Property<ServerPanePreferences, Boolean> MOUSE_EXPANDED = Property.get(ServerPanePreferences.class, Boolean.class, "mouseExpanded");

    public static final Property<ServerPanePreferences, Boolean> EXTENSIONS_EXPANDED = Property.get(ServerPanePreferences.class, Boolean.class, "extensionsExpanded");

    public static final Property<ServerPanePreferences, Boolean> KEYBOARD_EXPANDED = Property.get(ServerPanePreferences.class, Boolean.class, "keyboardExpanded");

    /**
     * Defaults used until load replaces them: the general section starts open and every other
     * section starts closed.
     */
    private boolean generalExpanded = true;

    private boolean fontsExpanded = false;

    private boolean colorsExpanded = false;

    private boolean windowingExpanded = false;

    private boolean mouseExpanded = false;

    private boolean extensionsExpanded = false;

    private boolean keyboardExpanded = false;

    public final boolean isGeneralExpanded()
    {
        return generalExpanded;
    }

    /**
     * Every setter here follows the same pattern: compare, remember the old value, assign, then
     * fire with old and new. For example, setGeneralExpanded(false) on a fresh object fires true
     * to false, and a second identical call fires nothing.
     */
    public final void setGeneralExpanded(boolean bValue)
    {
        // Skipping equal values keeps listeners from receiving events that carry no change, such
        // as when load writes back a value that is already stored.
        if (generalExpanded != bValue)
        {
            // The old value is saved before the field is overwritten, because the event needs both
            // the previous and the new state.
            boolean temp = generalExpanded;
            generalExpanded = bValue;
            firePropertyChange(GENERAL_EXPANDED, temp, generalExpanded);
        }
    }

    public final boolean isFontsExpanded()
    {
        return fontsExpanded;
    }

    public final void setFontsExpanded(boolean bValue)
    {
        if (fontsExpanded != bValue)
        {
            boolean temp = fontsExpanded;
            fontsExpanded = bValue;
            firePropertyChange(FONTS_EXPANDED, temp, fontsExpanded);
        }
    }

    public final boolean isColorsExpanded()
    {
        return colorsExpanded;
    }

    public final void setColorsExpanded(boolean bValue)
    {
        if (colorsExpanded != bValue)
        {
            boolean temp = colorsExpanded;
            colorsExpanded = bValue;
            firePropertyChange(COLORS_EXPANDED, temp, colorsExpanded);
        }
    }

    public final boolean isWindowingExpanded()
    {
        return windowingExpanded;
    }

    public final void setWindowingExpanded(boolean bValue)
    {
        if (windowingExpanded != bValue)
        {
            boolean temp = windowingExpanded;
            windowingExpanded = bValue;
            firePropertyChange(WINDOWING_EXPANDED, temp, windowingExpanded);
        }
    }

    public final boolean isMouseExpanded()
    {
        return mouseExpanded;
    }

    public final void setMouseExpanded(boolean bValue)
    {
        if (mouseExpanded != bValue)
        {
            boolean temp = mouseExpanded;
            mouseExpanded = bValue;
            firePropertyChange(MOUSE_EXPANDED, temp, mouseExpanded);
        }
    }

    public final boolean isExtensionsExpanded()
    {
        return extensionsExpanded;
    }

    public final void setExtensionsExpanded(boolean bValue)
    {
        if (extensionsExpanded != bValue)
        {
            boolean temp = extensionsExpanded;
            extensionsExpanded = bValue;
            firePropertyChange(EXTENSIONS_EXPANDED, temp, extensionsExpanded);
        }
    }

    public final boolean isKeyboardExpanded()
    {
        return keyboardExpanded;
    }

    public final void setKeyboardExpanded(boolean bValue)
    {
        if (keyboardExpanded != bValue)
        {
            boolean temp = keyboardExpanded;
            keyboardExpanded = bValue;
            firePropertyChange(KEYBOARD_EXPANDED, temp, keyboardExpanded);
        }
    }


    /**
     * A new PreferencesSupport is built on each call, so no node is held between loads; the bean
     * itself is handed over so the reader can fill it in.
     */
    @Override
    public void load(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    /**
     * Mirrors load on the same kind of node, so a node written here can later be read back by
     * load.
     */
    @Override
    public void save(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
