package com.meldavex.rx.xserver.dix.xerror.codes;

/**
 * Decides whether an error packet carries the offending bad value.
 */
public enum ErrorIsBadValued {
   Never,                     //Bad value should NOT be written to the error packet
   Permitted,                 //Bad value may be written to the error packet.
   Always                     //This error type is responsible for providing the bad value.
}
