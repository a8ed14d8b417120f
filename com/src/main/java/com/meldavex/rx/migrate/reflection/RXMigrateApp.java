/*
 * Command-line entry point for the settings migration. Help and version requests are answered
 * first. The remaining arguments then pick a migrator (Hummingbird for EXCEED, otherwise
 * Reflection) and are validated, and the migrator writes to the requested output file. A
 * validation error prints the syntax and stops before anything is migrated. With -debug, it also
 * logs the log destination, the parsed options and the working directory.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.migration.HelpSyntaxMsg;
import com.meldavex.rx.migrate.hummingbird.HummingbirdMigrate;
import com.meldavex.rx.migrate.util.HelpCommandLineHandler;
import com.meldavex.rx.migrate.util.Migrator;
import com.meldavex.rx.migrate.util.ParsingException;
import com.meldavex.rx.migrate.util.VersionCommandLineHandler;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.xmanager.ApplicationBase;

import java.io.File;

import org.apache.logging.log4j.LogManager;

public class RXMigrateApp extends ApplicationBase {

  /**
   * Returns a new instance on every call rather than a shared one.
   */
  public static RXMigrateApp getInstance() {
    return new RXMigrateApp();
  }

  public static void main(String[] args) {
    try {
      RXMigrateApp.getInstance().execute(args, new NullDomainVersionListener());
    } catch (FatalApplicationException e) {
      e.printStackTrace();
    }
  }

  private RXMigrateApp() {
    super(false, LogManager.getLogger(RXMigrate.MIGRATION_LOGGER));
  }

  @Override
  protected void executeImpl(String[] args, DomainVersionListener domainVersionListener) throws FatalApplicationException {
    // Makes sure messages reach the console even when the logging setup has no console appender.
    LogUtil.ensureConsoleAppenderIsPresent(logger);

    HelpCommandLineHandler helpCommandLineHandler = new HelpCommandLineHandler(args);
    if (helpCommandLineHandler.isHelpRequested()) {
      HelpCommandLineHandler.logUsage();
      return;
    }

    VersionCommandLineHandler versionCommandLineHandler = new VersionCommandLineHandler(args);
    if (versionCommandLineHandler.isVersionRequested()) {
      VersionCommandLineHandler.logVersion();
      return;
    }

    MigrationCommandLineHandler comHandler = new MigrationCommandLineHandler(args);
    Migrator migrator = null;
    try {
      // The product is resolved before full validation so that the right migrator, and its
      // registry handler, exist before checkArguments runs. checkArguments resolves the product
      // again.
      comHandler.validateProduct();
      if (comHandler.getProduct() == null) {
        migrator = new RXMigrate(comHandler);
      }
      else {
        switch (comHandler.getProduct()) {
          case EXCEED:
            migrator = new HummingbirdMigrate(comHandler);
            break;
          case REFLECTION:
          // REFLECTION and any other product fall through to the Reflection migrator.
          default:
            migrator = new RXMigrate(comHandler);
            break;
        }
      }

      if (comHandler.isDebug()) {
        // Debug output is switched on for the registry handler before argument validation, so it
        // is already active if validation then fails.
        migrator.getRegistryHandler().debug();
      }

      // Any ParsingException from here or from validateProduct prints the syntax help and ends the
      // run without migrating.
      comHandler.checkArguments();
    } catch (ParsingException e) {
      HelpCommandLineHandler.logSyntax();
      logger.error(e.getLocalizedMessage());
      logger.info(new HelpSyntaxMsg().getMessage());
      return;
    }

    if (comHandler.isDebug()) {
      final String fileName = LogUtil.getLogFileName(logger);
      if (fileName != null) {
        logger.info("log being written to " + fileName);
      }
      else {
        logger.info("log file is only being written to console.");
      }
      logger.info("parsed command line options: " + comHandler.toString());

      // An empty name is resolved against the -wd directory when one was given.
      final File workingDirectory = comHandler.convertStringToFile("");
      if (workingDirectory != null) {
        logger.info("working directory=" + workingDirectory.getAbsolutePath());
      }
      else {
        logger.info("no working directory specified; using " + new File(".").getAbsolutePath());
      }
    }

    if (comHandler.isOptionA()) {
      String version = migrator.getRegistryHandler().getVersion();
      String productName = migrator.getRegistryHandler().getProductName();
      // An empty version string is reported as no installation detected, but migration still goes
      // ahead.
      if (version.length() == 0) {
        logger.warn(productName + " version unknown: " + productName + " installation not detected.");
      }
      else {
        logger.info("Start migrating " + productName + " " + version + " settings." );
      }
    }

    // A relative output name is resolved against the -wd directory before migrating.
    migrator.setOutputFile(comHandler.convertStringToFile(comHandler.getOutputFileName()));
    migrator.migrate();
  }

}
