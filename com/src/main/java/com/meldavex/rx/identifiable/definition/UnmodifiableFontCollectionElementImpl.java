/*
 * Presents a FontCollectionElementImpl as read-only. Getters forward to the wrapped element. Every
 * setter and addEntry throw UnsupportedOperationException. Callers who need to edit must call
 * getMutableElement, which returns an element produced by a serializer round trip rather than the
 * wrapped instance. equals and hashCode delegate to the wrapped element.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.xmanager.model.repository.ReferenceHashMap;
import com.meldavex.rx.xmanager.model.serializer.FontCollectionDefinitionSerializer;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

/**
 * @exclude
 */
public class UnmodifiableFontCollectionElementImpl implements FontCollectionElement
{
    /**
     * The only state; it is final and set once by the constructor.
     */
    private final @NotNull FontCollectionElementImpl fontCollectionElement;

    public UnmodifiableFontCollectionElementImpl(@NotNull FontCollectionElementImpl fontCollectionElement)
    {
        this.fontCollectionElement = fontCollectionElement;
    }

    @Override public FontCollectionElementImpl getMutableElement()
    {
        // Builds a serializer with an empty ReferenceHashMap and a new, empty Subject, so the
        // round trip starts with no reference data and no principals.
        FontCollectionDefinitionSerializer fontCollectionSerializer = new FontCollectionDefinitionSerializer(new ReferenceHashMap(), new Subject());
        // Wraps the element in settings with an admin ACL only so it fits the serializer's input
        // type; that ACL is dropped, since only the element is returned.
        FontCollectionSettings fontCollectionSettings = FontCollectionSettings.create(RxAclElement.createAdmin(), fontCollectionElement);
        // Deserializes the settings and serializes the result back, then returns the element of
        // the new settings rather than the wrapped field, so edits to it are not made through this
        // view.
        FontCollectionSettings newInstance = fontCollectionSerializer.serialize(fontCollectionSerializer.deserialize(fontCollectionSettings));
        return newInstance.getElement();
    }

    @Override public UUID getId()
    {
        return fontCollectionElement.getId();
    }

    @Override public void setId(UUID id)
    {
        // Each mutator throws instead of forwarding, including setId, so a view keeps the id and
        // fields it was built with.
        throw new UnsupportedOperationException();
    }

    @Override public String getName()
    {
        return fontCollectionElement.getName();
    }

    @Override public void setName(String name)
    {
        throw new UnsupportedOperationException();
    }

    @Override public void addEntry(SettingsFile settingsFile, long lastModified)
    {
        throw new UnsupportedOperationException();
    }

    @Override public String getCatalogName()
    {
        return fontCollectionElement.getCatalogName();
    }

    @Override public void setCatalogName(String catalogName)
    {
        throw new UnsupportedOperationException();
    }

    @Override public String getVirtualLocations()
    {
        return fontCollectionElement.getVirtualLocations();
    }

    @Override public void setVirtualLocations(String virtualLocations)
    {
        throw new UnsupportedOperationException();
    }

    @Override public @NotNull FontCollectionType getType()
    {
        return fontCollectionElement.getType();
    }

    @Override public void setType(@NotNull FontCollectionType type)
    {
        throw new UnsupportedOperationException();
    }

    @Override public DirectoryFontCollectionElement getDirectoryConfig()
    {
        return fontCollectionElement.getDirectoryConfig();
    }

    @Override public void setDirectoryConfig(DirectoryFontCollectionElement directoryConfig)
    {
        throw new UnsupportedOperationException();
    }

    @Override public ServerFontCollectionElement getServerConfig()
    {
        return fontCollectionElement.getServerConfig();
    }

    @Override public void setServerConfig(ServerFontCollectionElement serverConfig)
    {
        throw new UnsupportedOperationException();
    }

    @Override public DatabaseFontCollectionElement getDatabaseConfig()
    {
        return fontCollectionElement.getDatabaseConfig();
    }

    @Override public void setDatabaseConfig(DatabaseFontCollectionElement databaseConfig)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isBuiltInObject()
    {
        return fontCollectionElement.isBuiltInObject();
    }

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UnmodifiableFontCollectionElementImpl that = (UnmodifiableFontCollectionElementImpl)o;

        // Equality holds only between two views over equal elements; a view never equals a bare
        // FontCollectionElementImpl, because the classes differ.
        return fontCollectionElement.equals(that.fontCollectionElement);
    }

    @Override public int hashCode()
    {
        // Reuses the wrapped element's hash, consistent with equals comparing only that element.
        return fontCollectionElement.hashCode();
    }
}
