/*
 * Lists the selection types that settings can name; each constant carries the lowercase,
 * hyphenated string that JAXB writes and reads in XML in place of the constant name.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Enumeration of possible X selection types
 */
@XmlEnum
@XmlType(name = "x-selection-type")
public enum XSelectionType {
  @XmlEnumValue("primary")
  PRIMARY,
  @XmlEnumValue("secondary")
  SECONDARY,
  @XmlEnumValue("clipboard")
  CLIPBOARD,
  /**
   * Constant names drop the hyphen, so CUT_BUFFER0 pairs with cut-buffer-0.
   */
  @XmlEnumValue("cut-buffer-0")
  CUT_BUFFER0,
  @XmlEnumValue("cut-buffer-1")
  CUT_BUFFER1,
  @XmlEnumValue("cut-buffer-2")
  CUT_BUFFER2,
  @XmlEnumValue("cut-buffer-3")
  CUT_BUFFER3,
  @XmlEnumValue("cut-buffer-4")
  CUT_BUFFER4,
  @XmlEnumValue("cut-buffer-5")
  CUT_BUFFER5,
  @XmlEnumValue("cut-buffer-6")
  CUT_BUFFER6,
  @XmlEnumValue("cut-buffer-7")
  CUT_BUFFER7,
}
