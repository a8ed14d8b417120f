package com.meldavex.rx.xserver.ddx.javami.surface;

/**
 * Basic unit size for packing pixels for an image.
 */
public enum UnitSize
{
   /** Pixel pack size is bytes */
   BYTE,

   /** Pixel pack size is 16-bit words */
   SHORT,

   /** Pixel pack size is 32-bit words */
   INTEGER
   ;
}
