/*
 * Resolves where the database for a schema version lives on disk: a directory named after the
 * version under the given root, created if needed, with the default database file name inside it.
 * The overload without a version uses the current RX namespace version.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.Namespace;
import com.meldavex.rx.identifiable.schema.SchemaVersion;
import com.meldavex.rx.jni.rxnative.DirectoryFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.database.DatabaseCreationError;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;
import java.io.IOException;

public class CollectionUtils {
  public static final String LAST_EXIST_VERSION = "4.0.19";
  public static final String POST_EXIST_VERSION = "5.0.0";
  public static final String BACKUP_FILE_EXTENSION = ".bak";

  public static String getDatabaseName(SchemaVersion version) {
    // A version whose toString is "5.0.0" gives "rx-5.0.0", so each schema version gets its own
    // directory.
    return "rx-" + version.toString();
  }

  public static File setupDBHome(File dbDir, DirectoryFactory directoryFactory) throws RXException {
    SchemaVersion schemaVersion = Namespace.RX.getCurrentVersion();
    return setupDBHome(dbDir, directoryFactory, schemaVersion);
  }

  public static File setupDBHome(File dbDir, DirectoryFactory directoryFactory, SchemaVersion schemaVersion) throws RXException {
    String dbName = CollectionUtils.getDatabaseName(schemaVersion);
    File dbVersionPath = new File(dbDir, dbName);
    try {
      // Only the directory is ensured here; the returned database file itself is not created.
      directoryFactory.ensureDirectoryExists(dbVersionPath);
      File dbHome = new File(dbVersionPath, PathPolicy.getInstance().getDefaultDatabaseFileName());
      return dbHome;
    }
    catch (IOException e) {
      // An IOException becomes an RXException that names the absolute directory path and keeps the
      // original cause.
      throw new RXException(new DatabaseCreationError(dbVersionPath.getAbsolutePath()), e);
    }
  }

  private CollectionUtils() {
  }
}
