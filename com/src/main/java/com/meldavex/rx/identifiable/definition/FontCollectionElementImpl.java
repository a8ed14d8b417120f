/*
 * Concrete, JAXB-mapped font collection element, and the class stored inside both
 * FontCollectionSettings and FontCollectionEntry. It holds a catalog name, virtual locations, a
 * type and up to three type-specific configs. The static factories pair each type with its
 * matching config and leave the other two configs null. Both constructors assign a fresh random id
 * and empty strings, so a new element never starts with a null name, catalog name or virtual
 * locations. equals and hashCode build on the superclass and cover every field declared here.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = FontCollectionElementImpl.LOCAL_NAME)
@XmlType(name = FontCollectionElementImpl.LOCAL_NAME)
public class FontCollectionElementImpl extends DefinitionElement implements FontCollectionElement {
    @NotNull
    public static final String LOCAL_NAME = "font-collection";

    /**
     * Directory collection whose config is built with an empty string and 0; the server and
     * database configs stay null.
     */
    public static FontCollectionElementImpl createDirectoryCollection() {
        FontCollectionElementImpl fontCollectionElement = new FontCollectionElementImpl(FontCollectionType.DIRECTORY);
        fontCollectionElement.setDirectoryConfig(DirectoryFontCollectionElement.create("", 0));
        return fontCollectionElement;
    }

    /**
     * Server collection whose config is built from an empty string; the directory and database
     * configs stay null.
     */
    public static FontCollectionElementImpl createFontServerCollection() {
        FontCollectionElementImpl fontCollectionElement = new FontCollectionElementImpl(FontCollectionType.SERVER);
        fontCollectionElement.setServerConfig(ServerFontCollectionElement.create(""));
        return fontCollectionElement;
    }

    /**
     * Database collection with a default database config; the directory and server configs stay
     * null.
     */
    public static FontCollectionElementImpl createDatabaseCollection() {
        FontCollectionElementImpl fontCollectionElement = new FontCollectionElementImpl(FontCollectionType.DATABASE);
        fontCollectionElement.setDatabaseConfig(DatabaseFontCollectionElement.create());
        return fontCollectionElement;
    }

    @XmlElement(name = "catalog-name", required = true)
    private String catalogName;
    @XmlElement(name = "virtual-location", required = true)
    private String virtualLocations;
    /**
     * Must stay non-null: both constructors set it, and hashCode calls type.hashCode() without a
     * null check.
     */
    @XmlElement(name = "type", required = true)
    @NotNull
    private FontCollectionType type;
    /**
     * The three configs are optional in XML, so after unmarshalling any of them may be null,
     * whatever the type says.
     */
    @XmlElement(name = "directory-config", required = false)
    private DirectoryFontCollectionElement directoryConfig;
    @XmlElement(name = "server-config", required = false)
    private ServerFontCollectionElement serverConfig;
    @XmlElement(name = "database-config", required = false)
    private DatabaseFontCollectionElement databaseConfig;

    /**
     * No-argument constructor for JAXB; it defaults to DIRECTORY but sets no directory config, and
     * fields present in the XML then overwrite these defaults.
     */
    public FontCollectionElementImpl() {
        this(FontCollectionType.DIRECTORY);
    }

    /**
     * Gives every new element a random UUID and empty name, catalog name and virtual locations;
     * the type-specific configs are left null.
     */
    public FontCollectionElementImpl(@NotNull FontCollectionType type) {
        this.type = type;
        setId(UUID.randomUUID());
        setName("");
        setCatalogName("");
        setVirtualLocations("");
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public DatabaseFontCollectionElement getDatabaseConfig() {
        return databaseConfig;
    }

    public void setDatabaseConfig(DatabaseFontCollectionElement databaseConfig) {
        this.databaseConfig = databaseConfig;
    }

    public DirectoryFontCollectionElement getDirectoryConfig() {
        return directoryConfig;
    }

    public void setDirectoryConfig(DirectoryFontCollectionElement directoryConfig) {
        this.directoryConfig = directoryConfig;
    }

    public ServerFontCollectionElement getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(ServerFontCollectionElement serverConfig) {
        this.serverConfig = serverConfig;
    }

    @NotNull
    public FontCollectionType getType() {
        return type;
    }

    public void setType(@NotNull FontCollectionType type) {
        this.type = type;
    }

    public String getVirtualLocations() {
        return virtualLocations;
    }

    public void setVirtualLocations(String virtualLocations) {
        this.virtualLocations = virtualLocations;
    }

    /**
     * An exact class match is required, so an instance of a subclass never equals this class.
     * Nullable fields are compared null-safely, and type is compared by identity, which is
     * sufficient for enum constants.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FontCollectionElementImpl that = (FontCollectionElementImpl) o;

        return (catalogName != null ? catalogName.equals(that.catalogName) : that.catalogName == null)
            && (directoryConfig != null ? directoryConfig.equals(that.directoryConfig) : that.directoryConfig == null)
            && (serverConfig != null ? serverConfig.equals(that.serverConfig) : that.serverConfig == null)
            && type == that.type
            && (databaseConfig != null ? databaseConfig.equals(that.databaseConfig) : that.databaseConfig == null)
            && (virtualLocations != null ? virtualLocations.equals(that.virtualLocations) : that.virtualLocations == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (catalogName != null ? catalogName.hashCode() : 0);
        result = 31 * result + (virtualLocations != null ? virtualLocations.hashCode() : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + (directoryConfig != null ? directoryConfig.hashCode() : 0);
        result = 31 * result + (serverConfig != null ? serverConfig.hashCode() : 0);
        result = 31 * result + (databaseConfig != null ? databaseConfig.hashCode() : 0);
        return result;
    }

    /**
     * Wraps this element in a new FontCollectionEntry stamped with lastModified and appends it to
     * the settings file's font-collection list. The entry holds this same instance, not a copy.
     */
    @Override
    public void addEntry(SettingsFile settingsFile, long lastModified) {
        settingsFile.getFontCollections().add(FontCollectionEntry.create(this, lastModified));
    }

    /**
     * Returns this instance itself, so FontCollectionSettings.setElement stores and shares this
     * very object.
     */
    @Override
    public FontCollectionElementImpl getMutableElement() {
        return this;
    }

    /**
     * Built-in status depends only on the id, which is looked up in BuiltInFontFactory.
     */
    public boolean isBuiltInObject() {
        return BuiltInFontFactory.isBuiltInObject(getId());
    }
}
