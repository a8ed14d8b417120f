/*
 * Enumerates the six alarm attributes, from counter through event selection.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

public enum AlarmAttributes
   {
      Counter,ValueType,Value,TestType,Delta,Events
   }
