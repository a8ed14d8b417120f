/*
 * Wraps a single reference to a font collection definition as an observable bean. A new element
 * starts with an empty NamedReference unless a reference is passed in. Replacing the reference
 * through the setter notifies FONT_COLLECTION listeners, and equality and hashing depend only on
 * that reference.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.NamedReference;

import org.jetbrains.annotations.Nullable;

public class FontPathElement extends AbstractBean {

    /**
     * Registered with the raw ModelReference.class because Java has no class literal for a
     * parameterized type.
     */
    public static final Property<FontPathElement, ModelReference<FontCollectionDefinition>> FONT_COLLECTION =
            Property.get(FontPathElement.class, ModelReference.class, "fontCollectionRef");

    private ModelReference<FontCollectionDefinition> fontCollectionRef;

    public FontPathElement() {
        this(new NamedReference<FontCollectionDefinition>());
    }

    public FontPathElement(ModelReference<FontCollectionDefinition> fontCollectionRef) {
        this.fontCollectionRef = fontCollectionRef;
    }

    public final ModelReference<FontCollectionDefinition> getFontCollectionRef() {
        return fontCollectionRef;
    }

    public final void setFontCollectionRef(ModelReference<FontCollectionDefinition> fontCollectionRef) {
        // Compares through AbstractBean's two-argument equals helper rather than by identity, and
        // fires only when that helper reports a difference, handing listeners the old reference.
        if (!equals(this.fontCollectionRef, fontCollectionRef)) {
            ModelReference<FontCollectionDefinition> temp = this.fontCollectionRef;
            this.fontCollectionRef = fontCollectionRef;
            firePropertyChange(FONT_COLLECTION, temp, this.fontCollectionRef);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        FontPathElement element = (FontPathElement) obj;
        // A null reference equals only another null reference; hashCode below maps null to 0 to
        // match.
        return fontCollectionRef != null ? fontCollectionRef.equals(element.fontCollectionRef) : element.fontCollectionRef == null;
    }

    @Override
    public int hashCode() {
        int result = fontCollectionRef != null ? fontCollectionRef.hashCode() : 0;
        return result;
    }
}
