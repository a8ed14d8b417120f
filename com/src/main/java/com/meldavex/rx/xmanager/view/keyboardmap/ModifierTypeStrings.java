/*
 * Gives each modifier type a display label by mapping it to a key in the XManager resource bundle,
 * and hands both the bundle and the map to the EnumStrings base. The single shared instance is
 * what the modifier column renderer in the map panel uses.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xmanager.model.keyboard.ModifierType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class ModifierTypeStrings extends EnumStrings<ModifierType>
{
    public static final ModifierTypeStrings strings = new ModifierTypeStrings();

    /**
     * The values are resource keys rather than display text, and all eight modifier types listed
     * here get an entry.
     */
    private static synchronized Map<ModifierType, String> createKeys()
    {
        HashMap<ModifierType, String> ret = new HashMap<ModifierType, String>();
        ret.put(ModifierType.SHIFT, "KeyboardMapDLG_ModifierMapP_LIST_Shift");
        ret.put(ModifierType.SHIFT_LOCK, "KeyboardMapDLG_ModifierMapP_LIST_ShiftLock");
        ret.put(ModifierType.CONTROL, "KeyboardMapDLG_ModifierMapP_LIST_Control");
        ret.put(ModifierType.ALT, "KeyboardMapDLG_ModifierMapP_LIST_Alt");
        ret.put(ModifierType.MODE_SWITCH, "KeyboardMapDLG_ModifierMapP_LIST_MODE_SWITCH");
        ret.put(ModifierType.MOD3, "KeyboardMapDLG_ModifierMapP_LIST_MOD3");
        ret.put(ModifierType.MOD4, "KeyboardMapDLG_ModifierMapP_LIST_MOD4");
        ret.put(ModifierType.MOD5, "KeyboardMapDLG_ModifierMapP_LIST_MOD5");
        return ret;
    }

    private ModifierTypeStrings()
    {
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
