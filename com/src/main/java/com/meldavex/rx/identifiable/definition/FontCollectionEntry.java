/*
 * Settings-file entry carrying one font collection element plus the raw font data it uses, so a
 * collection can be exported and imported together with its fonts. On import, a database-backed
 * collection first stages each carried font in the repository transaction, then runs the inherited
 * import. Staging reuses any record with the same hash that is already pending in that transaction
 * or already stored. Conversions to and from FontCollectionSettings pass the element instance
 * through without copying it.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.FontDataCollection;
import com.meldavex.rx.identifiable.repository.RepositoryChange;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = FontCollectionEntry.LOCAL_NAME)
@XmlType(name = FontCollectionEntry.LOCAL_NAME)
public class FontCollectionEntry extends SettingsFileEntryNamed<FontCollectionSettings, FontCollectionElementImpl> {
    public static final String LOCAL_NAME = "font-collection-entry";

    /**
     * The element is stored as given; the font data list starts empty and is filled through
     * getFontData.
     */
    public static FontCollectionEntry create(FontCollectionElementImpl fontCollectionElement, long lastModified) {
        FontCollectionEntry fontCollectionEntry = new FontCollectionEntry();
        fontCollectionEntry.setLastModified(lastModified);
        fontCollectionEntry.setElement(fontCollectionElement);
        return fontCollectionEntry;
    }

    @XmlElement(name = "font-collection", required = true)
    private FontCollectionElementImpl fontCollection;

    /**
     * Final and initialised here, so the list is never null; callers fill this same list through
     * getFontData.
     */
    @XmlElement(name = "font-data")
    private final List<FontDataElement> fontData = new ArrayList<FontDataElement>();

    public FontCollectionEntry() {
    }

    @Override
    public FontCollectionElementImpl getElement() {
        return fontCollection;
    }

    @Override
    public void setElement(FontCollectionElementImpl fontCollection) {
        this.fontCollection = fontCollection;
    }

    /**
     * Use to find the font-data being used by the font-collection. The items in this collection are not necessarily
     * added to the fontData table.
     *
     * @return list of font data.
     */
    public List<FontDataElement> getFontData() {
        return fontData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addEntry(SettingsFile settingsFile) {
        // Adds this entry object itself, not a copy, to the settings file's font-collection list.
        settingsFile.getFontCollections().add(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected FontCollectionSettings createSettingFromEntryElement(RxPrincipal principal) {
        // The new setting gets an ACL created from the principal and shares this entry's element
        // instance.
        return FontCollectionSettings.create(RxAclElement.create(principal), getElement());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateSettingFromEntryElement(FontCollectionSettings setting) {
        // Replaces only the setting's element with this entry's element; the setting's other
        // fields are left as they were.
        setting.setElement(getElement());
    }

    @Override
    protected Class<FontCollectionSettings> getSettingsTypeClass() {
        return FontCollectionSettings.class;
    }

    @Override
    public SettingsFileEntryType getEntryType() {
        return SettingsFileEntryType.FONT_COLLECTIONS;
    }

    @Override
    public void importEntry(RepositoryTransaction transaction) throws RXException {
        // Font data is staged only for collections that have a database config; for other
        // collections the carried font data is skipped here.
        DatabaseFontCollectionElement databaseConfig = getElement().getDatabaseConfig();
        if (databaseConfig != null) {
            // The hash is not read from XML, so getHash computes it from the bits here unless it
            // was set explicitly.
            for (FontDataElement fde: getFontData()) {
                addFontData(transaction, fde.getHash(), fde.getBits());
            }
        }
        // Runs after staging, so the font-data additions are already in the transaction when the
        // inherited import runs.
        super.importEntry(transaction);
    }

    /**
     * Returns the id of the font data whose hash matches. It looks first at additions pending in
     * this transaction, then in the stored collection, and adds a new record only when neither has
     * it. Checking pending additions first means two entries carrying the same font in one import
     * produce one record, not two.
     */
    @Nullable
    private static UUID addFontData(RepositoryTransaction transaction, byte[] hash, byte[] bits)
        throws RXException {
        for (RepositoryChange change : transaction.getChanges()) {
            // Only additions in the FontDataSettings category are examined, which is what lets the
            // next line cast the new object.
            if (change.getCategory()==FontDataSettings.class && change.isAdd()) {
                FontDataElement fontDataElement = ((FontDataSettings) change.getNewObject()).getElement();
                // Hashes are compared by content; == on arrays would compare references only.
                if (Arrays.equals(fontDataElement.getHash(), hash)) {
                    return fontDataElement.getId();
                }
            }
        }
        try {
            FontDataCollection collection = (FontDataCollection)
                transaction.getSession().getRepository().getCollection(FontDataSettings.class);
            // A null id means the repository holds no font data with this hash.
            UUID id = collection.getId(hash);
            if (id == null) {
                // The new element gets a fresh random id, which becomes the returned id.
                FontDataSettings settings = FontDataSettings.create(FontDataElement.create(hash, bits));
                transaction.add(settings);
                id = settings.getId();
            }
            return id;
        } catch (CollectionException ex) {
            // A collection failure surfaces as an RXException carrying RXInternalError, with the
            // original exception as cause.
            throw new RXException(new RXInternalError(), ex);
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FontCollectionEntry that = (FontCollectionEntry) o;

        // Font data lists are compared element by element and in order.
        return (fontCollection != null ? fontCollection.equals(that.fontCollection) : that.fontCollection == null)
            && (fontData != null ? fontData.equals(that.fontData) : that.fontData == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (fontCollection != null ? fontCollection.hashCode() : 0);
        result = 31 * result + (fontData != null ? fontData.hashCode() : 0);
        return result;
    }
}
