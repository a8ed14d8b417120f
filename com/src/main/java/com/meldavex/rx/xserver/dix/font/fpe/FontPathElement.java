package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.font.FontResult;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for font path elements. close() runs the cleanup in closed() at most once.
 */
public abstract class FontPathElement implements IFontPathElement {

    /** Name of the font path.
     *
     * This name is the as close to the actual name a user specified, so there is the
     * possibility of the name being fairly abritrary and include spaces, dashes, tildes, etc.
     * The name alone should be unique within a font path, but the "family" of an font path
     * element should also be taken into account to ensure uniqueness
     */
    protected final String name;

    /** Font collection id */
    @Nullable
    protected UUID fontCollectionId;

    @NotNull
    private final AtomicBoolean closed;
    @NotNull
    private final DestructVerifier destructVerifier;

    ////////////////////////////////////////////////////////////////////////////

    protected FontPathElement(final String name, @Nullable final UUID fontCollectionId) {
        this.fontCollectionId = null;
        closed = new AtomicBoolean(false);

        this.name = name;
        this.fontCollectionId = fontCollectionId;
        destructVerifier = DebugFactory.buildDestructVerifier(this);
    }

    @Override
    public final String getName() {return name;}

    @Nullable
    public UUID getFontCollectionId() {
        return fontCollectionId;
    }

    @Override
    public final void close() {
        // getAndSet lets only the first caller, even across threads, run closed() and mark the
        // verifier. Later calls do nothing.
        if (!closed.getAndSet(true)) {
            closed();
            destructVerifier.destructed();
        }
    }

    /**
     * Method called to do cleanup after the font path element is closed.
     *
     * Only the first call will result in this being called, so no checks are
     * required to determine if we've already been closed.
     */
    protected void closed() {
        // The default implementation is to do nothing
    }

    @Override
    public String toString() {return getName();}

    @NotNull
    protected OpenFontResult makeResultAndSetOrigin(@Nullable Font font,
                                                    final String fontEntryFontName,
                                                    final String fontFileName,
                                                    @Nullable final String scaledFontName) {

        // Make the result that we'll return
        FontResult fontResult = (font == null) ? FontResult.BadFontName : FontResult.Successful;

        // Also set the origin if there isn't one already
        if (font != null && font.getOrigin() == null) {
            final FontOrigin origin = new FontOrigin(fontCollectionId, fontEntryFontName, fontFileName, scaledFontName, font.getFontID());
            font = new Font(font, origin);
        }

        return new OpenFontResult(fontResult, font, null);
    }
}
