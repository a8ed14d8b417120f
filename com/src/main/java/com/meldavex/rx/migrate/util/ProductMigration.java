/*
 * Wraps a Migrator. migrate proceeds only on Windows and only when the registry handler says the
 * product should be migrated. It then logs the product and version, points the migrator's output
 * file into the migration directory and delegates. The output file is set before delegating
 * because writeToFile writes to it.
 */
package com.meldavex.rx.migrate.util;

import com.meldavex.rx.jni.rxnative.DefaultDirectoryFactory;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"AbstractClassWithoutAbstractMethods"})
public abstract class ProductMigration
  {
  protected static final Logger logger = LogManager.getLogger("MigrationLogger");

  private final Migrator migrator;

  protected ProductMigration(Migrator migrator)
    {
    this.migrator = migrator;
    }

  public final File getOutputFile()
    {
    return migrator.getOutputFile();
    }

  public final void migrate()
    {
    if (shouldMigrate())
      {
      final String version = migrator.getRegistryHandler().getVersion();
      final String productName = migrator.getRegistryHandler().getProductName();

      logger.info("Start migrating " + productName + " " + version + " settings.");

      migrator.setOutputFile(determineOutputFile());

      migrator.migrate();
      }
    }

  private boolean shouldMigrate()
    {
    // Because of short-circuit evaluation, the registry handler is not consulted on other
    // platforms.
    return Platform.isWindows() && migrator.getRegistryHandler().shouldMigrate();
    }

  @NotNull
  private File determineOutputFile()
    {
    @SuppressWarnings({"UnnecessaryLocalVariable", "UnusedAssignment"})
    String firstPart = migrator.getRegistryHandler().getProductAndVersionRXDFileName();

    final File migrationDirectory = PathPolicy.getInstance().getMigrationDirectory();

    // A failure to create the directory is only logged and the file is still returned, so any
    // later write failure shows up in writeToFile's log.
    try
      {
      DefaultDirectoryFactory.getInstance().ensureDirectoryExists(migrationDirectory);
      }
    catch (IOException e)
      {
      logger.warn("Unable to create " + migrationDirectory.getAbsolutePath());
      }
    // For example, product "Prod" with version "14.1" gives "Prod 14_1.rxd" inside the migration
    // directory.
    return new File(migrationDirectory, firstPart);
    }
  }
