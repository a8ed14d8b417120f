/*
 * Names two drawing guarantee levels, GuaranteeNothing and GuaranteeVisBack.
 */
package com.meldavex.rx.xserver.dix.screen;

public enum DrawGuarantee
   {
   GuaranteeNothing,
   GuaranteeVisBack
   }
