/*
 * Builds and serves the catalog of built-in font collections. The main method scans each built-in
 * collection's jar under the font directory and records its fonts, with content hashes and XLFD
 * names, plus its aliases. It then writes the result as XML beneath a src folder relative to the
 * working directory. At run time the same XML is read as a classpath resource. Two static maps,
 * built lazily under the class lock, index collections by id and font locations by hash, and the
 * second is built from the first. A font's bits are fetched on demand by looking up its hash,
 * opening the owning jar and reading the named entry.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.identifiable.definition.BuiltInFontFactory;
import com.meldavex.rx.identifiable.definition.DatabaseFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontAliasElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.FontCollectionsFile;
import com.meldavex.rx.identifiable.definition.FontDataElement;
import com.meldavex.rx.identifiable.definition.FontElement;
import com.meldavex.rx.identifiable.xml.FontCollectionsFileReader;
import com.meldavex.rx.identifiable.xml.FontCollectionsFileWriter;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileReadError;
import com.meldavex.rx.util.ByteArray;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.util.path.PathResolver;
import com.meldavex.rx.xserver.dix.font.fpe.FontJar;
import com.meldavex.rx.xserver.dix.font.fpe.FontsAli;
import com.meldavex.rx.xserver.dix.font.fpe.FontsDir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Maintains the list of built-in font collections.
 *
 */
public class BuiltInFontCollections {

    private static final Logger logger = LogManager.getLogger();

    private static final String FONT_COLLECTIONS_FILE_NAME = "font-collections.xml";
    /**
     * Null until getFontCollections first loads the XML; it is never reset afterwards.
     */
    private static Map<UUID, FontCollectionElement> fontCollections;
    /**
     * Maps a font's content hash to the jar and entry holding its bits, and is built from
     * fontCollections by getFontData. The hash is wrapped in ByteArray rather than used as a raw
     * byte[], whose equals and hashCode compare identity rather than contents.
     */
    private static Map<ByteArray, FontDataLocation> fontData;

    static {
        fontCollections = null;
        fontData = null;
    }

    public static void main(String args[]) throws IOException, RXException {
        // The package name becomes a path under src in the current working directory, for example
        // src/com/meldavex/rx/service/node/font on Unix, so main must run from the folder that
        // contains that src directory.
        File xmlDir = new File("src", BuiltInFontCollections.class.getPackage().getName().replace('.', File.separatorChar));
        File xmlFile = new File(xmlDir, FONT_COLLECTIONS_FILE_NAME).getCanonicalFile();
        // A read-only target fails here, before any jar is scanned; a file that does not exist yet
        // passes this check.
        if (xmlFile.exists() && !xmlFile.canWrite()) {
            throw new IOException("Cannot write to " + xmlFile);
        }
        FontCollectionsFile fontCollectionsFile = generateFontCollectionsFile(PathPolicy.getInstance().getFontDirectory());
        FontCollectionsFileWriter writer = new FontCollectionsFileWriter();
        writer.writeToFile(fontCollectionsFile, xmlFile);
    }

    /**
     * Each entry of BuiltInFontFactory's list becomes a database collection that keeps its id,
     * name, catalog name and virtual locations. It gains one FontElement per fonts.dir entry and
     * one alias per fonts.ali entry. A jar that cannot be opened or read aborts the whole build
     * with IOException.
     */
    static FontCollectionsFile generateFontCollectionsFile(File fontsDirectory) throws IOException {
        PathResolver fontsDirectoryResolver = new PathResolver(fontsDirectory);
        FontCollectionsFile fontCollectionsFile = FontCollectionsFile.create();
        for (FontCollectionElement collection : BuiltInFontFactory.BUILT_IN_FONT_COLLECTION_ELEMENTS) {
            // The collection's configured directory names its jar, which is resolved against
            // fontsDirectory.
            File name = new File(collection.getDirectoryConfig().getDirectory());
            File file = fontsDirectoryResolver.getAbsolutePath(name);
            FontCollectionElementImpl fontCollectionElement = FontCollectionElementImpl.createDatabaseCollection();
            fontCollectionElement.setId(collection.getId());
            fontCollectionElement.setName(collection.getName());
            fontCollectionElement.setCatalogName(collection.getCatalogName());
            fontCollectionElement.setVirtualLocations(collection.getVirtualLocations());

            DatabaseFontCollectionElement databaseFontCollectionElement = fontCollectionElement.getDatabaseConfig();
            FontJar jar = null;
            try {
                jar = FontJar.openJar(file);
                FontsDir fontsDir = jar.getFontsDir();
                for (FontsDir.Entry entry : fontsDir.getEntries()) {
                    String fontFile = entry.getFileName();
                    byte[] bits = jar.getFontBits(fontFile);
                    // The font's bytes are read only to compute this hash, which
                    // getFontDataElement later uses as its lookup key.
                    byte[] hash = FontDataElement.getHash(bits);

                    FontElement fontElement = FontElement.create(entry.getFileName(), entry.getXlfds(), hash);
                    databaseFontCollectionElement.getFonts().add(fontElement);
                }

                FontsAli fontsAli = jar.getFontsAli();
                for (FontsAli.Entry entry : fontsAli.getEntries()) {
                    FontAliasElement aliasElement = FontAliasElement.create(entry.getAlias(), entry.getFontName());
                    databaseFontCollectionElement.getAliases().add(aliasElement);
                }
                // DomainFontCollection checks this flag to decide whether to also register
                // file-name aliases.
                databaseFontCollectionElement.setFileNameAliases(fontsAli.isFileNameAliases());
            } finally {
                if (jar != null) {
                    jar.close();
                }
            }
            fontCollectionsFile.getFontCollections().add(fontCollectionElement);
        }
        return fontCollectionsFile;

    }

    private BuiltInFontCollections() {
    }

    /**
     * Reads the XML that main writes, as a resource in this class's package. If the resource is
     * absent, getResourceAsStream returns null and that null is passed to the reader.
     */
    static FontCollectionsFile readFontCollectionsFile() throws RXException {
        String pkg = BuiltInFontCollections.class.getPackage().getName().replace('.', '/');
        String resource = "/" + pkg + "/" + FONT_COLLECTIONS_FILE_NAME;
        InputStream input = BuiltInFontCollections.class.getResourceAsStream(resource);
        try {
            FontCollectionsFileReader reader = new FontCollectionsFileReader();
            return reader.readFromStream(input);
        }  finally {
            Closer.close(input);
        }
    }

    /**
     * Loads the catalog on first call and returns null for an unknown id.
     */
    public synchronized static FontCollectionElement getFontCollectionElement(UUID id) throws RXException {
        return getFontCollections().get(id);
    }

    /**
     * Returns null both when no built-in font has this hash and when the owning jar is missing
     * from the font directory; only the second case is logged. The lookup goes through
     * getFontData, which loads both maps on first call.
     */
    public static FontDataElement getFontDataElement(byte[] hash) throws RXException {
        FontDataLocation location = getFontData().get(new ByteArray(hash));
        if (location != null) {
            PathResolver fontDirectoryResolver = new PathResolver(PathPolicy.getInstance().getFontDirectory());
            // The jar name is the catalog name plus ".jar", as getFontData stored it, resolved
            // under the font directory.
            File jar = fontDirectoryResolver.getAbsolutePath(new File(location.getJar()));
            if (jar.exists()) {
                JarFile file = null;
                try {
                    file = new JarFile(jar);
                    ZipEntry entry = file.getEntry(location.getName());
                    InputStream input = file.getInputStream(entry);
                    // The buffer is sized to the entry's declared uncompressed size, so the whole
                    // font is read into one array.
                    byte bits[] = readInputStream(input, (int)entry.getSize());
                    return FontDataElement.create(hash, bits);
                } catch (IOException ioe) {
                    // I/O failures are rethrown as RXException carrying the jar file's name and
                    // the original message.
                    throw new RXException(new FileReadError(jar.getName(), ioe.getMessage()), ioe);
                }  finally {
                    Closer.close(file);
                }
            } else {
                logger.warn("Unable to open font " + location.getName() + " from " + location.getJar()
                        + " because the font collection is not installed");
            }
        }
        return null;
    }

    /**
     * Loops because a single read may return fewer bytes than requested; a stream that ends before
     * length bytes raises IOException. With a length of 0, the loop never runs and an empty array
     * is returned.
     */
    private static byte[] readInputStream(InputStream input, int length) throws IOException {
        byte[] bits = new byte[length];
        for (int offset = 0; offset < length; ) {
            int bytesRead = input.read(bits, offset, bits.length - offset);
            if (bytesRead == -1) {
                throw new IOException("Unexpected EOF");
            }
            offset += bytesRead;
        }
        return bits;
    }

    /**
     * Synchronized so that concurrent first callers share one load of the XML resource.
     */
    private synchronized static Map<UUID, FontCollectionElement> getFontCollections() throws RXException {
        if (fontCollections == null) {
            logger.info("Loading " + FONT_COLLECTIONS_FILE_NAME);
            fontCollections = new HashMap<>();
            FontCollectionsFile file = readFontCollectionsFile();
            for (FontCollectionElement fontCollectionElement : file.getFontCollections()) {
                fontCollections.put(fontCollectionElement.getId(), fontCollectionElement);
            }
        }
        return fontCollections;
    }

    /**
     * Indexes every font of every collection that has a database config; collections without one
     * add nothing. If two fonts share a hash, the entry put last replaces the earlier one.
     */
    private synchronized static Map<ByteArray, FontDataLocation> getFontData() throws RXException {
        if (fontData == null) {
            Map<UUID, FontCollectionElement> fontCollections = getFontCollections();
            logger.info("Indexing " + FONT_COLLECTIONS_FILE_NAME);
            fontData = new HashMap<>();

            for (FontCollectionElement fontCollectionElement : fontCollections.values()) {
                String jar = fontCollectionElement.getCatalogName() + ".jar";
                DatabaseFontCollectionElement dbFontCollectionElement = fontCollectionElement.getDatabaseConfig();
                if (dbFontCollectionElement != null) {
                    for (FontElement element : dbFontCollectionElement.getFonts()) {
                        ByteArray hash = new ByteArray(element.getHash());
                        FontDataLocation location = new FontDataLocation(jar, element.getName());
                        fontData.put(hash, location);
                    }
                }
            }
        }
        return fontData;
    }

    /**
     * Records where a font's bits live: the jar file name and the entry name inside that jar.
     */
    private static class FontDataLocation {
        private final String jar;
        private final String name;
        private FontDataLocation(String jar, String name) {
            this.jar = jar;
            this.name = name;
        }


        public String getJar() {
            return jar;
        }

        public String getName() {
            return name;
        }
    }
}
