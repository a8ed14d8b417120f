/*
 * Follows the same pattern as the help handler: at construction it parses the arguments for
 * "/version" or "-version" and records whether either appeared. logVersion logs the tool name with
 * the SettingsFile version string.
 */
package com.meldavex.rx.migrate.util;

import com.meldavex.rx.identifiable.definition.SettingsFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VersionCommandLineHandler
  {
  private static final Logger logger = LogManager.getLogger("MigrationLogger");
  private final boolean versionRequested;

  public static void logVersion()
    {
    logger.info("rxmigrate: version " + SettingsFile.getVersionString());
    }

  @SuppressWarnings({"HardCodedStringLiteral"})
  public VersionCommandLineHandler(String[] arguments)
    {
    final CommandLineParser helpParser = new CommandLineParser(arguments);
    helpParser.addOption("/version");
    helpParser.addOption("-version");
    helpParser.parse();

    boolean optionSeen=false;
    for (final CommandLineParser.Option option : helpParser.getOptionList())
      {
      // Matching is exact and case-sensitive; any values after the switch are ignored.
      if (option.getOptionCount()>0)
        {
        optionSeen=true;
        break;
        }
      }

    versionRequested=optionSeen;
    }

  public boolean isVersionRequested()
    {
    return versionRequested;
    }

  }
