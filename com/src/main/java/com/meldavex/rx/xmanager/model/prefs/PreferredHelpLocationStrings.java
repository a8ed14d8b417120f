/*
 * Maps each help-location choice to a resource key in the XManager bundle so that EnumStrings can
 * give its display text. strings is the single shared instance, built when the class loads.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class PreferredHelpLocationStrings extends EnumStrings<PreferredHelpLocation> {
    public static final PreferredHelpLocationStrings strings = new PreferredHelpLocationStrings();

    private PreferredHelpLocationStrings() {
        // createKeys is static so it can run inside the super call, before the instance exists.
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }

    private synchronized static Map<PreferredHelpLocation, String> createKeys() {
        final Map<PreferredHelpLocation, String> keys = new HashMap<>();
        keys.put(PreferredHelpLocation.InstalledHelp, "CHOICEITEM_UseInstalledHelp");
        keys.put(PreferredHelpLocation.HelpOnTheWeb,  "CHOICEITEM_UseWebHelp");
        return keys;
    }
}
