/*
 * Defines an identifiable font collection with a catalog name, location, virtual locations, a
 * collection type, a file-name-aliases flag and two live lists of fonts and aliases. For the
 * DATABASE type, fontCount is derived from the fonts list: a listener added in the constructor and
 * setType both copy fonts.size() into it. For other types, fontCount changes only through
 * setFontCount. Scalar setters fire a property change only on a real difference. Equality requires
 * the inherited comparison and then every declared field to match.
 */
package com.meldavex.rx.xmanager.model.font;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.FontCollectionType;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.ObservableList;

import java.util.UUID;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontCollectionDefinition extends AbstractIdentifiableModel {

    public final static Property<FontCollectionDefinition, String> CATALOG_NAME = Property.get(FontCollectionDefinition.class, String.class, "catalogName");
    public final static Property<FontCollectionDefinition, String> LOCATION = Property.get(FontCollectionDefinition.class, String.class, "location");
    public final static Property<FontCollectionDefinition, String> VIRTUAL_LOCATIONS = Property.get(FontCollectionDefinition.class, String.class, "virtualLocations");
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public final static Property<FontCollectionDefinition, FontCollectionType> TYPE = Property.get(FontCollectionDefinition.class, FontCollectionType.class, "type");
    public final static Property<FontCollectionDefinition, ObservableList<FontModel>> FONTS = Property.get(FontCollectionDefinition.class, ObservableList.class, "fonts");
    public final static Property<FontCollectionDefinition, ObservableList<FontAliasModel>> ALIASES = Property.get(FontCollectionDefinition.class, ObservableList.class, "aliases");
    public final static Property<FontCollectionDefinition, Boolean> FILE_NAME_ALIASES = Property.get(FontCollectionDefinition.class, Boolean.class, "fileNameAliases");
    public final static Property<FontCollectionDefinition, Integer> FONT_COUNT = Property.get(FontCollectionDefinition.class, Integer.class, "fontCount");

    private String catalogName;
    private String location;
    private String virtualLocations;
    private FontCollectionType type;
    /**
     * Final and created once, so the list object is never replaced; callers change its contents in
     * place, and this class fires no FONTS property change for it.
     */
    @NotNull
    private final ObservableList<FontModel> fonts = new ArrayListModel<FontModel>();
    /**
     * Like fonts, this list is never replaced, and this class fires no ALIASES change for edits to
     * its contents.
     */
    @NotNull
    private final ObservableList<FontAliasModel> aliases = new ArrayListModel();
    private boolean fileNameAliases;
    /**
     * Starts at 0 and mirrors fonts.size() only while the type is DATABASE.
     */
    private int fontCount = 0;

    public FontCollectionDefinition(UUID id) {
        super(id);

        // Each add, removal or content change in fonts recomputes the count, but the type is read
        // at event time, so list changes made under another type leave fontCount untouched. For
        // example, with type DATABASE and two fonts, adding a third fires intervalAdded, and
        // setFontCount(3) raises FONT_COUNT from 2 to 3.
        fonts.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                if (type == FontCollectionType.DATABASE) {
                    setFontCount(fonts.size());
                }
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                if (type == FontCollectionType.DATABASE) {
                    setFontCount(fonts.size());
                }
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                if (type == FontCollectionType.DATABASE) {
                    setFontCount(fonts.size());
                }
            }
        });
    }

    public final String getCatalogName() {
        return catalogName;
    }

    public final void setCatalogName(String catalogName) {
        if (!equals(this.catalogName, catalogName)) {
            String temp = this.catalogName;
            this.catalogName = catalogName;
            firePropertyChange(CATALOG_NAME, temp, this.catalogName);
        }
    }

    public final String getLocation() {
        return location;
    }

    /**
     * A null location is accepted and compared like any other value.
     */
    public final void setLocation(@Nullable String location) {
        if (!equals(this.location, location)) {
            String temp = this.location;
            this.location = location;
            firePropertyChange(LOCATION, temp, this.location);
        }
    }

    public final String getVirtualLocations() {
        return virtualLocations;
    }

    public final void setVirtualLocations(String virtualLocations) {
        if (!equals(this.virtualLocations, virtualLocations)) {
            String temp = this.virtualLocations;
            this.virtualLocations = virtualLocations;
            firePropertyChange(VIRTUAL_LOCATIONS, temp, this.virtualLocations);
        }
    }

    public final FontCollectionType getType() {
        return type;
    }

    public final void setType(FontCollectionType type) {
        // Enum constants are singletons, so a reference comparison detects any change, including
        // to or from null.
        if (this.type != type) {
            FontCollectionType temp = this.type;
            this.type = type;
            firePropertyChange(TYPE, temp, this.type);

            // Resynchronises the count on switching to DATABASE, because list changes made under
            // another type were not counted; switching away keeps the last count.
            if (type == FontCollectionType.DATABASE) {
                setFontCount(fonts.size());
            }
        }
    }

    @NotNull
    public final ObservableList<FontModel> getFonts() {
        return fonts;
    }

    @NotNull
    public final ObservableList<FontAliasModel> getAliases() {
        return aliases;
    }

    public final boolean isFileNameAliases() {
        return fileNameAliases;
    }

    public final void setFileNameAliases(boolean fileNameAliases) {
        if (this.fileNameAliases != fileNameAliases) {
            boolean temp = this.fileNameAliases;
            this.fileNameAliases = fileNameAliases;
            firePropertyChange(FILE_NAME_ALIASES, temp, this.fileNameAliases);
        }
    }

    public final int getFontCount() {
        return fontCount;
    }

    /**
     * Public, so any count can be set from outside; under DATABASE the next list change overwrites
     * it with fonts.size().
     */
    public final void setFontCount(int fontCount) {
        if (this.fontCount != fontCount) {
            int temp = this.fontCount;
            this.fontCount = fontCount;
            firePropertyChange(FONT_COUNT, temp, this.fontCount);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The inherited comparison must succeed before any field of this class is compared.
        if (!super.equals(obj)) return false;

        FontCollectionDefinition that = (FontCollectionDefinition) obj;

        // The lists are compared with their own equals, so both element order and element equality
        // matter.
        if (!aliases.equals(that.aliases)) return false;
        if (catalogName != null ? !catalogName.equals(that.catalogName) : that.catalogName != null) return false;
        if (!fonts.equals(that.fonts)) return false;
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        if (type != that.type) return false;
        if (fontCount != that.fontCount) return false;
        if (fileNameAliases != that.fileNameAliases) return false;
        if (virtualLocations != null ? !virtualLocations.equals(that.virtualLocations) : that.virtualLocations != null)
            return false;

        return true;
    }

    /**
     * Folds in the inherited hash and then each field with multiplier 31, nulls as 0 and the flag
     * as 1 or 0, covering the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (catalogName != null ? catalogName.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (virtualLocations != null ? virtualLocations.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + fonts.hashCode();
        result = 31 * result + aliases.hashCode();
        result = 31 * result + fontCount;
        result = 31 * result + (fileNameAliases ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return getName();
    }
}
