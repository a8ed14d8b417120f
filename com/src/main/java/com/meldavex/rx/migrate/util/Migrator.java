/*
 * Base for product-specific migrators. Subclasses implement migrate and call writeToFile to save a
 * SettingsFile to outputFile, which has to be set beforehand; ProductMigration sets it just before
 * delegating. The static helpers strip localized suffixes from names. The version text stamped
 * into the output is built from the registry handler's product name and version.
 */
package com.meldavex.rx.migrate.util;

import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.xml.SettingsFileWriter;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.migration.MigratedFromProductMsg;
import com.meldavex.rx.messages.migration.MigratedSettingsMsg;
import com.meldavex.rx.messages.migration.SessionMsg;
import com.meldavex.rx.migrate.reflection.MigrationCommandLineHandler;
import com.meldavex.rx.util.Closer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public abstract class Migrator
  {
  protected static final Logger logger = LogManager.getLogger("MigrationLogger");

  @SuppressWarnings({"HardCodedStringLiteral"})
  public static final String MIGRATED_FROM_RX = new MigratedFromProductMsg("RX").getMessage();

  @SuppressWarnings({"HardCodedStringLiteral"})
  private static final String SESSION_MSG = new SessionMsg().getMessage();

  /**
   * Compares case-insensitively with Locale.US but cuts by the suffix's own length, then trims.
   * For example, "Host Session" with suffix "session" becomes "Host".
   */
  @SuppressWarnings({"ConstantConditions", "HardCodedStringLiteral"})
  public static String stripSuffix(@NotNull String name, String suffix)
    {
    // this only works for suffixes with simple ascii chars
    if (name.toLowerCase(Locale.US).endsWith(suffix.toLowerCase(Locale.US)))
      name = name.substring(0, name.length() - suffix.length()).trim();
    return name;
    }

  public static String generateMigratedSessionName(String name)
    {
    // Order matters. The migrated-from suffix is removed first, then the session suffix, so a name
    // ending in session text followed by migrated text loses both. If the two suffixes appear in
    // the reverse order, the migrated text stays.
    name = stripSuffix(name, MIGRATED_FROM_RX);
    name = stripSuffix(name, SESSION_MSG);
    return name;
    }

  public static String generateMigratedName(String name)
    {
    name = stripSuffix(name, MIGRATED_FROM_RX);
    return name;
    }

  @SuppressWarnings({"HardCodedStringLiteral"})
  public static String generateSessionName(String name)
    {
    name = stripSuffix(name, SESSION_MSG);
    return name;
    }

  @NotNull
  protected final ProductRegistryHandler registryHandler;

  @NotNull
  protected final MigrationCommandLineHandler handler;

  protected File outputFile;
  
  protected Migrator(@NotNull final MigrationCommandLineHandler handler, @NotNull final ProductRegistryHandler registryHandler)
    {
    this.handler = handler;
    this.registryHandler = registryHandler;
    }

  public final File getOutputFile()
    {
    return outputFile;
    }

  public final void setOutputFile(final File outputFile)
    {
    this.outputFile = outputFile;
    }

  @NotNull
  public final ProductRegistryHandler getRegistryHandler()
    {
    @SuppressWarnings("UnnecessaryLocalVariable")
    @NotNull final ProductRegistryHandler ret = registryHandler;
    return ret;
    }

  public abstract void migrate();

  protected final void writeToFile(final SettingsFile sElement)
    {
    final String version = registryHandler.getVersion();
    final String productName = registryHandler.getProductName();
    final String productAndVersion;
    // An empty version yields the product name alone, with no trailing space.
    if (version.length() > 0)
      productAndVersion = productName + " " + version;
    else
      productAndVersion = productName;
    final String migratedSettingsMessage = new MigratedSettingsMsg(productAndVersion).getMessage();

    sElement.setVersion(migratedSettingsMessage);
    FileOutputStream file = null;
    try
      {
      // outputFile must already be set; both the debug log and the stream constructor use it.
      if (handler.isDebug())
        logger.info("creating output file " + outputFile.getAbsolutePath());

      //noinspection IOResourceOpenedButNotSafelyClosed
      file = new FileOutputStream(outputFile);

      final SettingsFileWriter writer = new SettingsFileWriter();
      writer.writeToStream(sElement, file);
      }
    catch (FileNotFoundException | RXException e)
      {
      logger.error(e, e);
      }
    finally
      {
      // Runs whether or not writing succeeded; file is still null if opening failed.
      Closer.close(file);
      }
    }
  }
