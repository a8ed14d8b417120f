/*
 * Settings collection factory whose collections keep everything in in-memory maps. Each generic
 * category gets a plain VolatileCollection, while users, user status and font data get subclasses
 * that add name, user-id and hash lookups.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.Identifiable;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

public class VolatileSettingsCollectionFactory extends SettingsCollectionFactory {
    public VolatileSettingsCollectionFactory(String location, JAXBContext context) {
        super(location, context, false);
    }

    @Override @NotNull
    protected <T extends Identifiable> IdentifiableCollection<T> createCollection(Class<T> t) {
        return new VolatileCollection<T>(t);
    }

    @Override
    protected UserCollection createUserCollection() {
        return new VolatileUserCollection();
    }

    @Override
    protected UserStatusCollection createUserStatusCollection() {
        return new VolatileUserStatusCollection();
    }

    @Override
    protected FontDataCollection createFontDataCollection() {
        return new VolatileFontDataCollection();
    }
}
