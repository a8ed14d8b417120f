/*
 * Picks a renderer for a font stream by trying an ordered list of format handlers, built once at
 * class load, and returning the first renderer one offers. The list holds BDF and PCF handlers in
 * plain, .Z and gzip forms, plus a TrueType handler only when the native font library loaded.
 */
package com.meldavex.rx.xserver.dix.font.renderer;

import com.meldavex.rx.xserver.dix.font.formattype.BDF_FormatType;
import com.meldavex.rx.xserver.dix.font.formattype.BDF_GZip_FormatType;
import com.meldavex.rx.xserver.dix.font.formattype.BDF_Z_FormatType;
import com.meldavex.rx.xserver.dix.font.formattype.IFontFormatType;
import com.meldavex.rx.xserver.dix.font.formattype.PCF_FormatType;
import com.meldavex.rx.xserver.dix.font.formattype.PCF_GZip_FormatType;
import com.meldavex.rx.xserver.dix.font.formattype.PCF_Z_FormatType;
import com.meldavex.rx.xserver.dix.font.formattype.TrueTypeFormatType;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontRendererFactory {
    private static final Logger                      logger            = LogManager.getLogger();
    private static final boolean                     fontLibraryAvailable;
    private static final List<IFontFormatType> fontFormatTypes;

    static {
        fontLibraryAvailable = TrueTypeRenderer.isLoaded();
        // Order matters: the first handler that accepts the stream wins, so earlier entries take
        // precedence over later ones.
        fontFormatTypes = new ArrayList<>();
        fontFormatTypes.add(new BDF_FormatType());
        fontFormatTypes.add(new BDF_Z_FormatType());
        fontFormatTypes.add(new BDF_GZip_FormatType());
        fontFormatTypes.add(new PCF_FormatType());
        fontFormatTypes.add(new PCF_Z_FormatType());
        fontFormatTypes.add(new PCF_GZip_FormatType());
        // Without the native library no TrueType handler is added, so such streams find no
        // renderer here.
        if (fontLibraryAvailable) {
            fontFormatTypes.add(new TrueTypeFormatType());
        } else {
            logger.warn("Failed to load native font library!  TrueType font support and font scaling features will not be available.");
        }
    }

    /**
     * Private: the class is used only through its static method.
     */
    private FontRendererFactory() {
    }

    public static @Nullable IRenderer createRenderer(@NotNull IFontStream fontStream) {
        for (IFontFormatType fontFormatType : fontFormatTypes) {
            IRenderer renderer = fontFormatType.lookupRenderer(fontStream);
            if (renderer != null) {
                logger.debug("Creating renderer for {}", fontStream.getFontFileName());
                return renderer;
            }
        }
        // Null when no handler in the list recognises the stream.
        return null;
    }
}
