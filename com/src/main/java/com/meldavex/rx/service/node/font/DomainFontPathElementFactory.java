/*
 * Maps X server font path strings to font path elements using the session's list of font
 * collections. Paths starting with "tcp/" go to a font server, or become ignored or discarded
 * elements when the options treat font servers as invalid. Other paths are matched to a collection
 * by an "rx/" name, a catalog name, a location or a virtual location. Directory and database
 * collections are built through the shared FontCollectionManager, and server collections become
 * font server elements. getFontPathElementName produces the "rx/" names that getFontPathElement
 * later resolves back to the same collection.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.IHasFontScalingEnabled;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.session.IFontPathOptions;
import com.meldavex.rx.xserver.dix.font.FontResolution;
import com.meldavex.rx.xserver.dix.font.fpe.FontCollection;
import com.meldavex.rx.xserver.dix.font.fpe.IFontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.IgnoredFPE;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.FontFileFPE;
import com.meldavex.rx.xserver.dix.font.fpe.fserver.FontServerFPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a font path element based on a session's font collection list.
 */
public class DomainFontPathElementFactory extends FontPathElementFactory {

    /**
     * The domain font directory prefix.
     */
    @NotNull
    public static final String DOMAIN_PREFIX = "rx/";


    private static final Logger logger = LogManager.getLogger();

    /**
     * Shared cache that directory and database collections are opened through, so sessions naming
     * the same collection share one open instance.
     */
    private final FontCollectionManager fontCollectionManager;
    /**
     * Passed with each element to the manager; it is part of the cache key there, so different
     * resolutions give separate collections.
     */
    private final FontResolution defaultFontResolution;
    private final IFontPathOptions fontPathOptions;
    private final IHasFontScalingEnabled hasFontScalingEnabled;

    public static DomainFontPathElementFactory getInstance(FontCollectionManager fontCollectionManager,
                                                           FontResolution defaultFontResolution,
                                                           List<FontCollectionElement> collections,
                                                           IFontPathOptions fontPathOptions,
                                                           IHasFontScalingEnabled hasFontScalingEnabled) {
        return new DomainFontPathElementFactory(fontCollectionManager, defaultFontResolution, collections,
                fontPathOptions, hasFontScalingEnabled);
    }

    /**
     * Built once in the constructor in the order of the input list; that order decides which
     * collection wins when several match a path.
     */
    private final List<Collection> collections = new ArrayList<Collection>();

    private DomainFontPathElementFactory(FontCollectionManager fontCollectionManager,
                                         FontResolution defaultFontResolution,
                                         List<FontCollectionElement> collections,
                                         IFontPathOptions fontPathOptions,
                                         IHasFontScalingEnabled hasFontScalingEnabled) {
        this.fontCollectionManager = fontCollectionManager;
        this.defaultFontResolution = defaultFontResolution;
        this.fontPathOptions = fontPathOptions;
        this.hasFontScalingEnabled = hasFontScalingEnabled;

        for (FontCollectionElement element : collections) {
            this.collections.add(new Collection(element));
        }
    }

    @Override
    @Nullable
    public IFontPathElement getFontPathElement(final String path) {
        // Font server paths are handled before any collection lookup, so a collection whose
        // catalog name starts with "tcp/" can never be matched.
        if (path.startsWith("tcp/")) {
            if (fontPathOptions.isTreatFontServerAsInvalidFPE()) {
                if (fontPathOptions.isDiscardInvalidFontPath()) {
                    return null;
                } else {
                    return new IgnoredFPE(path);
                }
            } else {
                return FontServerFPE.create(path);
            }
        }

        Collection collection = getCollection(path);
        if (collection != null) {
            logger.debug("Matched font path element \"{}\" to font collection {}({})",
                    path, collection.getId(), collection.getCatalogName());
            // Only RXException is caught; after it is logged, control falls through to the same
            // discard-or-ignore choice as an unmatched path.
            try {
                return collection.createFPE(path);
            } catch (RXException e) {
                logger.warn("Error creating font path element: " + (path), e);
            }
        }
        // With discarding on, null tells the caller to drop the path; otherwise an IgnoredFPE
        // keeps the entry in the path without serving fonts.
        if (fontPathOptions.isDiscardInvalidFontPath()) {
            return null;
        } else {
            return new IgnoredFPE(path);
        }
    }

    /**
     * Prefers the readable "rx/<catalog>" form, but uses "rx/<uuid>" when the catalog name is
     * null, empty or shared. For example, with two collections both cataloged "misc",
     * getCollection("rx/misc") would return only the first one, so the second is named by its UUID
     * to keep the name resolving to it.
     */
    @Override
    @Nullable
    public String getFontPathElementName(final UUID id) {
        for (Collection collection : collections) {
            if (collection.getId().equals(id)) {
                String catalog = collection.getCatalogName();
                if (catalog == null || catalog.isEmpty() || !isCatalogNameUnique(catalog)) {
                    return "rx/" + collection.getId().toString();
                } else {
                    return "rx/" + collection.getCatalogName();
                }
            }
        }
        return null;
    }

    /**
     * Matching runs as separate passes, so catalog names beat locations and locations beat virtual
     * locations. For example, if collection A has location "misc" and a later collection B has
     * catalog name "misc", the path "misc" resolves to B.
     */
    @Nullable
    private Collection getCollection(String path) {
        if (path.startsWith("rx/")) {
            String catalog = path.substring("rx/".length());
            // In this single pass a collection is tested by catalog name and then by UUID string
            // before moving to the next, so the first collection matching either way wins.
            for (Collection collection : collections) {
                if (catalog.equals(collection.getCatalogName())) {
                    return collection;
                } else if (collection.getId().toString().equals(catalog)) {
                    return collection;
                }
            }
        } else {
            for (Collection collection : collections) {
                if (path.equals(collection.getCatalogName())) {
                    return collection;
                }
            }
            for (Collection collection : collections) {
                if (path.equals(collection.getLocation())) {
                    return collection;
                }
            }
            for (Collection collection : collections) {
                if (collection.getVirtualLocations().contains(path)) {
                    return collection;
                }
            }
        }
        return null;
    }

    /**
     * Stops counting at the second match, since only "more than one" matters; returns true for
     * zero or one match.
     */
    private boolean isCatalogNameUnique(String catalog) {
        int count = 0;
        for (Collection collection : collections) {
            if (catalog.equals(collection.getCatalogName())) {
                if (++count > 1) {
                    break;
                }
            }
        }
        return count < 2;
    }

    /**
     * Pairs a font collection element with lookup data taken from it once at construction.
     */
    private class Collection {
        private final FontCollectionElement element;
        @Nullable
        private final String location;
        private final List<String> virtualLocations;

        private Collection(FontCollectionElement element) {
            this.element = element;
            // Directory collections are located by their directory and server collections by their
            // server location; other types, such as database, have a null location and can only
            // match by catalog name, UUID or virtual location.
            switch (element.getType()) {
                case DIRECTORY:
                    location = element.getDirectoryConfig().getDirectory();
                    break;
                case SERVER:
                    location = element.getServerConfig().getLocation();
                    break;
                default:
                    location = null;
            }
            // The element's comma-separated virtual location list is split once into separate
            // entries; getCollection compares the path to each entry for an exact match.
            virtualLocations = Arrays.asList(element.getVirtualLocations().split(","));
        }

        public UUID getId() {
            return element.getId();
        }

        public String getCatalogName() {
            return element.getCatalogName();
        }

        @Nullable
        public String getLocation() {
            return location;
        }

        public List<String> getVirtualLocations() {
            return virtualLocations;
        }

        /**
         * Directory and database collections go through the manager, which may hand back an
         * already open shared instance; server collections connect to the configured location
         * instead of the path text.
         */
        @Nullable
        public IFontPathElement createFPE(String path) throws RXException {
            switch (element.getType()) {
                case DIRECTORY:
                case DATABASE:
                    FontCollection collection = fontCollectionManager.create(element, defaultFontResolution);
                    return FontFileFPE.create(path, collection, element.getId(), hasFontScalingEnabled);
                case SERVER:
                    return FontServerFPE.create(path, element.getServerConfig().getLocation(), element.getId());
                default:
                    throw new IllegalArgumentException("Invalid font collection type: " + element.getType());
            }
        }
    }
}
