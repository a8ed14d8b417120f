/*
 * Holds one keyboard macro as a JAXB-mapped value: a key given by virtual key code and location
 * with shift and mode-switch flags, a macro type, a macro string and an ordered keysym list. Every
 * field except the keysym list is a plain get/set property. equals and hashCode cover all seven
 * fields.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = "keyboard-macro")
public class KeyboardMacroElement implements Serializable {

  @XmlAttribute(name = "virtual-key", required = true)
  private int virtualKey;

  @XmlAttribute(name = "location", required = true)
  private int location;

  @XmlAttribute(name = "shifted", required = true)
  private boolean shifted;

  @XmlAttribute(name = "mode-switched", required = true)
  private boolean modeSwitched;

  @XmlElement(name = "macro-type", required = true)
  @NotNull
  private KeyboardMacroType keyboardMacroType;

  /**
   * Optional element that may stay null; equals and hashCode treat null as a distinct value.
   */
  @XmlElement(name = "macro-string")
  private String macroString;

  /**
   * Final and never replaced, and there is no setter. Callers add or remove keysyms on the list
   * returned by getMacroXKeySyms, and a new macro starts with an empty list rather than null.
   */
  @XmlElement(name = "macro-keysym")
  @XmlElementWrapper(name = "macro-keysyms")
  @NotNull
  private final List<XKeySymElement> macroXKeySyms = new ArrayList<>();

  public int getVirtualKey() {
    return virtualKey;
  }

  public void setVirtualKey(int virtualKey) {
    this.virtualKey = virtualKey;
  }

  public int getLocation() {
    return location;
  }

  public void setLocation(int location) {
    this.location = location;
  }

  public boolean isShifted() {
    return shifted;
  }

  public void setShifted(boolean shifted) {
    this.shifted = shifted;
  }

  public boolean isModeSwitched() {
    return modeSwitched;
  }

  public void setModeSwitched(boolean modeSwitched) {
    this.modeSwitched = modeSwitched;
  }

  @NotNull
  public KeyboardMacroType getKeyboardMacroType() {
    return keyboardMacroType;
  }

  public void setKeyboardMacroType(@NotNull KeyboardMacroType keyboardMacroType) {
    this.keyboardMacroType = keyboardMacroType;
  }

  public String getMacroString() {
    return macroString;
  }

  public void setMacroString(String macroString) {
    this.macroString = macroString;
  }

  @NotNull
  public List<XKeySymElement> getMacroXKeySyms() {
    return macroXKeySyms;
  }

  /**
   * Keysym lists compare element by element in order, so the same keysyms in a different order
   * make two macros unequal. The macro type uses ==, which works because enum constants are
   * singletons.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    KeyboardMacroElement that = (KeyboardMacroElement)o;

    return location == that.location &&
        modeSwitched == that.modeSwitched &&
        shifted == that.shifted &&
        virtualKey == that.virtualKey &&
        keyboardMacroType == that.keyboardMacroType &&
        macroXKeySyms.equals(that.macroXKeySyms) &&
        (macroString != null ? macroString.equals(that.macroString) : that.macroString == null);
  }

  /**
   * Uses a 31-multiplier chain, and each boolean adds 1 or 0. For virtualKey 10, location 2 and
   * shifted true, the first steps give 10, then 31*10+2 = 312, then 31*312+1 = 9673.
   */
  @Override
  public int hashCode() {
    int result = virtualKey;
    result = 31 * result + location;
    result = 31 * result + (shifted ? 1 : 0);
    result = 31 * result + (modeSwitched ? 1 : 0);
    result = 31 * result + keyboardMacroType.hashCode();
    result = 31 * result + (macroString != null ? macroString.hashCode() : 0);
    result = 31 * result + macroXKeySyms.hashCode();
    return result;
  }
}
