/*
 * Upgrades, opens and closes the settings database; AbstractRepositoryFactory calls upgrade before
 * open.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.collection.SettingsCollectionFactory;
import com.meldavex.rx.messages.RXException;

public interface DatabaseFactory {
    void upgrade() throws RXException;
    SettingsCollectionFactory open() throws RXException;
    void close(SettingsCollectionFactory database);
}
