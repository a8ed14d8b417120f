/*
 * Serializable contract for a font collection. It covers identity, the name, catalog-name and
 * virtual-location strings, a type with one config per type, and a hook for adding the collection
 * to a settings file. FontCollectionElementImpl implements it, and its getMutableElement hands
 * back that concrete instance.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FontCollectionElement extends Serializable {
    /**
     * FontCollectionSettings stores whatever this returns, so this method decides which object a
     * settings record actually holds.
     */
    FontCollectionElementImpl getMutableElement();

    UUID getId();

    void setId(UUID id);

    String getName();

    void setName(String name);

    void addEntry(SettingsFile settingsFile, long lastModified);

    String getCatalogName();

    void setCatalogName(String catalogName);

    String getVirtualLocations();

    void setVirtualLocations(String virtualLocations);

    @NotNull
    FontCollectionType getType();

    void setType(@NotNull FontCollectionType type);

    DirectoryFontCollectionElement getDirectoryConfig();

    void setDirectoryConfig(DirectoryFontCollectionElement directoryConfig);

    ServerFontCollectionElement getServerConfig();

    void setServerConfig(ServerFontCollectionElement serverConfig);

    DatabaseFontCollectionElement getDatabaseConfig();

    void setDatabaseConfig(DatabaseFontCollectionElement databaseConfig);

    boolean isBuiltInObject();

    boolean equals(@Nullable Object o);

    int hashCode();
}
