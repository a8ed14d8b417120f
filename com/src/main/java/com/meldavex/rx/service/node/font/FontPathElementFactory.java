package com.meldavex.rx.service.node.font;

import com.meldavex.rx.xserver.dix.font.fpe.IFontPathElement;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Creates IFontPathElement instances based on absolute or relative information found in the X Server
 * font path.
 */
public abstract class FontPathElementFactory {
    /**
     * Creates a font path element for the given path.
     *
     * @param path A file path, a logical location, or a font server name.
     * @return A new IFontPathElement instance, or null if the path should be ignored.
     */
    @Nullable
    public abstract IFontPathElement getFontPathElement(final String path);


    /**
     * Gets the name of the font path element that should be associated with the given UUID.
     *
     * @param id The font collection element ID.
     * @return The file path, or null if no font path element has been created for the given UUID.
     */
    @Nullable
    public abstract String getFontPathElementName(UUID id);

    /**
     * Protected so only a subclass, such as the domain or local factory, can be created. The
     * subclass decides how font path strings map to elements.
     */
    protected FontPathElementFactory() {}
}
