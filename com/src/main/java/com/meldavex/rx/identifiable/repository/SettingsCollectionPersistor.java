/*
 * Contract for a settings persistor; the implementation's close stops scheduled writes and saves
 * once.
 */
package com.meldavex.rx.identifiable.repository;

public interface SettingsCollectionPersistor {
    void close();
}
