/*
 * Builds and inspects AWT SampleModels for X image layouts. The storage element type comes from
 * the depth through DataBufferHelper, and row strides are given in elements rather than bytes. A
 * single stateless INSTANCE is shared, for example with the indexed and true-color models that
 * InstalledColorModel builds.
 */
package com.meldavex.rx.xserver.ddx.javami.models;

import com.meldavex.rx.awtboot.dependencies.ISampleModelHelper;

import java.awt.image.ComponentSampleModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;

import org.jetbrains.annotations.NotNull;

public class SampleModelHelper implements ISampleModelHelper
{
   // Singleton.  This has no state, thus many things can use it.
   public static final ISampleModelHelper INSTANCE = new SampleModelHelper();


   private SampleModelHelper()
   {
      // do nothing
   }


   /**
    * {@inheritDoc}
    */
   @Override
   @NotNull
   public SampleModel getIndexedSampleModel(final int _width, final int _height, final int _depth)
   {
      final int dataType = DataBufferHelper.getDataType(_depth);
      final int stride = DataBufferHelper.getDataTypeStride(_width, _depth);
      // One band at offset 0 with a pixel stride of 1, so each element holds a whole pixel index.
      // The stride can exceed the width because of X row padding, and getDataTypeStride throws
      // IllegalStateException if the byte stride is not a whole number of elements.
      return new PixelInterleavedSampleModel(dataType, _width, _height, 1, stride, new int[]{0});
   }


   /**
    * {@inheritDoc}
    */
   @Override
   @NotNull
   public SampleModel getDirectSampleModel(final int _width, final int _height, final int _depth, final int[] _bitMasks)
   {
      // All channels are packed into one element of the depth's type, and each mask selects one
      // band's bits within that element.
      return new SinglePixelPackedSampleModel(DataBufferHelper.getDataType(_depth), _width, _height,
                                              DataBufferHelper.getDataTypeStride(_width, _depth),
                                              _bitMasks);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public int getPixelStride(final SampleModel _sampleModel)
   {
      if (_sampleModel instanceof SinglePixelPackedSampleModel)
      {
         // A single-pixel-packed model stores exactly one pixel per element, so its stride is
         // always 1.
         return 1;
      }
      else if (_sampleModel instanceof ComponentSampleModel)
      {
         return ((ComponentSampleModel)_sampleModel).getPixelStride();
      }
      else if (_sampleModel instanceof MultiPixelPackedSampleModel)
      {
         // Several pixels share one element here, so no per-element pixel stride exists.
         throw new IllegalArgumentException("Pixel stride is not applicable to MultiPixelPackedSampleModel objects; Pixel *bit* stride is");
      }
      else
      {
         throw new IllegalArgumentException("Unsupported subclass of SampleModel: " + _sampleModel.getClass().getSimpleName());
      }
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public int getScanlineStride(final SampleModel _sampleModel)
   {
      // Every supported branch returns the stride that the model already holds, counted in its own
      // data elements.
      if (_sampleModel instanceof SinglePixelPackedSampleModel)
      {
         return ((SinglePixelPackedSampleModel)_sampleModel).getScanlineStride();
      }
      else if (_sampleModel instanceof ComponentSampleModel)
      {
         return ((ComponentSampleModel)_sampleModel).getScanlineStride();
      }
      else if (_sampleModel instanceof MultiPixelPackedSampleModel)
      {
         return ((MultiPixelPackedSampleModel)_sampleModel).getScanlineStride();
      }
      else
      {
         throw new IllegalArgumentException("Unsupported subclass of SampleModel: " + _sampleModel.getClass().getSimpleName());
      }
   }
}
