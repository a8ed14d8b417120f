package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xmanager.view.EnumStrings;
import com.meldavex.rx.xserver.dix.device.KeySymCategory;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Resource keys in the XManager bundle for each KeySymCategory, used to name the categories of the keysym tree.
 * Each key is "KeyboardMapDLG_KeySymCategory_" followed by the category's constant name.
 */
public class KeySymCategoryStrings extends EnumStrings<KeySymCategory>
{
    public static final KeySymCategoryStrings strings = new KeySymCategoryStrings();

    private static synchronized Map<KeySymCategory, String> createKeys()
    {
        HashMap<KeySymCategory, String> ret = new HashMap<KeySymCategory, String>();
        for (KeySymCategory category : KeySymCategory.values())
            ret.put(category, "KeyboardMapDLG_KeySymCategory_" + category.name());
        return ret;
    }

    private KeySymCategoryStrings()
    {
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
