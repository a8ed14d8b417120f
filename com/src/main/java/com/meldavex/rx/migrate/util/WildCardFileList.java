/*
 * Lists the regular files directly inside a directory, not recursively, whose lower-cased names
 * end with the extension, using FileNameFilter. They are returned as Files rooted at the parent,
 * in File.list order, which is unspecified. A missing or unlistable directory gives an empty list,
 * never null.
 */
package com.meldavex.rx.migrate.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WildCardFileList
   {
    private final String extension;

    public WildCardFileList(String extension)
       {
       this.extension=extension;
       }

    public List<File> wildCardDirectory(@NotNull File parentDirectory)
      {
      List<File> result=new ArrayList<>();
      if (!parentDirectory.exists())
        return result;
        
      FileNameFilter fileNameFilter=new FileNameFilter(extension);
      String[] directoryList=parentDirectory.list(fileNameFilter);
      // list() returns null when the path is not a directory or cannot be read
      if (directoryList == null)
        return result;
      for (final String child : directoryList)
        {
        result.add(new File(parentDirectory,child));
        }

      return result;
      }

   }
