package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Static, unmodifiable views of the built-in font collections, in enum declaration order.
 */
public class BuiltInFontFactory {
    public static final List<UUID> BUILT_IN_FONT_COLLECTION_IDS;
    public static final List<FontCollectionElement> BUILT_IN_FONT_COLLECTION_ELEMENTS;

    static {
        final List<UUID> ids = new ArrayList<UUID>();
        for (BuiltInFontEnum fontEnum : BuiltInFontEnum.values()) {
            ids.add(fontEnum.getUuid());
        }
        // Both lists are unmodifiable and built once; the two lists share index order.
        BUILT_IN_FONT_COLLECTION_IDS = Collections.unmodifiableList(ids);
        BUILT_IN_FONT_COLLECTION_ELEMENTS = Collections.unmodifiableList(createDefaults());
    }

    private BuiltInFontFactory() { }

    private static List<FontCollectionElement> createDefaults() {
        final ArrayList<FontCollectionElement> list = new ArrayList<FontCollectionElement>();

        for (BuiltInFontEnum fontEnum : BuiltInFontEnum.values()) {
            list.add(createBuiltIn(fontEnum));
        }

        return list;
    }

    private static FontCollectionElement createBuiltIn(BuiltInFontEnum fontEnum) {
        // Always the directory type, so getDirectoryConfig is set on every built-in element.
        final FontCollectionElementImpl builtInFont = new FontCollectionElementImpl(FontCollectionType.DIRECTORY);
        builtInFont.setId(fontEnum.getUuid());
        builtInFont.setName(fontEnum.getName());
        builtInFont.setCatalogName(fontEnum.getCatalog());
        // The jar and count from the enum become the directory configuration.
        builtInFont.setDirectoryConfig(DirectoryFontCollectionElement.create(fontEnum.getJar(), fontEnum.getCount()));
        // The shared static instances are wrapped so callers cannot change them.
        return new UnmodifiableFontCollectionElementImpl(builtInFont);
    }

    /**
     * For Directly defined built in font collections. Null if collection object
     * is not a known built in font collection.
     *
     * @param collectionID  UUID of the FontCollection object to return 
     * @return  directory name associated with the underlying collection 
     */
    public static @Nullable String getDirectoryNameFromCollectionID(UUID collectionID) {
        // Linear search over the built-in entries. An unknown or null id returns null.
        String dir = null;
        for (FontCollectionElement fontCollectionElement : BUILT_IN_FONT_COLLECTION_ELEMENTS) {
            if (fontCollectionElement.getId().equals(collectionID)) {
                dir = fontCollectionElement.getDirectoryConfig().getDirectory();
                break;
            }
        }
        return dir;
    }

    /**
     * For indirectly defined built in font collections. Null if collection object
     * is not a known built in font collection.
     * @param directory directory name associated with the underlying collection 
     * @return the matching built in font collection, or null
     */
    public static @Nullable FontCollectionElement getCollectionForCatalogName(String directory) {
        // Exact, case-sensitive match on the catalog name. A null or unknown name returns null.
        for (FontCollectionElement fontCollectionElement : BUILT_IN_FONT_COLLECTION_ELEMENTS) {
            if (fontCollectionElement.getCatalogName().equals(directory)) {
                return fontCollectionElement;
            }
        }
        return null;
    }

    /**
     * False for null or any id not declared in BuiltInFontEnum.
     */
    public static boolean isBuiltInObject(UUID id) {
        return BUILT_IN_FONT_COLLECTION_IDS.contains(id);
    }
}
