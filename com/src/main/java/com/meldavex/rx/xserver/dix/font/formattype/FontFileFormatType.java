/*
 * Base class for suffix-matched format types. Subclass constructors register suffixes, and their
 * lookupRenderer methods call isSupportedFile on the stream's file name. Both paths lock the same
 * list.
 */
package com.meldavex.rx.xserver.dix.font.formattype;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for font format.
 */
public abstract class FontFileFormatType implements IFontFormatType
{
  private final List<String> fileSuffixes = new ArrayList<>();

  protected FontFileFormatType()
  {
  }

  protected final void addFileSuffix(@NotNull String suffix)
  {
    synchronized (fileSuffixes)
    {
      // Lower-cased once here, so the match below only has to lower-case the file name; ".pcf.Z"
      // is kept as ".pcf.z".
      fileSuffixes.add(suffix.toLowerCase(Locale.ENGLISH));
    }
  }

  protected final boolean isSupportedFile(String fontFileName)
  {
    // The name must not be null. The first suffix it ends with gives true, and an empty suffix
    // list always gives false.
    fontFileName = fontFileName.toLowerCase();

    synchronized (fileSuffixes)
    {
      for (String fileSuffix : fileSuffixes)
      {
        if (fontFileName.endsWith(fileSuffix))
        {
          return true;
        }
      }
    }

    return false;
  }
}
