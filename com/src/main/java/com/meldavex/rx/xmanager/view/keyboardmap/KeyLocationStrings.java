package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xmanager.view.EnumStrings;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Resource keys in the XManager bundle for each KeyLocation, used wherever a key location is shown.
 */
public class KeyLocationStrings extends EnumStrings<KeyLocation>
{
    public static final KeyLocationStrings strings = new KeyLocationStrings();

    private static synchronized Map<KeyLocation, String> createKeys()
    {
        HashMap<KeyLocation, String> ret = new HashMap<KeyLocation, String>();
        ret.put(KeyLocation.UNKNOWN, "KeyboardMapDLG_LIST_KeyLocation_Unknown");
        ret.put(KeyLocation.KEY_LOCATION_STANDARD, "KeyboardMapDLG_LIST_KeyLocation_Standard");
        ret.put(KeyLocation.KEY_LOCATION_LEFT, "KeyboardMapDLG_LIST_KeyLocation_Left");
        ret.put(KeyLocation.KEY_LOCATION_RIGHT, "KeyboardMapDLG_LIST_KeyLocation_Right");
        ret.put(KeyLocation.KEY_LOCATION_NUMPAD, "KeyboardMapDLG_LIST_KeyLocation_NumericKeypad");
        return ret;
    }

    private KeyLocationStrings()
    {
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
