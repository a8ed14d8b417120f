/*
 * Decides at construction whether any of six help switches appears among the arguments, and offers
 * static methods that log the usage text through the migration logger. The constructor builds a
 * local CommandLineParser, registers the switches, parses, and stores whether any switch was
 * counted. All other arguments are ignored here.
 */
package com.meldavex.rx.migrate.util;

import com.meldavex.rx.messages.migration.ExceedSyntaxMsg;
import com.meldavex.rx.messages.migration.OptionAMsg;
import com.meldavex.rx.messages.migration.OptionCMsg;
import com.meldavex.rx.messages.migration.OptionHelpMsg;
import com.meldavex.rx.messages.migration.OptionKMsg;
import com.meldavex.rx.messages.migration.OptionOMsg;
import com.meldavex.rx.messages.migration.OptionProductMsg;
import com.meldavex.rx.messages.migration.OptionSMsg;
import com.meldavex.rx.messages.migration.OptionVersionMsg;
import com.meldavex.rx.messages.migration.OptionXCMsg;
import com.meldavex.rx.messages.migration.OptionsAvailableMsg;
import com.meldavex.rx.messages.migration.RXSyntaxMsg;
import com.meldavex.rx.messages.migration.ToConvertExceedSettingsMsg;
import com.meldavex.rx.messages.migration.ToConvertRXSettingsMsg;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpCommandLineHandler
  {
  private static final Logger logger = LogManager.getLogger("MigrationLogger");
  private final boolean helpRequested;

  public static void logUsage()
    {
    // The syntax block is logged first, then the options header, then one line per option in a
    // fixed order.
    logSyntax();
    logger.info(new OptionsAvailableMsg().getMessage());
    logger.info(new OptionProductMsg().getMessage());
    logger.info(new OptionAMsg().getMessage());
    logger.info(new OptionCMsg().getMessage());
    logger.info(new OptionSMsg().getMessage());
    logger.info(new OptionKMsg().getMessage());
    logger.info(new OptionXCMsg().getMessage());
    logger.info(new OptionOMsg().getMessage());
    logger.info(new OptionVersionMsg().getMessage());
    logger.info(new OptionHelpMsg().getMessage());
    }

  public static void logSyntax()
    {
    logger.info(new ToConvertRXSettingsMsg().getMessage());
    logger.info(new RXSyntaxMsg().getMessage());
    logger.info(new ToConvertExceedSettingsMsg().getMessage());
    logger.info(new ExceedSyntaxMsg().getMessage());
    // The empty line separates the syntax block from whatever is logged next.
    logger.info("");
    }

  @SuppressWarnings({"HardCodedStringLiteral"})
  public HelpCommandLineHandler(String[] arguments)
    {
    final CommandLineParser helpParser = new CommandLineParser(arguments);
    // Matching is exact and case-sensitive, so forms such as "/H" or "--help" do not request help.
    helpParser.addOption("/?");
    helpParser.addOption("/h");
    helpParser.addOption("/help");
    helpParser.addOption("-?");
    helpParser.addOption("-h");
    helpParser.addOption("-help");

    helpParser.parse();

    boolean optionSeen=false;
    for (final CommandLineParser.Option option : helpParser.getOptionList())
      {
      // Only the count matters. Values collected after a switch are ignored, so "-h foo" still
      // requests help.
      if (option.getOptionCount()>0)
        {
        optionSeen=true;
        break;
        }
      }

    helpRequested=optionSeen;
    }

  public boolean isHelpRequested()
    {
    return helpRequested;
    }

  }
