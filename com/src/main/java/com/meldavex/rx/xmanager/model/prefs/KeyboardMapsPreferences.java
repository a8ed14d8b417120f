/*
 * Groups the persisted layout of a set of keyboard-map dialogs: eight Rectangle bounds and three
 * integers (a splitter location and two widths), each exposed as a bound bean property. All eleven
 * setters share one pattern: return early when the value is unchanged, remember the old value,
 * assign, then call firePropertyChange with the matching Property constant. Rectangle setters
 * compare through AbstractBean.equals and int setters with !=. load and save move the whole set to
 * or from a java.util.prefs node through a fresh PreferencesSupport, handing it this bean.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

public class KeyboardMapsPreferences extends AbstractBean implements Persistable
{
    /**
     * Each constant ties this class and a value type to a property name string equal to the field
     * name. Setters pass the constant to firePropertyChange so the event names the property that
     * changed.
     */
    public static final Property<KeyboardMapsPreferences, Rectangle> KEYBOARD_MAPS_DIALOG_RECTANGLE = Property.get(KeyboardMapsPreferences.class, Rectangle.class, "keyboardMapsDialogRectangle");
    public static final Property<KeyboardMapsPreferences, Rectangle> ADD_VIRTUAL_KEY_DIALOG_RECTANGLE = Property.get(KeyboardMapsPreferences.class, Rectangle.class, "addVirtualKeyDialogRectangle");
    /**
     * The three Integer constants describe int fields, whose values are boxed when the event is
     * fired.
     */
    public static final Property<KeyboardMapsPreferences, Integer> MAP_KEY_SPLITTER_LOCATION = Property.get(KeyboardMapsPreferences.class, Integer.class, "mapKeySplitterLocation");
    public static final Property<KeyboardMapsPreferences, Integer> MAPKEY_KEY_WIDTH = Property.get(KeyboardMapsPreferences.class, Integer.class, "mapKeyKeyWidth");
    public static final Property<KeyboardMapsPreferences, Integer> MAPKEY_KEY_SYM_WIDTH = Property.get(KeyboardMapsPreferences.class, Integer.class, "mapKeyKeySymWidth");
    public static final Property<KeyboardMapsPreferences, Rectangle> CHOOSE_X_KEY_SYM_DIALOG_RECTANGLE = Property.get(KeyboardMapsPreferences.class, Rectangle.class, "chooseXKeySymDialogRectangle");
    public static final Property<KeyboardMapsPreferences, Rectangle> ADD_RESERVED_KEYCODE_DIALOG_RECTANGLE = Property.get(KeyboardMapsPreferences.class, Rectangle.class, "addReservedKeycodeDialogRectangle");
    public static final Property<KeyboardMapsPreferences, Rectangle> KEYSTROKE_TEST_DIALOG_RECTANGLE = Property.get(KeyboardMapsPreferences.class, Rectangle.class, "keystrokeTestDialogRectangle");
    public static final Property<KeyboardMapsPreferences, Rectangle> COMPILED_KEYMAP_DIALOG_RECTANGLE = Property.get(KeyboardMapsPreferences.class, Rectangle.class, "compiledKeymapDialogRectangle");
    public static final Property<KeyboardMapsPreferences, Rectangle> ADD_MACRO_ENTRY_DIALOG_RECTANGLE = Property.get(KeyboardMapsPreferences.class, Rectangle.class, "addMacroEntryDialogRectangle");
    public static final Property<KeyboardMapsPreferences, Rectangle> LOCATE_MAPPING_DIALOG_RECTANGLE = Property.get(KeyboardMapsPreferences.class, Rectangle.class, "locateMappingDialogRectangle");

    /**
     * Rectangle fields start as all-zero rectangles rather than null, so a freshly constructed
     * bean has a value for every property before load runs.
     */
    private Rectangle keyboardMapsDialogRectangle = new Rectangle(0, 0, 0, 0);
    private Rectangle addVirtualKeyDialogRectangle = new Rectangle(0, 0, 0, 0);
    /**
     * These three int fields have no initializer and so start at Java's default of 0, unlike the
     * widths in HostKeyPreferences, which are given explicit starting values.
     */
    private int mapKeySplitterLocation;
    private int mapKeyKeyWidth;
    private int mapKeyKeySymWidth;
    private Rectangle chooseXKeySymDialogRectangle = new Rectangle(0, 0, 0, 0);
    private Rectangle addReservedKeycodeDialogRectangle = new Rectangle(0, 0, 0, 0);
    private Rectangle keystrokeTestDialogRectangle = new Rectangle(0, 0, 0, 0);
    private Rectangle compiledKeymapDialogRectangle = new Rectangle(0, 0, 0, 0);
    private Rectangle addMacroEntryDialogRectangle = new Rectangle(0, 0, 0, 0);
    private Rectangle locateMappingDialogRectangle = new Rectangle(0, 0, 0, 0);

    /**
     * Returns the stored object itself. Moving or resizing that object in place never calls the
     * setter, so listeners receive no event.
     */
    public final Rectangle getKeyboardMapsDialogRectangle()
    {
        return this.keyboardMapsDialogRectangle;
    }

    /**
     * Passing an equal rectangle does nothing. Passing a different one, say 10,10,400,300 in place
     * of 0,0,0,0, fires an event whose old value is the previous object and whose new value is the
     * argument.
     */
    public final void setKeyboardMapsDialogRectangle(Rectangle keyboardMapsDialogRectangle)
    {
        if(!AbstractBean.equals(this.keyboardMapsDialogRectangle, keyboardMapsDialogRectangle))
        {
            Rectangle temp = this.keyboardMapsDialogRectangle;
            this.keyboardMapsDialogRectangle = keyboardMapsDialogRectangle;
            firePropertyChange(KEYBOARD_MAPS_DIALOG_RECTANGLE, temp, this.keyboardMapsDialogRectangle);
        }
    }

    public final Rectangle getAddVirtualKeyDialogRectangle()
    {
        return this.addVirtualKeyDialogRectangle;
    }

    public final void setAddVirtualKeyDialogRectangle(Rectangle addVirtualKeyDialogRectangle)
    {
        if(!AbstractBean.equals(this.addVirtualKeyDialogRectangle, addVirtualKeyDialogRectangle))
        {
            Rectangle temp = this.addVirtualKeyDialogRectangle;
            this.addVirtualKeyDialogRectangle = addVirtualKeyDialogRectangle;
            firePropertyChange(ADD_VIRTUAL_KEY_DIALOG_RECTANGLE, temp, this.addVirtualKeyDialogRectangle);
        }
    }

    public final int getMapKeySplitterLocation()
    {
        return this.mapKeySplitterLocation;
    }

    /**
     * int comparison: moving the splitter from 0 to 250 fires old 0 and new 250; a repeat call
     * with 250 does nothing.
     */
    public final void setMapKeySplitterLocation(int mapKeySplitterLocation)
    {
        if(this.mapKeySplitterLocation != mapKeySplitterLocation)
        {
            int temp = this.mapKeySplitterLocation;
            this.mapKeySplitterLocation = mapKeySplitterLocation;
            firePropertyChange(MAP_KEY_SPLITTER_LOCATION, temp, this.mapKeySplitterLocation);
        }
    }

    public final int getMapKeyKeyWidth()
    {
        return this.mapKeyKeyWidth;
    }

    /**
     * Same early-return rule as the splitter setter. The width is stored as given, with no range
     * check, so a zero or negative value is kept.
     */
    public final void setMapKeyKeyWidth(int mapKeyKeyWidth)
    {
        if(this.mapKeyKeyWidth != mapKeyKeyWidth)
        {
            int temp = this.mapKeyKeyWidth;
            this.mapKeyKeyWidth = mapKeyKeyWidth;
            firePropertyChange(MAPKEY_KEY_WIDTH, temp, this.mapKeyKeyWidth);
        }
    }

    public final int getMapKeyKeySymWidth()
    {
        return this.mapKeyKeySymWidth;
    }

    public final void setMapKeyKeySymWidth(int mapKeyKeySymWidth)
    {
        if(this.mapKeyKeySymWidth != mapKeyKeySymWidth)
        {
            int temp = this.mapKeyKeySymWidth;
            this.mapKeyKeySymWidth = mapKeyKeySymWidth;
            firePropertyChange(MAPKEY_KEY_SYM_WIDTH, temp, this.mapKeyKeySymWidth);
        }
    }

    public final Rectangle getChooseXKeySymDialogRectangle()
    {
        return this.chooseXKeySymDialogRectangle;
    }

    /**
     * Follows the Rectangle setter pattern; the old object is saved in temp before assignment so
     * the event can report it.
     */
    public final void setChooseXKeySymDialogRectangle(Rectangle chooseXKeySymDialogRectangle)
    {
        if(!AbstractBean.equals(this.chooseXKeySymDialogRectangle, chooseXKeySymDialogRectangle))
        {
            Rectangle temp = this.chooseXKeySymDialogRectangle;
            this.chooseXKeySymDialogRectangle = chooseXKeySymDialogRectangle;
            firePropertyChange(CHOOSE_X_KEY_SYM_DIALOG_RECTANGLE, temp, this.chooseXKeySymDialogRectangle);
        }
    }

    public final Rectangle getAddReservedKeycodeDialogRectangle()
    {
        return this.addReservedKeycodeDialogRectangle;
    }

    public final void setAddReservedKeycodeDialogRectangle(Rectangle addReservedKeycodeDialogRectangle)
    {
        if(!AbstractBean.equals(this.addReservedKeycodeDialogRectangle, addReservedKeycodeDialogRectangle))
        {
            Rectangle temp = this.addReservedKeycodeDialogRectangle;
            this.addReservedKeycodeDialogRectangle = addReservedKeycodeDialogRectangle;
            firePropertyChange(ADD_RESERVED_KEYCODE_DIALOG_RECTANGLE, temp, this.addReservedKeycodeDialogRectangle);
        }
    }

    public final Rectangle getKeystrokeTestDialogRectangle()
    {
        return this.keystrokeTestDialogRectangle;
    }

    public final void setKeystrokeTestDialogRectangle(Rectangle keystrokeTestDialogRectangle)
    {
        if(!AbstractBean.equals(this.keystrokeTestDialogRectangle, keystrokeTestDialogRectangle))
        {
            Rectangle temp = this.keystrokeTestDialogRectangle;
            this.keystrokeTestDialogRectangle = keystrokeTestDialogRectangle;
            firePropertyChange(KEYSTROKE_TEST_DIALOG_RECTANGLE, temp, this.keystrokeTestDialogRectangle);
        }
    }

    public final Rectangle getCompiledKeymapDialogRectangle()
    {
        return this.compiledKeymapDialogRectangle;
    }

    public final void setCompiledKeymapDialogRectangle(Rectangle compiledKeymapDialogRectangle)
    {
        if(!AbstractBean.equals(this.compiledKeymapDialogRectangle, compiledKeymapDialogRectangle))
        {
            Rectangle temp = this.compiledKeymapDialogRectangle;
            this.compiledKeymapDialogRectangle = compiledKeymapDialogRectangle;
            firePropertyChange(COMPILED_KEYMAP_DIALOG_RECTANGLE, temp, this.compiledKeymapDialogRectangle);
        }
    }

    public final Rectangle getAddMacroEntryDialogRectangle()
    {
        return this.addMacroEntryDialogRectangle;
    }

    public final void setAddMacroEntryDialogRectangle(Rectangle addMacroEntryDialogRectangle)
    {
        if(!AbstractBean.equals(this.addMacroEntryDialogRectangle, addMacroEntryDialogRectangle))
        {
            Rectangle temp = this.addMacroEntryDialogRectangle;
            this.addMacroEntryDialogRectangle = addMacroEntryDialogRectangle;
            firePropertyChange(ADD_MACRO_ENTRY_DIALOG_RECTANGLE, temp, this.addMacroEntryDialogRectangle);
        }
    }

    public final Rectangle getLocateMappingDialogRectangle()
    {
        return this.locateMappingDialogRectangle;
    }

    /**
     * Last of the eight Rectangle setters, each paired with its own constant; passing another
     * constant here would report the change under that property's name.
     */
    public final void setLocateMappingDialogRectangle(Rectangle locateMappingDialogRectangle)
    {
        if(!AbstractBean.equals(this.locateMappingDialogRectangle, locateMappingDialogRectangle))
        {
            Rectangle temp = this.locateMappingDialogRectangle;
            this.locateMappingDialogRectangle = locateMappingDialogRectangle;
            firePropertyChange(LOCATE_MAPPING_DIALOG_RECTANGLE, temp, this.locateMappingDialogRectangle);
        }
    }

    /**
     * Creates a PreferencesSupport over the given node for this call only and asks it to read all
     * properties into this bean.
     */
    @Override public void load(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    /**
     * Mirror of load: a fresh PreferencesSupport over the given node writes all properties of this
     * bean out.
     */
    @Override public void save(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
