package com.meldavex.rx.session;

/**
 * All of the options that affect how a font path is handled by the X server.
 */
public interface IFontPathOptions {

   /**
    * If true, if a font server on the font path cannot be contacted,
    * a font path element error SHOULD be generated.
    */
   boolean isTreatFontServerAsInvalidFPE();

   /**
    * If true, invalid font path elements SHOULD be removed from the font path
    * (otherwise invalid font path elements SHOULD be kept in the font path).
    */
   boolean isDiscardInvalidFontPath();

   /**
    * If true, and if #isDiscardInvalidFontPath is also true, return a font path error
    * if an invalid font path is detected (but still remove invalid fonts from the passed font path).
    */
   boolean isSendErrorOnInvalidFontPath();
}
