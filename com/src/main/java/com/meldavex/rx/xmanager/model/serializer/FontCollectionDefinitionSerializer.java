/*
 * Converts font collection definitions between model and settings forms, with the collection type
 * selecting one of three shapes. A database collection has a font list, aliases and a
 * file-name-alias flag; a directory has a location and a font count; a server has only a location.
 * Serialization builds only the sub-configuration that matches the model's type. Deserialization
 * is split so the element-level overload copies content without touching identity fields. It
 * resets whatever the chosen type does not use, so changing a model to directory or server empties
 * its fonts and aliases. Database fonts and aliases are merged in place by position, reusing
 * existing model objects.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.DatabaseFontCollectionElement;
import com.meldavex.rx.identifiable.definition.DirectoryFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontAliasElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.FontCollectionSettings;
import com.meldavex.rx.identifiable.definition.FontElement;
import com.meldavex.rx.identifiable.definition.ServerFontCollectionElement;
import com.meldavex.rx.xmanager.model.font.FontAliasModel;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.font.FontModel;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

public class FontCollectionDefinitionSerializer extends AbstractMutableModelSerializer<FontCollectionDefinition, FontCollectionSettings> {
    public FontCollectionDefinitionSerializer(final ReferenceMap references, final Subject subject) {
        super(FontCollectionDefinition.class, FontCollectionSettings.class, references, subject);
    }

    public FontCollectionSettings serialize(final FontCollectionDefinition model) {
        FontCollectionSettings settings = new FontCollectionSettings();
        // The type is fixed when the element is constructed; the switch below fills only the
        // configuration for that type.
        FontCollectionElementImpl element = new FontCollectionElementImpl(model.getType());
        settings.setElement(element);
        updateSettings(model, settings);
        
        element.setCatalogName(model.getCatalogName());
        element.setVirtualLocations(model.getVirtualLocations());
        
        // A null type makes this enum switch throw NullPointerException, and a type outside the
        // three cases leaves every configuration unset.
        switch (model.getType()) {
            case DATABASE: {
                DatabaseFontCollectionElement dbConfig = DatabaseFontCollectionElement.create();
                
                for (FontModel fontModel : model.getFonts()) {
                    FontElement fontElement = new com.meldavex.rx.identifiable.definition.FontElement();
                    fontElement.setName(fontModel.getName());
                    fontElement.setHash(fontModel.getFontHash());
                    
                    fontElement.getXlfds().addAll(fontModel.getXlfds());
    
                    dbConfig.getFonts().add(fontElement);
                }
                
                for (FontAliasModel fontAliasModel : model.getAliases()) {
                    FontAliasElement fontAliasElement = new FontAliasElement();
                    fontAliasElement.setAlias(fontAliasModel.getAlias());
                    fontAliasElement.setName(fontAliasModel.getName());
                    dbConfig.getAliases().add(fontAliasElement);
                }
                
                // The file-name-alias flag travels only inside the database configuration, so it
                // is not written for other types.
                dbConfig.setFileNameAliases(model.isFileNameAliases());
                
                element.setDatabaseConfig(dbConfig);
                break;
            }
            case DIRECTORY: {
                // Directory collections carry the location and a font count but no font entries or
                // aliases.
                DirectoryFontCollectionElement directoryConfig = DirectoryFontCollectionElement.create(model.getLocation(), model.getFontCount());
                element.setDirectoryConfig(directoryConfig);
                break;
            }
            case SERVER: {
                // Server collections carry only the location.
                ServerFontCollectionElement serverConfig = ServerFontCollectionElement.create(model.getLocation());
                element.setServerConfig(serverConfig);
                break;
            }
        }

        return settings;
    }
    
    public FontCollectionDefinition deserialize(final FontCollectionSettings identifiable) {
        FontCollectionDefinition model = new FontCollectionDefinition(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    public void deserialize(final FontCollectionSettings identifiable, final FontCollectionDefinition model) {
        FontCollectionElement element = identifiable.getElement();
        updateModel(identifiable, model);

        deserialize(element, model);
    }
    
    /**
     * Copies only element content and leaves identity fields to the caller. The settings overload
     * above calls this after updateModel.
     */
    public void deserialize(final FontCollectionElement element, final FontCollectionDefinition model) {
        model.setCatalogName(element.getCatalogName());
        model.setVirtualLocations(element.getVirtualLocations());
        model.setType(element.getType());
        
        switch (element.getType()) {
            case DATABASE: {
                DatabaseFontCollectionElement dbConfig = element.getDatabaseConfig();
                // Database collections have no location, so a location left from another type is
                // cleared to null. Directory and server instead fall back to an empty string when
                // their configuration is missing.
                model.setLocation(null);
                
                // When the database configuration is absent, fonts and aliases are emptied and
                // file-name aliases turned off rather than keeping old values.
                if (dbConfig != null) {
                    int fontIndex = 0;
                    
                    for (FontElement fontElement : dbConfig.getFonts()) {
                        FontModel fontModel;
                        if (fontIndex < model.getFonts().size()) {
                            fontModel = model.getFonts().get(fontIndex);
                        } else {
                            fontModel = new FontModel();
                            model.getFonts().add(fontModel);
                        }
                        
                        fontModel.setName(fontElement.getName());
                        fontModel.setFontHash(fontElement.getHash());
                        
                        // A reused font object has its XLFD list cleared before refilling;
                        // otherwise names from the font that previously sat at this index would
                        // remain.
                        fontModel.getXlfds().clear();
                        fontModel.getXlfds().addAll(fontElement.getXlfds());
                        
                        fontIndex++;
                    }
                    
                    // Removes surplus fonts from the end. For example, a model with 4 fonts and a
                    // config with 2 removes index 3 and then index 2.
                    while (fontIndex < model.getFonts().size()) {
                        model.getFonts().remove(model.getFonts().size() - 1);
                    }
                } else {
                    model.getFonts().clear();
                }
                
                // Repeats the null check so aliases get their own pass with the same fallback as
                // fonts.
                if (dbConfig != null) {
                    int fontAliasIndex = 0;
                    
                    for (FontAliasElement fontAliasElement : dbConfig.getAliases()) {
                        FontAliasModel fontAliasModel;
                        if (fontAliasIndex < model.getAliases().size()) {
                            fontAliasModel = model.getAliases().get(fontAliasIndex);
                        } else {
                            fontAliasModel = new FontAliasModel();
                            model.getAliases().add(fontAliasModel);
                        }
                        
                        fontAliasModel.setName(fontAliasElement.getName());
                        fontAliasModel.setAlias(fontAliasElement.getAlias());
                        
                        fontAliasIndex++;
                    }
                    
                    // Trims surplus aliases from the end in the same way as fonts.
                    while (fontAliasIndex < model.getAliases().size()) {
                        model.getAliases().remove(model.getAliases().size() - 1);
                    }
                    
                    model.setFileNameAliases(dbConfig.isFileNameAliases());
                } else {
                    model.getAliases().clear();
                    model.setFileNameAliases(false);
                }
                break;
            }
            case DIRECTORY: {
                DirectoryFontCollectionElement directoryConfig = element.getDirectoryConfig();
                
                if (directoryConfig != null) {
                    model.setLocation(directoryConfig.getDirectory());
                    model.setFontCount(directoryConfig.getFontCount());
                } else {
                    // Without a directory configuration the location becomes an empty string and
                    // the count zero.
                    model.setLocation("");
                    model.setFontCount(0);
                }
                
                // Fonts and aliases belong only to database collections, so they are dropped when
                // the type is directory.
                model.getFonts().clear();
                model.getAliases().clear();
                model.setFileNameAliases(false);
                break;
            }
            case SERVER: {
                ServerFontCollectionElement serverConfig = element.getServerConfig();
                
                if (serverConfig != null) {
                    model.setLocation(serverConfig.getLocation());
                }  else {
                    // Without a server configuration the location becomes an empty string.
                    model.setLocation("");
                }
                
                // As with directories, fonts, aliases and the file-name-alias flag are reset for
                // server collections.
                model.getFonts().clear();
                model.getAliases().clear();
                model.setFileNameAliases(false);
                break;
            }
        }
    }
}
