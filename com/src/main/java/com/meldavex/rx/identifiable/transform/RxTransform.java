package com.meldavex.rx.identifiable.transform;

import com.meldavex.rx.identifiable.schema.RxSchema;
import com.meldavex.rx.identifiable.schema.SchemaVersion;
import com.meldavex.rx.migrate.db.MigrationEngine;
import com.meldavex.rx.migrate.db.MigrationPathMap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A transformation between {@link com.meldavex.rx.identifiable.schema.RxSchema} versions.
 * Use this class to handle transformation between RX output versions. Each supported
 * transform is listed statically as a member of {@link #transformFiles}.
 */
public class RxTransform {
  private static final Logger logger = LogManager.getLogger();

  /**
   * Slash-separated form of this class's package, "com/meldavex/rx/identifiable/transform". It
   * is the folder that the name pattern and getTransform both expect the XSL resources to sit in.
   */
  private static final String transformResourcePath = RxTransform.class.getPackage().getName().replace('.', '/');
  /** Pattern used to match an RX transform file and extract the {@code from} and {@code to} versions. The groups
   * are as follows:
   * <ol>
   * <li>Major {@code from} version</li>
   * <li>Minor {@code from} version</li>
   * <li>Subminor 'from' version</li>
   * <li>Major {@code to} version</li>
   * <li>Minor {@code to} version</li>
   * <li>Subminor 'to' version</li>
   * </ol>
   */
  public static final Pattern transformFileNamePattern =
      Pattern.compile(".*" + transformResourcePath + "/rx-(\\d+)\\.(\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)\\.(\\d+)\\.xsl");

  /** The cache of discovered transforms for all available schemas. Populated lazily with
   * {@link #getAllTransforms()} and {@link #getTransform(SchemaVersion, SchemaVersion)}.
   */
  @NotNull
  private static final Map<Key,RxTransform> transformCache = new HashMap<>();
  /**
   * Once true, getTransform stops looking up resources, so any pair not already cached returns
   * null from then on. The flag is never reset.
   */
  private static boolean transformCacheComplete = false;

  /** The cached transformation graph, loaded on demand. The graph is built once and
   * kept until the soft reference is cleared under memory pressure.
   */
  @Nullable
  private static SoftReference<MigrationPathMap> transformGraphRef = null;

  private static final URIResolver uriResolver = new RxURIResolver();

  private final String transformResource;
  private final SchemaVersion fromVersion, toVersion;

  private SAXTransformerFactory factory;
  private SoftReference<Templates> templatesRef;

  /** Establish the list of transformation files to be used for XSL transformations.
   * This is the hard-coded manifest of the files that can pass as a valid RX transformation.
   */
  private static final String transformFiles[] = {
      "com/meldavex/rx/identifiable/transform/rx-2.0.0-2.0.1.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.1-2.0.2.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.10-2.0.11.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.11-3.0.0.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.2-2.0.3.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.3-2.0.4.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.4-2.0.5.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.5-2.0.6.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.6-2.0.7.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.7-2.0.8.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.8-2.0.9.xsl",
      "com/meldavex/rx/identifiable/transform/rx-2.0.9-2.0.10.xsl",
      "com/meldavex/rx/identifiable/transform/rx-3.0.0-3.0.1.xsl",
      "com/meldavex/rx/identifiable/transform/rx-3.0.1-3.0.2.xsl",
      "com/meldavex/rx/identifiable/transform/rx-3.0.2-3.0.3.xsl",
      "com/meldavex/rx/identifiable/transform/rx-3.0.3-3.0.4.xsl",
      "com/meldavex/rx/identifiable/transform/rx-3.0.4-3.0.5.xsl",
      "com/meldavex/rx/identifiable/transform/rx-3.0.5-3.0.6.xsl",
      "com/meldavex/rx/identifiable/transform/rx-3.0.6-4.0.0.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.0-4.0.1.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.1-4.0.2.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.10-4.0.11.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.11-4.0.12.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.12-4.0.13.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.13-4.0.14.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.14-4.0.15.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.15-4.0.16.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.16-4.0.17.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.17-4.0.18.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.18-4.0.19.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.19-5.0.0.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.2-4.0.3.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.3-4.0.4.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.4-4.0.5.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.5-4.0.6.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.6-4.0.7.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.7-4.0.8.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.8-4.0.9.xsl",
      "com/meldavex/rx/identifiable/transform/rx-4.0.9-4.0.10.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.0-5.0.1.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.1-5.0.2.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.2-5.0.3.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.3-5.0.4.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.4-5.0.5.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.5-5.0.6.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.6-5.0.7.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.7-5.0.8.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.8-5.0.9.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.9-5.0.10.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.10-5.0.11.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.11-5.0.12.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.12-5.0.13.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.0.13-5.1.0.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.1.0-5.1.1.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.1.1-5.1.2.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.1.2-5.1.3.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.1.3-5.2.0.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.2.0-5.2.1.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.2.1-5.2.2.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.2.2-5.2.3.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.2.3-5.2.4.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.2.4-5.2.5.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.2.5-5.2.6.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.2.6-5.2.7.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.2.7-5.2.8.xsl",
      "com/meldavex/rx/identifiable/transform/rx-5.2.8-5.3.0.xsl",

  };

  /**
   * Returns a read-only copy, so callers cannot change the manifest array through it.
   */
  public static Collection<String> getTransformFiles() {
    return Collections.unmodifiableCollection(new LinkedList<>(Arrays.asList(transformFiles)));
  }

  /** Return a map from key (construct using from-version and to-version) to {@link RxTransform}.
   * The cache is built from the listed transform files on the first call. Thereafter, the
   * map is retrieved from the cache.
   *
   * @return map from transformation {@link com.meldavex.rx.identifiable.transform.RxTransform.Key} to {@link RxTransform}
   */
  public static synchronized Map<Key,RxTransform> getAllTransforms() {
    // Manifest entries that do not match the name pattern are skipped without a warning. For
    // example, "rx-2.0.10-2.0.11.xsl" yields the groups 2, 0, 10, 2, 0, 11.
    if (!transformCacheComplete) {
      for (final String resource : transformFiles ) {
        final Matcher matcher = transformFileNamePattern.matcher(resource);
        if (matcher.find()) {
          final SchemaVersion fromVersion = new SchemaVersion(Integer.parseInt(matcher.group(1)),
              Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
          final SchemaVersion toVersion = new SchemaVersion(Integer.parseInt(matcher.group(4)),
              Integer.parseInt(matcher.group(5)), Integer.parseInt(matcher.group(6)));
          // This must run before the flag is set, because getTransform skips resource lookup once
          // the cache is complete. The call re-enters the same class lock.
          RxTransform transform = getTransform(fromVersion, toVersion);
          if (transform == null) logger.warn("Failed to construct RxTransform for resource: " + resource);
        }
      }
      // This is set even when some entries failed. Failed pairs are not retried and stay absent
      // from the map.
      transformCacheComplete = true;
    }
    // This is a read-only view of the live cache. Since nothing is added once the flag is set, the
    // view does not change afterwards.
    return Collections.unmodifiableMap(transformCache);
  }

  /** Retrieve the transform for {@code from} and {@code to} versions, loading
   * and caching the transform if necessary. No resource lookup will be performed
   * if the transform cache has previously been populated (i.e. {@link #getAllTransforms}
   * was previously called). This method lazily loads each resource.
   *
   * @param from source {@link com.meldavex.rx.identifiable.schema.SchemaVersion} for the transformation
   * @param to target {@link com.meldavex.rx.identifiable.schema.SchemaVersion} for the transformation
   * @return an {@link com.meldavex.rx.identifiable.transform.RxTransform} for the supplied from/to schema
   *   versions. May be {@code null} if the resource cannot be found or loaded.
   */
  @Nullable
  public static synchronized RxTransform getTransform(SchemaVersion from, SchemaVersion to) {
    RxTransform transform = transformCache.get(new Key(from, to));
    if (transform == null && !transformCacheComplete) {
      // Construct a resource path and verify the resource exists
      final String transformResource = transformResourcePath + "/rx-" + from + "-" + to + ".xsl";
      final ClassLoader classLoader = RxTransform.class.getClassLoader();
      final URL transformURL = classLoader.getResource(transformResource);
      // A missing resource or an unknown schema on either side returns null and caches nothing.
      // The lookup is repeated on every call until the cache is complete.
      if (transformURL != null) {
        // Confirm the source and target schemas exist
        final RxSchema fromSchema = RxSchema.getRxSchema(from);
        if (fromSchema != null) {
          final RxSchema toSchema = RxSchema.getRxSchema(to);
          if (toSchema != null) {
            transform = new RxTransform(transformResource, from, to);
            // Key(transform) equals Key(from, to), so later lookups with the version pair hit this
            // entry.
            transformCache.put(new Key(transform), transform);
          }
        }
      }
    }
    return transform;
  }

  @Nullable
  public static List<RxTransform> getTransformPath(SchemaVersion from, SchemaVersion to) {
    List<RxTransform> transformPath = null;
    if (from.equals(to)) {
      transformPath = Collections.emptyList();
    } else {
      // This builds the graph if needed, which also completes the transform cache. Every
      // getTransform call below is therefore a pure cache lookup.
      final MigrationPathMap graph = getTransformGraph();
      final MigrationEngine migrator = new MigrationEngine(graph);
      final List<SchemaVersion> path = migrator.getShortestPath(from, to);
      if (path != null) {
        transformPath = new ArrayList<>();
        Iterator<SchemaVersion> iterator = path.iterator();
        // A non-null path must hold at least one version. An empty one would throw
        // NoSuchElementException here.
        SchemaVersion previousVersion = iterator.next();
        while (iterator.hasNext()) {
          final SchemaVersion currentVersion = iterator.next();
          // A pair with no cached transform adds null to the list instead of failing.
          transformPath.add(getTransform(previousVersion, currentVersion));
          previousVersion = currentVersion;
        }
      }
    }
    return transformPath;
  }

  /** Loads, caches and returns a {@link com.meldavex.rx.migrate.db.MigrationPathMap} for all
   * available transforms and version nodes. The graph is initially constructed from the list
   * of available schemas (each version forms a node). Once built, the map is retained indefinitely
   * until the garbage collector runs low on memory, at which case it will be deleted, only to be
   * re-constructed on demand.
   *
   * @return the {@link com.meldavex.rx.migrate.db.MigrationPathMap} to use to determine migration (i.e.
   *   transformation) paths
   */
  private static synchronized MigrationPathMap getTransformGraph() {
    // The graph is rebuilt from scratch whenever the soft reference has been cleared. The
    // transform cache itself is kept.
    MigrationPathMap transformGraph = (transformGraphRef != null) ? transformGraphRef.get() : null;
    if (transformGraph == null) {
      // Sorted by SchemaVersion ordering. Duplicate versions from different schemas collapse to
      // one node.
      final SortedSet<SchemaVersion> versions = new TreeSet<>();
      final Collection<RxSchema> schemas = RxSchema.getAllRxSchemas().values();
      for (RxSchema schema : schemas) {
        versions.add(schema.getVersion());
      }
      transformGraph = new MigrationPathMap(versions);
      // getTransform caches a transform only when both of its schemas exist. Because of that,
      // every edge added here joins two nodes already in the graph.
      final Map<Key, RxTransform> transforms = getAllTransforms();
      for (RxTransform transform : transforms.values()) {
        final SchemaVersion fromVersion = transform.getFromVersion();
        final SchemaVersion toVersion = transform.getToVersion();
        // Every edge weighs 1, so the shortest path is the one with the fewest transform steps.
        transformGraph.addDirectEdge(fromVersion, toVersion, 1);
      }
      transformGraphRef = new SoftReference<>(transformGraph);
    }
    return transformGraph;
  }

  private RxTransform(String transformResource, SchemaVersion fromVersion, SchemaVersion toVersion) {
    this.transformResource = transformResource;
    this.fromVersion = fromVersion;
    this.toVersion = toVersion;
  }

  /** Get the version of the RX schema from which this transform migrates
   * source RX files.
   *
   * @return {@link com.meldavex.rx.identifiable.schema.SchemaVersion} to migrate from
   */
  public SchemaVersion getFromVersion() {
      return fromVersion;
  }

  /** Get the version of RX schema to which this transform migrates
   * source RX files.
   *
   * @return {@link com.meldavex.rx.identifiable.schema.SchemaVersion} to which to migrate
   */
  public SchemaVersion getToVersion() {
    return this.toVersion;
  }

  /** Convenience method to construct and return a new transformer for this transform. The
   * method is equivalent to:<pre>
   * Templates templates = transform.getTemplates();
   * transformer = templates.newTransformer();
   * </pre>
   * where {@code transform} is an instance of this class.
   *
   * @return new {@link Transformer}
   */
  public Transformer newTransformer() throws TransformerConfigurationException {
    Templates templates = getTemplates();
    return templates.newTransformer();
  }

  /** Convenience method to construct and return a new transformer handler for
   * this transform. The method is equivalent to:<pre>
   * SAXTransformerFactory saxFactory = transform.getTransformerFactory();
   * Templates template = transform.getTemplates();
   * TransformerHandler transformerHandler = saxFactory.newTransformerHandler(template);
   * </pre>
   * The factory is supplied by {@link #getTransformerFactory}.
   *
   * @return new {@link TransformerHandler} constructed as described in this method's description.
   */
  public TransformerHandler newTransformerHandler() throws TransformerConfigurationException {
    SAXTransformerFactory factory = getTransformerFactory();
    Templates template = getTemplates();
    return factory.newTransformerHandler(template);
  }

  /** Get a SAXTransformerFactory, singleton per transform. If a factory has been constructed previously, that instance
   * is returned. A new instance is created and returned if one has yet to be constructed.
   *
   * @return instance of {@link SAXTransformerFactory} to use with this transformator
   */
  public final synchronized SAXTransformerFactory getTransformerFactory() {
    if (factory == null) {
      // These three target versions get the interpretive Xalan processor, and all others get
      // XSLTC. The factory is created once per transform and then reused.
      if (toVersion.equals(new SchemaVersion("4.0.2")) || toVersion.equals(new SchemaVersion("4.0.15")) || toVersion.equals(new SchemaVersion("4.0.17"))) {
        // These target versions use the interpretive Xalan processor instead of XSLTC
        factory = (SAXTransformerFactory)TransformerFactory
            .newInstance("org.apache.xalan.processor.TransformerFactoryImpl", RxTransform.class.getClassLoader());
        // Both branches install the same resolver, so URIs met while compiling or running the
        // stylesheet are read from the classpath.
        factory.setURIResolver(uriResolver);
      } else {
        factory = (SAXTransformerFactory) TransformerFactory
            .newInstance("org.apache.xalan.xsltc.trax.TransformerFactoryImpl", RxTransform.class.getClassLoader());
        factory.setURIResolver(uriResolver);
      }
    }

    return factory;
  }

  /** Compiles the templates from this transform's XSL resource using the transformer factory,
   * caching them in a soft reference.
   *
   * @return {@link javax.xml.transform.Templates} to use this transformation
   * @throws TransformerConfigurationException if the template cannot be retrieved
   */
  private synchronized Templates getTemplates() throws TransformerConfigurationException {
    // The compiled templates may be dropped under memory pressure. In that case they are
    // recompiled from the resource on the next call.
    Templates templates = (templatesRef != null) ? templatesRef.get() :  null;
    if (templates == null) {
      final ClassLoader cl = getClass().getClassLoader();
      // The stream is closed once compilation finishes. A TransformerConfigurationException from
      // compiling propagates, and nothing is cached.
      try (InputStream xsltIn = cl.getResourceAsStream(transformResource)) {
        final StreamSource xslSource = new StreamSource(xsltIn);
        SAXTransformerFactory transformerFactory = getTransformerFactory();
        templates = transformerFactory.newTemplates(xslSource);
        templatesRef = new SoftReference<>(templates);
      } catch (IOException e) {
        // Only closing the stream can throw IOException here. By then the templates have already
        // been compiled and cached, so they are still returned.
        logger.warn("Could not close XSLT transform stream");
        logger.debug(e);
      }
    }

    return templates;
  }

  @Override
  public String toString() {
    // Matches the file-name part of the resource path built in getTransform, such as
    // "rx-2.0.10-2.0.11.xsl".
    return "rx-" + fromVersion + "-" + toVersion + ".xsl";
  }

  private static class RxURIResolver implements URIResolver {
    @Override
    @Nullable
    public Source resolve(String href, String base) throws TransformerException {
      // Class.getResourceAsStream resolves a relative href against this class's package, which is
      // the transform folder. An href with a leading "/" is resolved from the classpath root. The
      // base argument is ignored.
      final InputStream input = getClass().getResourceAsStream(href);
      // Returning null lets the processor fall back to its own default resolution of the URI.
      return (input == null) ? null : new StreamSource(input);
    }
  }

  /**
   * Cache key made of a from/to version pair. Equality and hashing use only the two versions and
   * tolerate null in either.
   */
  public static final class Key {
    private final SchemaVersion fromVersion;
    private final SchemaVersion toVersion;

    public Key(RxTransform transform) {
      this(transform.getFromVersion(), transform.getToVersion());
    }

    public Key(SchemaVersion fromVersion, SchemaVersion toVersion) {
      this.fromVersion = fromVersion;
      this.toVersion = toVersion;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Key that = (Key)o;

      // Two keys are equal when each version pair is equal or both sides are null.
      return !(fromVersion != null ? !fromVersion.equals(that.fromVersion) : that.fromVersion != null) && !(toVersion != null ? !toVersion.equals(that.toVersion) : that.toVersion != null);

    }

    @Override
    public int hashCode() {
      // Combines the two version hashes as 31 * hash(from) + hash(to). A null version contributes
      // 0.
      int result = (fromVersion != null ? fromVersion.hashCode() : 0);
      result = 31 * result + (toVersion != null ? toVersion.hashCode() : 0);
      return result;
    }
  }

}
