/*
 * Contract for objects that read their state from a preferences node and write it back.
 */
package com.meldavex.rx.xmanager.model.prefs;

import java.util.prefs.Preferences;

public interface Persistable {
    void load(Preferences node);
    void save(Preferences node);
}
