/*
 * Accepts only directories whose name ends in "rx-" followed by three dot-separated numbers, such
 * as "data-rx-1.2.3". A plain file with a matching name is rejected.
 */
package com.meldavex.rx.migrate.db;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class DBVersionFileFilter implements FileFilter
{
   /**
    * The three groups capture the numeric parts. matches() requires the whole name to fit, so
    * "rx-1.2.3.bak" fails.
    */
   public final static Pattern pattern = Pattern.compile(".*rx-(\\d+)\\.(\\d+)\\.(\\d+)\\z");

   @Override
   public boolean accept(@NotNull File pathname)
   {
      boolean retVal = false;

      if (pathname.isDirectory())
      {
         Matcher matcher = pattern.matcher(pathname.getName());
         retVal = matcher.matches();
      }

      return retVal;
   }
}
