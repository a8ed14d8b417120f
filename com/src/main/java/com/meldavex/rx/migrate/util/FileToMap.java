/*
 * Reads a key=value file into a map through ReaderToMap and adds two entries: FilePath, the
 * absolute path, and FileName, the bare name. If the file cannot be opened or read, the method
 * logs the problem and returns just those two entries. Callers therefore always get a map that
 * contains at least these keys.
 */
package com.meldavex.rx.migrate.util;

import com.meldavex.rx.util.Closer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

// helper class for converting file into map
public class FileToMap
  {
  @SuppressWarnings("UnusedDeclaration")
  private static final Logger logger = LogManager.getLogger("MigrationLogger");

  @SuppressWarnings("HardCodedStringLiteral")
  public static final String FILENAME = "FileName";

  @SuppressWarnings("HardCodedStringLiteral")
  public static final String FILEPATH = "FilePath";

  @NotNull
  private final File file;

  private final String fileName;

  public FileToMap(@NotNull final File file)
    {
    this.file = file;
    this.fileName = file.getAbsolutePath();
    }

  @NotNull
  public Map<String, String> getMap()
    {

    @NotNull final Map<String, String> errorMap = new HashMap<>();
    // Built before any I/O so that the same map can serve as the fallback result in both catch
    // blocks.
    errorMap.put(FILEPATH, fileName);
    errorMap.put(FILENAME, file.getName());
    BufferedReader bf = null;
    try
      {
      bf = new BufferedReader(new FileReader(file));
      final Map<String, String> result = new ReaderToMap(bf).getMap();
      // Applied after reading, so keys named FilePath or FileName in the file are replaced by the
      // real path and name.
      result.putAll(errorMap);
      //noinspection UnnecessaryLocalVariable
      @NotNull final Map<String, String> ret = result;
      return ret;
      }
    catch (FileNotFoundException e)
      {
      logger.warn("could not find settings file " + fileName, e);
      //noinspection UnnecessaryLocalVariable
      @NotNull final Map<String, String> ret = errorMap;
      return ret;
      }
    catch (IOException e)
      {
      logger.error("could not read settings file " + fileName, e);
      //noinspection UnnecessaryLocalVariable
      @NotNull final Map<String, String> ret = errorMap;
      return ret;
      }
    finally
      {
      // bf stays null when the FileReader constructor failed. ReaderToMap has already closed the
      // reader on the success path.
      Closer.close(bf);
      }
    }
  }
