/*
 * Where help is opened from: installed help or help on the web.
 */
package com.meldavex.rx.xmanager.model.prefs;

public enum PreferredHelpLocation {
    InstalledHelp,
    HelpOnTheWeb
}
