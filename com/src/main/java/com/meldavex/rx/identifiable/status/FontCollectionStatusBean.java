/*
 * Status bean that pairs a font collection's UUID with a count of loaded fonts, on top of the
 * state kept by StatusBean.
 */
package com.meldavex.rx.identifiable.status;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class FontCollectionStatusBean extends StatusBean {

    private final UUID fontCollectionID;
    private int fontCount;

    /**
     * aID goes to the inherited setId. aFontCollectionID is fixed for the bean's life, and the
     * font count starts at zero and changes only through setFontCount.
     */
    public FontCollectionStatusBean(UUID aID, UUID aFontCollectionID) {
        super();
        setId(aID);
        fontCollectionID = aFontCollectionID;
        fontCount = 0;
    }

    /**
     * @return number of fonts loaded
     */
    public int getFontCount() {
        return fontCount;
    }

    /**
     * Sets number of fonts loaded
     *
     * @param aFontCount
     */
    public void setFontCount(int aFontCount) {
        fontCount = aFontCount;
    }


    /**
     * @return font collection ID
     */
    public UUID getFontCollectionID() {
        return fontCollectionID;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final FontCollectionStatusBean that = (FontCollectionStatusBean) o;

        // Equal only when the inherited state, the font count and the collection IDs all match;
        // two null collection IDs count as equal.
        return fontCount == that.fontCount && !(fontCollectionID != null ? !fontCollectionID.equals(that.fontCollectionID) : that.fontCollectionID != null);

    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash and mixes in the same two fields that equals compares, so
        // equal beans hash alike.
        int result = super.hashCode();
        result = 31 * result + (fontCollectionID != null ? fontCollectionID.hashCode() : 0);
        result = 31 * result + fontCount;
        return result;
    }
}
