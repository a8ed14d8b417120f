/*
 * Parses each line of a BufferedReader into a map, splitting at the first '='. The reader is
 * closed when reading ends, even on error, so an instance is usable only once.
 */
package com.meldavex.rx.migrate.util;

import com.meldavex.rx.util.Closer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ReaderToMap
  {
  @NotNull
  private final BufferedReader reader;

  /*
  The following implementation uses HashMap. If a key appears more than once, the later value
  overwrites the earlier one.
  */
  private final Map<String, String> map = new HashMap<String, String>();

  public ReaderToMap(@NotNull final BufferedReader reader)
    {
    this.reader = reader;
    }

  @NotNull
  public Map<String, String> getMap() throws IOException
    {
    try
      {
      String line = reader.readLine();
      while (line != null)
        {
        // Only truly empty lines are skipped; lines holding just whitespace become keys.
        if (line.length() != 0)
          {
          final int index = line.indexOf('=');
          // A line without '=' becomes a key with a null value. "a=b=c" gives key "a" with value
          // "b=c", and "=x" gives an empty key. Nothing is trimmed.
          if (index == -1)
            map.put(line, null);
          else
            map.put(line.substring(0, index), line.substring(index + 1));
          }

        line = reader.readLine();
        }
      //noinspection UnnecessaryLocalVariable
      @NotNull final Map<String,String> ret = map;
      return ret;
      }
    finally
      {
      Closer.close(reader);
      }
    }
  }
