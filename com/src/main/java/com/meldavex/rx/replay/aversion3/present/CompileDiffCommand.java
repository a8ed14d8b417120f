/*
 * Splits a diff command line into process arguments, replacing %default% and %current% tokens with
 * two file paths and joining quoted runs of words into one argument. Parsing state lives in the
 * quoteChar, inQuotes and inQuotesBuilder fields, which compile updates token by token and toggles
 * through handleQuote.
 */
package com.meldavex.rx.replay.aversion3.present;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class CompileDiffCommand {
   private final static String DOUBLE_QUOTE = "\"";
   private final static String SINGLE_QUOTE = "\'";
   private static final String DEFAULT_REF = "%default%";
   private static final String CURRENT_REF = "%current%";

   private final String command;
   private final String defaultFilePath;
   private final String currentFilePath;
   @Nullable
   private String quoteChar;
   private boolean inQuotes;
   private StringBuilder inQuotesBuilder;

   /**
    * Constructor.
    * @param command    The command to be converted
    * @param defaultFilePath Points to the default packet file
    * @param currentFilePath Points to the current packet file
    */
   public CompileDiffCommand(String command,
                             String defaultFilePath,
                             String currentFilePath) {
      this.command = command;
      this.defaultFilePath = defaultFilePath;
      this.currentFilePath = currentFilePath;
      quoteChar = null;
      inQuotes = false;
      inQuotesBuilder = new StringBuilder();
   }

   /**
    * Converts command to the list of arguments. Substitutes %default% and %current% macros with respective paths.
    * Treats paths that contain spaces enclosed in quotes as a single argument.
    *
    * @return List of parsed arguments
    */
   public List<String> compile()  {
      // Splits on each single whitespace character, so runs of spaces give empty tokens that the
      // isEmpty check drops, which inside quotes collapses several spaces into one; example: diff
      // "%default%" 'my file' yields diff, the default path and my file.
      String[] elements = command.split("\\s");

      List<String> parsedElements = new ArrayList<>();
      for(String element : elements) {
         // An opening quote switches into quoted mode before the token is stored; a token such as
         // "a" both opens a group here and closes it further down.
         if(element.startsWith(DOUBLE_QUOTE) || element.startsWith(SINGLE_QUOTE)) {
            quoteChar = element.substring(0, 1);
            element = element.substring(1);
            handleQuote(parsedElements);
         }

         if(element.endsWith(DOUBLE_QUOTE) || element.endsWith(SINGLE_QUOTE)) {
            quoteChar = element.substring(element.length() - 1);
            element = element.substring(0, element.length() - 1);
         } else {
            quoteChar = null;
         }

         if(!element.isEmpty()) {
            element = replaceMacros(element);
            if(inQuotes) {
               if(inQuotesBuilder.length() > 0)
                  inQuotesBuilder.append(' ');
               inQuotesBuilder.append(element);
            } else
               parsedElements.add(element);
         }

         // A trailing quote toggles quoted mode off, emitting the joined words as one argument and
         // starting a fresh builder.
         if(quoteChar != null)
            handleQuote(parsedElements);
      }

      return parsedElements;
   }

   private String replaceMacros(String element) {
      // Matching ignores case, so %DEFAULT% also becomes the default path; each word is checked on
      // its own, including words inside quotes.
      String loweredToken = element.toLowerCase(Locale.getDefault());
      if(loweredToken.equals(DEFAULT_REF))
         element = defaultFilePath;
      else if(loweredToken.equals(CURRENT_REF))
         element = currentFilePath;
      return element;
   }

   private void handleQuote(List<String> parsedElements) {
      if(!inQuotes) {
         inQuotes = true;
      } else {
         parsedElements.add(inQuotesBuilder.toString());
         inQuotesBuilder = new StringBuilder();
         inQuotes = false;
      }
   }
}
