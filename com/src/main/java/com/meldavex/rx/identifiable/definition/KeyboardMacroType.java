/*
 * Enumerates the two macro kinds, bound to the XML values string and keysyms, for
 * KeyboardMacroElement's required macro-type element.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlEnum
@XmlType(name = "keyboard-macro-type")
public enum KeyboardMacroType {
  @XmlEnumValue(value = "string") STRING,
  @XmlEnumValue(value = "keysyms") KEYSYMS
}
