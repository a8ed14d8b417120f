/*
 * Stores a keyboard map element as a versioned, ACL-guarded setting. The factory methods fill the
 * common Settings fields and attach an element. Identity and the built-in flag are read through to
 * that element, so the element must be set before getId, setId or isBuiltIn is called; otherwise
 * they throw a NullPointerException.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "keyboard-map-settings")
@XmlRootElement(name = KeyboardMapSettings.LOCAL_NAME)
public class KeyboardMapSettings extends Settings {

  /**
   * Uses the PC keyboard type. The overload below pairs it with RxAclElement.createSystemWithR().
   */
  public static KeyboardMapSettings createDefault() {
    return createDefault(KeyboardMapElement.DefaultKeyboardType.PC);
  }

  public static KeyboardMapSettings createDefault(KeyboardMapElement.DefaultKeyboardType type) {
    return create(RxAclElement.createSystemWithR(), KeyboardMapElement.createDefault(type));
  }

  public static KeyboardMapSettings create(RxAclElement acl) {
    return create(acl, KeyboardMapElement.createDefault());
  }

  /**
   * Each new setting starts at version 0 and not deleted, with lastModified set to the current
   * wall-clock time in milliseconds. The element is stored by reference.
   */
  public static KeyboardMapSettings create(RxAclElement acl, KeyboardMapElement theElement) {
    KeyboardMapSettings settings = new KeyboardMapSettings();
    settings.setAcl(acl);
    settings.setVersion(0);
    settings.setLastModified(System.currentTimeMillis());
    settings.setDeleted(false);
    settings.setElement(theElement);
    return settings;
  }

  @Override
  public UUID getId() {
    return keyboardMap.getId();
  }

  /**
   * Writes the id into the element itself, so the change is seen by anything else holding that
   * element, such as an entry that shares it.
   */
  @Override
  public void setId(UUID id) {
    keyboardMap.setId(id);
  }

  @Override
  public KeyboardMapElement getElement() {
    return keyboardMap;
  }

  public void setElement(KeyboardMapElement element) {
    keyboardMap = element;
  }

  @Override
  public boolean isBuiltIn() {
    return keyboardMap.isBuiltInObject();
  }

  public static final String LOCAL_NAME = "keyboard-map-settings";

  @XmlElement(name = "keyboard-map")
  private KeyboardMapElement keyboardMap;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    KeyboardMapSettings that = (KeyboardMapSettings)o;

    return !(keyboardMap != null ? !keyboardMap.equals(that.keyboardMap) : that.keyboardMap != null);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (keyboardMap != null ? keyboardMap.hashCode() : 0);
    return result;
  }
}
