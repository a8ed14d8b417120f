/*
 * Lists the three visual types and the lowercase hyphenated name that JAXB writes for each in XML.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "visual-type")
@XmlEnum
public enum VisualType
{
  @XmlEnumValue("best-visual")
  BestVisual,
  @XmlEnumValue("pseudo-color-8-bit-depth")
  PseudoColor8BitDepth,
  @XmlEnumValue("true-color-24-bit-depth")
  TrueColor24BitDepth
}
