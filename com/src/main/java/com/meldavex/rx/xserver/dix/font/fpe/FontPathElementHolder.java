/*
 * Reference-counts a font path element shared by several FontPathManagers and closes it once the
 * last manager lets go. The constructor registers the first manager. Each removal that empties the
 * list triggers close, which shuts the element down once. After that, addReference,
 * removeReference and get all throw IllegalStateException.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class FontPathElementHolder {
    private static final Logger logger = LogManager.getLogger();

    private final IFontPathElement fpe;

    @NotNull
    private final List<FontPathManager> references;

    @NotNull
    private final AtomicBoolean closed;
    @NotNull
    private final DestructVerifier destructVerifier;

    public FontPathElementHolder(IFontPathElement fpe, FontPathManager fpm) {
        this.fpe = fpe;
        this.references = new ArrayList<>();
        this.closed = new AtomicBoolean(false);
        destructVerifier = DebugFactory.buildDestructVerifier(this);
        // The creating manager counts as the first reference, so the count starts at one.
        addReference(fpm);
    }

    public synchronized void addReference(FontPathManager fpm) {
        if (closed.get()) {
            throw new IllegalStateException("Font path element has been closed");
        }
        references.add(fpm);
    }

    public synchronized void removeReference(FontPathManager fpm) {
        if (closed.get()) {
            throw new IllegalStateException("Font path element has been closed");
        }

        // Removing a manager that was never added returns false and leaves the element open; close
        // runs only when a real removal empties the list.
        if (references.remove(fpm) && references.isEmpty()) {
            logger.debug("Closing FPE with reference count of zero: {}", fpe.getName());
            close();
        }
    }

    /**
     * Not synchronized; it relies on the atomic closed flag alone to refuse access after close.
     */
    public IFontPathElement get() {
        if (closed.get()) {
            throw new IllegalStateException("Font path element has been closed");
        }
        return fpe;
    }

    @Override
    public String toString() {
        return fpe.getName();
    }

    private void close() {
        // getAndSet ensures the element's close and the destruct check run only once, even if
        // close is reached again.
        if (!closed.getAndSet(true)) {
            fpe.close();
            destructVerifier.destructed();
        }
    }
}
