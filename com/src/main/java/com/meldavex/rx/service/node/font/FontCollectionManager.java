/*
 * Opens font collections from directories, jar or zip files, or the domain database and shares
 * them through a map keyed by element and default resolution. create either returns the cached
 * wrapper with its reference count raised or builds a new one with count one. Closing a wrapper
 * releases one reference, and at zero it leaves the map and closes the real collection. Shutdown
 * closes every cached collection whatever its count. The map and all counts are guarded by the
 * manager's own lock.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.identifiable.definition.DatabaseFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.fonts.InvalidFontDirectoryError;
import com.meldavex.rx.messages.fonts.InvalidFontsAliError;
import com.meldavex.rx.messages.fonts.InvalidFontsDirError;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.util.path.PathResolver;
import com.meldavex.rx.xserver.dix.font.FontResolution;
import com.meldavex.rx.xserver.dix.font.fpe.DirectoryFontCollection;
import com.meldavex.rx.xserver.dix.font.fpe.FontCollection;
import com.meldavex.rx.xserver.dix.font.fpe.FontDirectory;
import com.meldavex.rx.xserver.dix.font.fpe.FontJar;
import com.meldavex.rx.xserver.dix.font.fpe.FontTable;
import com.meldavex.rx.xserver.dix.font.fpe.FontsAli;
import com.meldavex.rx.xserver.dix.font.fpe.FontsDir;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A storage location for fonts.  Manages a collection of shared {@link FontCollection} instances
 * and provides access to files in the domain font directory.
 */
public class FontCollectionManager extends StatefulObject {

    private static final Logger logger = LogManager.getLogger();

    private final PathResolver fontDirectoryResolver;
    private final FontDataManager fontDataManager;
    private final Map<FontCollectionKey, SharedFontCollection> collections;

    @NotNull
    public static FontCollectionManager create(FontDataManager fontDataManager) {
        // Uses the font directory from the path policy; the second factory lets callers supply the
        // directory.
        File fontDirectory = PathPolicy.getInstance().getFontDirectory();
        return new FontCollectionManager(fontDirectory, fontDataManager);
    }

    public static FontCollectionManager create(File fontDirectory, FontDataManager fontDataManager) {
        return new FontCollectionManager(fontDirectory, fontDataManager);
    }

    private FontCollectionManager(File fontDirectory, FontDataManager fontDataManager) {
        super(logger);
        // Relative directory names from collection elements are resolved against this font
        // directory.
        this.fontDirectoryResolver = new PathResolver(fontDirectory);
        this.fontDataManager = fontDataManager;
        this.collections = new HashMap<FontCollectionKey, SharedFontCollection>();
    }

    @Override
    protected void afterShutdown() {
        List<SharedFontCollection> collections;
        // The values are copied under the lock because closeNow removes entries from the map,
        // which would break iteration over the live collection.
        synchronized (this) {
            collections = new ArrayList<SharedFontCollection>(this.collections.values());
        }
        for (SharedFontCollection collection : collections) {
            collection.closeNow();
        }
    }

    /**
     * Each non-failing call hands the caller one reference, which it must give back by calling
     * close on the returned collection exactly once.
     */
    public synchronized FontCollection create(FontCollectionElement element,
                                              FontResolution defaultFontResolution) throws RXException {
        ensureRunning();
        FontCollectionKey key = new FontCollectionKey(element, defaultFontResolution);
        SharedFontCollection sharedFontCollection = collections.get(key);
        if (sharedFontCollection != null) {
            sharedFontCollection.addReference();
            return sharedFontCollection;
        }

        final FontCollection collection;
        if (element.getType().equals(FontCollectionType.DIRECTORY)) {
            File name = new File(element.getDirectoryConfig().getDirectory());
            File directory = fontDirectoryResolver.getAbsolutePath(name);
            // A missing directory falls back to the built-in collection with the same id. The
            // recursive call is allowed because the method's lock is re-entrant, and the result is
            // cached under the built-in element's key rather than this one.
            if (!directory.exists()) {
                FontCollectionElement builtInFontCollectionElement = BuiltInFontCollections.getFontCollectionElement(element.getId());
                if (builtInFontCollectionElement != null) {
                    return create(builtInFontCollectionElement, defaultFontResolution);
                }
            }
            // Reached for an existing directory or when no built-in fallback exists; in the latter
            // case any error comes from opening the missing path.
            collection = createDirectoryFontCollection(directory, defaultFontResolution);
        } else if (element.getType().equals(FontCollectionType.DATABASE)) {
            collection = createDatabaseFontCollection(element.getDatabaseConfig(), defaultFontResolution);
        } else {
            throw new IllegalArgumentException("Invalid type for font collection: " + element.getType());
        }

        // The new wrapper starts at one reference, held by this caller.
        sharedFontCollection = new SharedFontCollection(key, collection);
        addSharedFontCollection(sharedFontCollection);
        return sharedFontCollection;
    }

    private FontCollection createDatabaseFontCollection(DatabaseFontCollectionElement element,
                                                        FontResolution defaultFontResolution) throws RXException {
        return new DomainFontCollection(fontDataManager, element, defaultFontResolution);
    }

    /**
     * Opens the fonts.dir and fonts.alias indexes of the directory or archive. Each IOException
     * becomes an RXException naming the step that failed and the absolute path.
     */
    private FontCollection createDirectoryFontCollection(final File file,
                                                         final FontResolution defaultFontResolution) throws RXException {
        FontDirectory directory = null;
        try {
            // Names ending in ".jar" or ".zip" in any letter case are opened as archives;
            // everything else is treated as a directory.
            String lowercasePath = file.getName().toLowerCase(Locale.getDefault());
            try {
                if (lowercasePath.endsWith(".jar") || lowercasePath.endsWith(".zip")) {
                    directory = FontJar.openJar(file);
                } else {
                    directory = FontDirectory.openDirectory(file);
                }
            } catch (IOException e) {
                throw new RXException(new InvalidFontDirectoryError(file.getAbsolutePath()), e);
            }

            final FontsDir fontsDir;
            try {
                fontsDir = directory.getFontsDir();
            } catch (IOException e) {
                throw new RXException(new InvalidFontsDirError(file.getAbsolutePath()), e);
            }

            final FontsAli fontsAli;
            try {
                fontsAli = directory.getFontsAli();
            } catch (IOException e) {
                throw new RXException(new InvalidFontsAliError(file.getAbsolutePath()), e);
            }

            return new DirectoryFontCollection(directory, fontsDir, fontsAli, defaultFontResolution, false);
        } catch (RXException | RuntimeException | Error e) {
            if (directory != null) {
                directory.close();
            }
            throw e;
        }
    }

    private synchronized void addSharedFontCollection(SharedFontCollection collection) {
        collections.put(collection.getKey(), collection);
    }

    private synchronized void removeSharedFontCollection(SharedFontCollection collection) {
        collections.remove(collection.getKey());
    }

    /**
     * Delegating wrapper that turns close into releasing one reference, so one caller cannot close
     * a collection others still use.
     */
    private class SharedFontCollection implements FontCollection {

        private final FontCollectionKey key;
        private final FontCollection collection;
        /**
         * Counts open holders; changed only under the manager lock.
         */
        private int references = 1;

        private SharedFontCollection(FontCollectionKey key, FontCollection collection) {
            this.key = key;
            this.collection = collection;
        }

        public FontCollectionKey getKey() {
            return key;
        }

        public void addReference() {
            synchronized (FontCollectionManager.this) {
                ++references;
            }
        }

        /**
         * For example, two create calls for the same key give a count of 2; the first close leaves
         * 1, and the second reaches 0 and closes the collection.
         */
        public void removeReference() {
            synchronized (FontCollectionManager.this) {
                --references;
                if (references == 0) {
                    closeNow();
                }
            }
        }

        @Override
        public FontResolution getDefaultResolution() {
            return collection.getDefaultResolution();
        }

        @Override
        public FontTable getScalable() {
            return collection.getScalable();
        }

        @Override
        public FontTable getNonScalable() {
            return collection.getNonScalable();
        }

        @Override
        public void close() {
            removeReference();
        }

        /**
         * Removing the entry first means a later create for the same key opens a fresh collection
         * instead of returning this closed one.
         */
        private void closeNow() {
            removeSharedFontCollection(this);
            collection.close();
        }
    }
}
