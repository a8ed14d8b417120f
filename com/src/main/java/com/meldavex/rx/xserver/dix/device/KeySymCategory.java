/*
 * Lists the groups that keysyms are sorted into, and gives each group a display name from a
 * localized string table.
 */
package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.xmanager.view.keyboardmap.KeySymCategoryStrings;

public enum KeySymCategory {
    Special, ControlCharacters, InternationalKeyboard,
    CursorControl, MiscellaneousFunctions, NumericKeypad, FunctionKeys,
    Modifiers, ISO9995, IBM3270TerminalKeys,
    Latin1, Latin2, Latin3, Latin4,  Latin8, Latin9,
    Katakana, Arabic, Cyrillic, Greek, 
    Technical, LineDrawing, Publishing, APL,
    Hebrew, Thai, Korean, Euro, MiscPlatform, Deprecated;

    public String getLocalizedName() {
        String ret = KeySymCategoryStrings.strings.getString(this);
        // If the table has no entry for this constant, the constant's own name is used instead.
        return ret == null ? name() : ret;
    }

}
