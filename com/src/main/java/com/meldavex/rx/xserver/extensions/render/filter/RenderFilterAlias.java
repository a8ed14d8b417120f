/*
 * Gives an extra name and ID that stands for a base filter. The constructor rejects a target that
 * is itself an alias, so every alias resolves to a non-alias filter in one step. Equality and the
 * hash also take the target into account.
 */
package com.meldavex.rx.xserver.extensions.render.filter;

import org.jetbrains.annotations.NotNull;

public class RenderFilterAlias extends FilterNameAndID
   {
   @NotNull
   public final RenderFilterBase aliasOf;


   public RenderFilterAlias(@NotNull final String pName,
                            final short pID,
                            @NotNull final RenderFilterBase pAliasOf)
      {
      super(pName, pID);
      aliasOf = pAliasOf;
      if(aliasOf.isAlias())
         throw new IllegalArgumentException("Aliases must map directly to a non-aliased filter name");
      }


   @Override
   public boolean equals(Object o)
      {
      if(this == o)
         return true;
      if(o == null || getClass() != o.getClass())
         return false;
      if(!super.equals(o))
         return false;

      RenderFilterAlias that = (RenderFilterAlias)o;

      return aliasOf.equals(that.aliasOf);
      }


   @Override
   public int hashCode()
      {
      int result = super.hashCode();
      result = 31 * result + aliasOf.hashCode();
      return result;
      }


   @Override
   public final boolean isAlias()
      {
      return true;
      }
   }
