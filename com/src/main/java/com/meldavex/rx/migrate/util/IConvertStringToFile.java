/*
 * Single-method contract that maps a string to a File, leaving the conversion rules to
 * implementers.
 */
package com.meldavex.rx.migrate.util;

import java.io.File;

public interface IConvertStringToFile
  {
  File convertStringToFile(String s);
  }
