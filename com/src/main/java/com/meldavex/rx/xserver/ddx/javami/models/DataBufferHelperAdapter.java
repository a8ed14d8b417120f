package com.meldavex.rx.xserver.ddx.javami.models;

import com.meldavex.rx.awtboot.dependencies.IDataBufferHelper;

/**
 * Exposes DataBufferHelper.getDataType through IDataBufferHelper, so model classes can take it as
 * a dependency.
 */
public class DataBufferHelperAdapter implements IDataBufferHelper
{
   // This is a singleton class, since we don't have any state.
   public static final IDataBufferHelper INSTANCE = new DataBufferHelperAdapter();

   // avoid instantiation
   private DataBufferHelperAdapter()
   {
      // do nothing
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public int getDataType( final int _depth )
   {
      return DataBufferHelper.getDataType(_depth);
   }
}
