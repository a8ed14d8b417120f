/*
 * Maps RX schema versions to XSD files bundled on the classpath and compiles each one into a
 * javax.xml.validation Schema only when it is first asked for. On the first lookup, under the
 * class lock, every path in the static list is matched against a pattern that pulls out three
 * version numbers, and each version whose resource the class loader finds is cached as an
 * RxSchema. Lookups by version, by current version or for all versions run that one-time build
 * first. Each instance compiles its XSD on its first getSchema call and resolves referenced files
 * from this same package. It holds the result through a soft reference, so the garbage collector
 * may drop it and a later call rebuilds it.
 */
package com.meldavex.rx.identifiable.schema;

import com.meldavex.rx.identifiable.definition.Namespace;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.SAXException;

public class RxSchema {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Turns the package name into a classpath folder, here com/meldavex/rx/identifiable/schema,
     * used both as a regex fragment and as the prefix for resource lookups.
     */
    private static final String schemaResourcePath = RxSchema.class.getPackage().getName().replace('.', '/');
    /**
     * Static initializers run in text order, so this relies on schemaResourcePath above already
     * being set. The leading .* allows any prefix, and the groups give major, minor and patch:
     * com/meldavex/rx/identifiable/schema/rx-5.2.7.xsd yields 5, 2 and 7.
     */
    public static final Pattern schemaFileNamePattern = Pattern.compile(".*" + schemaResourcePath + "/rx-(\\d+)\\.(\\d+)\\.(\\d+)\\.xsd");

    /**
     * Only loadRxSchema adds entries, and every read and write happens inside a method
     * synchronized on the class.
     */
    @NotNull
    private static final Map<SchemaVersion, RxSchema> rxSchemaCache = new HashMap<>();
    /**
     * Set after the first full pass even if some versions failed to load, so failed versions are
     * never retried.
     */
    private static boolean schemaCacheComplete = false;
    private final String schemaResource;
    private final SchemaVersion version;
    /**
     * Stays null until the first getSchema call.
     */
    @Nullable
    private SoftReference<Schema> schemaRef;

    /**
     * Returns a read-only view of the live map, not a copy, and HashMap iteration does not follow
     * version order.
     */
    public static synchronized Map<SchemaVersion, RxSchema> getAllRxSchemas() {
        buildRxSchemaCache();
        return Collections.unmodifiableMap(rxSchemaCache);
    }

    private static synchronized void buildRxSchemaCache() {
        if (!schemaCacheComplete) {
            for (String resource : schemaFiles) {
                Matcher matcher = schemaFileNamePattern.matcher(resource);
                // Paths that do not match are skipped silently. A digit run too large for an int
                // would make parseInt throw NumberFormatException.
                if (matcher.find()) {
                    SchemaVersion version = new SchemaVersion(
                            Integer.parseInt(matcher.group(1)),
                            Integer.parseInt(matcher.group(2)),
                            Integer.parseInt(matcher.group(3))
                    );

                    // loadRxSchema stores the instance in the cache itself, so the return value
                    // here only decides whether to log a warning.
                    RxSchema schema = loadRxSchema(version);
                    if (schema == null) {
                        logger.warn("Failed to construct RxSchema for resource: " + resource);
                    }
                }
            }
            schemaCacheComplete = true;
        }
    }

    @Nullable
    private static synchronized RxSchema loadRxSchema(SchemaVersion version) {
        RxSchema rxSchema = null;
        // The path is rebuilt from the version through Namespace, so the list entry supplies only
        // the version numbers and not the path actually looked up.
        String schemaResource = schemaResourcePath + '/' + Namespace.RX.getSchemaFileName(version);

        ClassLoader classLoader = RxSchema.class.getClassLoader();
        URL schemaURL = classLoader.getResource(schemaResource);
        // Only the resource's existence is checked here, so a malformed XSD shows up later, when
        // getSchema compiles it.
        if (schemaURL != null) {
            rxSchema = new RxSchema(schemaResource, version);
            rxSchemaCache.put(version, rxSchema);
        }

        return rxSchema;
    }

    /**
     * Copies the raw paths in their declared order, which is not numeric (2.0.10 comes before
     * 2.0.2). It does not trigger the cache build.
     */
    public static Collection<String> getSchemaFiles() {
        return Collections.unmodifiableCollection(new LinkedList<String>(Arrays.asList(schemaFiles)));
    }


    @NotNull
    public static RxSchema getCurrentRxSchema() {
        // The assert runs only when assertions are enabled. Without them, a null from getRxSchema
        // passes straight through as the return value.
        RxSchema result = getRxSchema(Namespace.RX.getCurrentVersion());

        assert result != null;

        return result;
    }

    @Nullable
    public static synchronized RxSchema getRxSchema(SchemaVersion version) {
        buildRxSchemaCache();
        // Null when the version is not in the list or its resource was not found on the classpath.
        return rxSchemaCache.get(version);
    }


    /**
     * Private, so instances come only from loadRxSchema and each cached version has exactly one.
     */
    private RxSchema(String schemaResource, SchemaVersion version) {
        this.schemaResource = schemaResource;
        this.version = version;
    }

    /**
     * Compiles the XSD on first use or after the soft reference has been cleared. Otherwise it
     * returns the held Schema. SAXException propagates when the XSD cannot be compiled.
     */
    public Schema getSchema() throws SAXException {
        Schema schema = schemaRef != null ? schemaRef.get() : null;

        if (schema == null) {
            // The standard W3C XML Schema language identifier, which selects the XSD schema
            // factory.
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

            final ClassLoader classLoader = RxSchema.class.getClassLoader();
            URL schemaURL = classLoader.getResource(schemaResource);

            // Resolves imports and includes by looking up the systemId relative to this package.
            // For example, a systemId of types.xsd is looked up as
            // com/meldavex/rx/identifiable/schema/types.xsd.
            schemaFactory.setResourceResolver(new LSResourceResolver() {

                @Override
                public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
                    logger.debug("Resolving type={}, namespaceURI={}, publicId={}, systemId={}, baseURI={}", type, namespaceURI, publicId, systemId, baseURI);

                    // Builds a new DocumentBuilderFactory on every resolve call, just to get an
                    // implementation that can create LSInput objects.
                    DOMImplementationLS diLS = getDOMImplementationLS();
                    if (diLS != null) {
                        String packageName = RxSchema.class.getPackage().getName().replace('.', '/');
                        URL url = classLoader.getResource(packageName + "/" + systemId);
                        if (url != null) {
                            InputStream byteStream = getByteStream(url);
                            if (byteStream != null) {
                                logger.debug("Found {}", url);
                                LSInput result = diLS.createLSInput();
                                // The ids and base URI are copied from the request so the parser
                                // can still resolve relative references made from inside the
                                // returned document.
                                result.setPublicId(publicId);
                                result.setSystemId(systemId);
                                result.setBaseURI(baseURI);
                                result.setByteStream(byteStream);
                                return result;
                            }
                        }
                    }

                    // Returning null makes the schema factory fall back to its default resolution
                    // of the systemId.
                    return null;
                }

                private DOMImplementationLS getDOMImplementationLS() {
                    try {
                        // Any configuration failure is logged and turned into null, which makes
                        // resolveResource fall back as well.
                        DOMImplementation di = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
                        if (di instanceof DOMImplementationLS) {
                            return (DOMImplementationLS) di;
                        } else {
                            logger.debug("DOMImplementation object does not implement DOMImplementationLS");
                        }
                    } catch (ParserConfigurationException e) {
                        logger.error("Unable to retrieve a DOMImplementationLS object", e);
                    }
                    return null;
                }

                // An IOException is logged and yields null, so the caller treats an unreadable
                // file the same as a missing one.
                private InputStream getByteStream(URL url) {
                    InputStream byteStream;
                    try {
                        byteStream = url.openStream();
                    } catch (IOException e) {
                        byteStream = null;
                        logger.error("Failed to open: " + url, e);
                    }
                    return byteStream;
                }
            });

            schema = schemaFactory.newSchema(schemaURL);
            // Only a soft reference is kept, so under memory pressure the compiled Schema can be
            // reclaimed and rebuilt on the next call.
            schemaRef = new SoftReference<Schema>(schema);
        }


        return schema;
    }

    public SchemaVersion getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Builds a file-style name from the version's own string form, not from schemaResource.
        return "rx-" + version + ".xsd";
    }

    /**
     * The only source of known versions: a new XSD needs both a resource file and an entry here
     * matching schemaFileNamePattern. Entry order does not matter because results go into a map.
     * The array is declared last but is read only when a method runs, after class initialization
     * has finished.
     */
    private static final String[] schemaFiles = {
            "com/meldavex/rx/identifiable/schema/rx-2.0.0.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.1.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.10.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.11.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.2.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.3.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.4.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.5.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.6.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.7.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.8.xsd",
            "com/meldavex/rx/identifiable/schema/rx-2.0.9.xsd",
            "com/meldavex/rx/identifiable/schema/rx-3.0.0.xsd",
            "com/meldavex/rx/identifiable/schema/rx-3.0.1.xsd",
            "com/meldavex/rx/identifiable/schema/rx-3.0.2.xsd",
            "com/meldavex/rx/identifiable/schema/rx-3.0.3.xsd",
            "com/meldavex/rx/identifiable/schema/rx-3.0.4.xsd",
            "com/meldavex/rx/identifiable/schema/rx-3.0.5.xsd",
            "com/meldavex/rx/identifiable/schema/rx-3.0.6.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.0.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.1.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.10.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.11.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.12.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.13.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.14.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.15.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.16.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.17.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.18.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.19.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.2.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.3.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.4.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.5.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.6.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.7.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.8.xsd",
            "com/meldavex/rx/identifiable/schema/rx-4.0.9.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.0.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.1.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.2.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.3.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.4.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.5.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.6.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.7.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.8.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.9.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.10.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.11.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.12.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.0.13.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.1.0.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.1.1.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.1.2.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.1.3.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.0.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.1.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.2.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.3.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.4.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.5.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.6.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.7.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.8.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.2.9.xsd",
            "com/meldavex/rx/identifiable/schema/rx-5.3.0.xsd",
    };
}
