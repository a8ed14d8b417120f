/*
 * Holds the name and numeric ID shared by render filters and their aliases. Two instances are
 * equal only when they have the same concrete class, the same ID and the same name, and the hash
 * combines both fields to match.
 */
package com.meldavex.rx.xserver.extensions.render.filter;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public abstract class FilterNameAndID implements Serializable
   {
   @NotNull
   public final String name;
   public final short                  id; // Filter ID


   public FilterNameAndID(@NotNull final String pName,
                          final short pID)
      {
      name = pName;
      id = pID;
      }


   @Override
   public boolean equals(Object o)
      {
      if(this == o)
         return true;
      if(o == null || getClass() != o.getClass())
         return false;

      FilterNameAndID that = (FilterNameAndID)o;

      if(id != that.id)
         return false;
      return name.equals(that.name);
      }


   @Override
   public int hashCode()
      {
      int result = name.hashCode();
      result = 31 * result + (int)id;
      return result;
      }


   public abstract boolean isAlias();
   }
