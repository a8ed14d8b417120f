/*
 * Splits an argument array into per-option value lists. Callers register options by their
 * introducer string with addOption and then call parse, after which each Option holds how many
 * times its introducer appeared and every argument that followed it. Arguments that come before
 * any introducer go to unintroducedStrings. Matching is exact and case-sensitive, in registration
 * order. The ensure methods let callers check value counts afterwards and throw ParsingException.
 * Calling parse again appends to the same lists and raises the counts again.
 */
package com.meldavex.rx.migrate.util;

import com.meldavex.rx.messages.migration.ArgumentRequiredError;
import com.meldavex.rx.messages.migration.OnlyOneArgumentPermittedError;
import com.meldavex.rx.messages.migration.UnexpectedArgumentError;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CommandLineParser
  {
  public static class Option
   {
   private final String optionIntroducer;

   private final List<String> optionValues;

   private int optionCount;

   public Option(final String optionIntroducer)
     {
     this.optionIntroducer = optionIntroducer;
     this.optionValues = new ArrayList<String>();
     this.optionCount = 0;
     }

   public String getOptionIntroducer()
     {
     return optionIntroducer;
     }

   public List<String> getOptionValues()
     {
     return optionValues;
     }

   public int getOptionCount()
     {
     return optionCount;
     }

   public boolean isPresent()
     {
     return (optionCount > 0);
     }

   /**
    * Throws only when the option appeared and collected at least one value, and the error names
    * the first value; for example "-a x" reports "x" as unexpected for "-a". An absent option
    * passes.
    */
   public void ensureNoParameter() throws ParsingException
     {
     if (getOptionCount() > 0)
       {
       if (optionValues.size() > 0)
         {
         final Option optionA = this;
         final String parameterValue = optionA.getOptionValues().get(0);
         throw new ParsingException(new UnexpectedArgumentError(parameterValue, optionIntroducer));
         }
       }
     }

   /**
    * Checks only the value count, not presence, so an option that never appeared also fails with
    * ArgumentRequiredError. With two or more values the error cites the second value, the first
    * one beyond the limit.
    */
   public void ensureSingleParameter() throws ParsingException
     {
     if (optionValues.size() == 0)
       throw new ParsingException(new ArgumentRequiredError(optionIntroducer));
     else if (optionValues.size() > 1)
       throw new ParsingException(new OnlyOneArgumentPermittedError(optionIntroducer, getOptionValues().get(1)));
     }

   /**
    * Values from every occurrence are merged into one list. The count is shown only when above
    * one, with no space before it: "-o" given twice with "a" and "b" renders as "-o(appears 2
    * times) a b".
    */
   public String toString()
     {
     final StringBuilder sb = new StringBuilder(1024);
     sb.append(optionIntroducer);
     if (optionCount > 1)
       sb.append("(appears " + optionCount + " times)");
     for (final String value : optionValues)
       {
       sb.append(' ');
       sb.append(value);
       }
     return sb.toString();
     }
   }

  private final String[] arguments;

  @NotNull
  private final List<Option> optionList;

  private final List<String> unintroducedStrings;

  public CommandLineParser(final String[] arguments)
    {
    this.arguments = arguments;
    optionList = new LinkedList<Option>();
    unintroducedStrings = new LinkedList<String>();
    }

  @NotNull
  public List<Option> getOptionList()
    {
    return optionList;
    }

  public List<String> getUnintroducedStrings()
    {
    return unintroducedStrings;
    }

  public Option addOption(final String optionIntroducer)
    {
    final Option result = new Option(optionIntroducer);
    optionList.add(result);

    return result;
    }

  public void parse()
    {
    final List<String> unintroducedStrings = this.unintroducedStrings;

    // The target list starts as the unintroduced list, switches at each introducer and stays there
    // until the next one. With option "-o", the arguments x -o a b give unintroduced [x] and -o
    // values [a, b].
    List<String> currentList = unintroducedStrings;
    for (final String argument : arguments)
      {
      HandleArgument: {
        for (final Option option : optionList)
          {
          if (argument.equals(option.optionIntroducer))
            {
            currentList = option.optionValues;
            option.optionCount++;

            // The labeled break skips the add below, so an introducer is never stored as a value.
            // If two options share an introducer, only the first registered one ever matches.
            break HandleArgument;
            }
          }
        currentList.add(argument);
        }
      }
    }

  public String toString()
    {
    final StringBuilder sb = new StringBuilder(1024);
    for (final Option option : optionList)
      {
      if (option.isPresent())
        {
        sb.append(option.toString());
        sb.append(' ');
        }
      }
    // Removes the separator left after the last present option, so the result is empty when no
    // option appeared.
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ')
      sb.setLength(sb.length() - 1);
    return sb.toString();
    }
  }
