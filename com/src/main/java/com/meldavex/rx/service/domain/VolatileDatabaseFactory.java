/*
 * Serves an in-memory settings collection as a DatabaseFactory. open returns the same
 * VolatileSettingsCollectionFactory every time, upgrade does nothing, and close leaves the
 * collection in place. Stored data therefore lasts as long as this factory instance.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.collection.SettingsCollectionFactory;
import com.meldavex.rx.identifiable.collection.VolatileSettingsCollectionFactory;
import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.NotNull;

public class VolatileDatabaseFactory implements DatabaseFactory
    {
    /**
     * Created once per factory with the label <volatile> and the current Context, and shared by
     * every open call.
     */
    private final VolatileSettingsCollectionFactory collectionFactory = new VolatileSettingsCollectionFactory("<volatile>", Context.get());

    @Override
    public void upgrade() throws RXException
        {
        }

    @NotNull
    @Override
    public SettingsCollectionFactory open() throws RXException
        {
        return collectionFactory;
        }

    @Override
    public void close(SettingsCollectionFactory database)
        {
        // Do nothing; database is open for the entire lifetime of the factory
        }
    }
