package com.meldavex.ssh.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Utility class that contains several static functions useful for debugging purposes.
 */
public final class Dump
{
   /**
    * Both flags are set only by the static initialiser, so debug and trace output are on for every
    * caller.
    */
   private static boolean sTrace;
   private static boolean sDebug;

    static {
        sDebug = true;
        sTrace = true;
        debug("Warning: Dump.debug enabled - remove before ship.");
    }

   private static final char[] CHARS = {
         '0', '1', '2', '3', '4', '5', '6', '7',
         '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
   };

   /**
    * Dumps a byte array to the console converting each byte
    * into a hex pair.  Each byte is separated with a space
    * for readability.
    * @param buf the byte array to dump to the console
    */
   public static void dumpToConsole(byte [] buf)
   {
      int nb = 0;

      // A null array throws. A new line starts after every 16 bytes, and a partial final line gets
      // no line feed.
      for (int i = 0; i < buf.length; ++i)
      {
         // Masking with 0xFF turns a signed byte into 0..255, so -1 prints as "ff", not a negative
         // value.
         System.out.print(formatHexByte(((int)buf[i])&0xFF) + " ");
         if (++nb == 16)
         {
            System.out.println();
            nb = 0;
         }
      }
   }

   // little hex formatting helper function.
   private static String formatHexByte(final int value)
   {
      // Expects a value from 0 to 255. For example, 0xAB gives high 0xA and low 0xB, which print
      // as "ab".
      final int high = (value >> 4) & 0x0F;
      final int low = value & 0x0F;
      return new String(new char [] { CHARS[high], CHARS[low] });
   }

   /**
    * Sends the specified message to the console if debugging
    * is enabled.
    * @param msg The debugging string to output
    * @see #isDebug()
    */
   public static void debug(final String msg)
   {
      if (sDebug)
         System.out.println(msg);
   }

   /**
    * Sends the specified message to the console if debugging
    * is enabled, without a line feed.
    * @param msg The debugging string to send to the console.
    * @see #isDebug()
    */
   public static void debugPrint(final String msg)
   {
      if (sDebug)
         System.out.print(msg);
   }

   /**
    * Same as {@link #debug(String)} provided for
    * naming consistency.
    * @param msg The debugging string to output.
    * @see #debug(String)
    */
   public static void debugPrintln(final String msg)
   {
      debug(msg);
   }

   /**
    * Outputs a line feed if debugging is enabled.
    * @see #isDebug()
    */
   public static void debugPrintln()
   {
      if (sDebug)
         System.out.println();
   }

   /**
    * If tracing is enabled, prints the stack trace to the console.
    * @param t The throwable to dump the stack trace for.
    * @see #isTrace()
    */
   public static void printStackTrace(Throwable t)
   {
      if (sTrace)
         t.printStackTrace();
   }

   /**
    * If tracing is enabled, prints the stack trace to the passed in
    * stream.
    * @param t The throwable to dump the stack trace for.
    * @param inStream The stream to send the stack trace to.
    * @see #isTrace()
    */
   public static void printStackTrace(Throwable t, PrintStream inStream)
   {
      if (sTrace)
         t.printStackTrace(inStream);
   }

   /**
    * If tracing is enabled, prints the stack trace to the passed in
    * print writer.
    * @param t The throwable to dump the stack trace for.
    * @param inPrintWriter the print writer to send the stack trace to.
    * @see #isTrace()
    */
   public static void printStackTrace(Throwable t, PrintWriter inPrintWriter)
   {
      if (sTrace)
         t.printStackTrace(inPrintWriter);
   }

   /**
    * If tracing is enabled, dumps the current stack trace to
    * the console.
    * @see #isTrace()
    */
   public static void dumpStack()
   {
      // Unlike the other trace methods, this one still prints a placeholder when tracing is off.
      if (sTrace)
         Thread.dumpStack();
      else
         System.out.println("[dump stack]");
   }

   /**
    * Indicates if debug is enabled.
    * @return true if debug is enabled; false otherwise.
    */
   public static boolean isDebug()
   {
      return sDebug;
   }

   /**
    * Indicates if tracing is enabled.
    * @return true if tracing is enabled; false otherwise.
    */
   public static boolean isTrace()
   {
      return sTrace;
   }
}
