/*
 * Wraps one keyboard map element as a settings-file entry so it can sit in a SettingsFile's
 * keyboard-map list and be turned into KeyboardMapSettings. The inherited SettingsFileEntryNamed
 * logic calls the protected hooks here, either to build a new setting from the wrapped element or
 * to refresh an existing one.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "keyboard-map-entry")
@XmlRootElement(name = KeyboardMapEntry.LOCAL_NAME)
public class KeyboardMapEntry extends SettingsFileEntryNamed<KeyboardMapSettings, KeyboardMapElement> {

  /**
   * The entry's last-modified value comes from the rxVersion argument, not from a clock time.
   */
  public static KeyboardMapEntry create(KeyboardMapElement entryValue, long rxVersion) {
    KeyboardMapEntry entry = new KeyboardMapEntry();
    entry.setLastModified(rxVersion);
    entry.setElement(entryValue);
    return entry;
  }

  @Override
  public KeyboardMapElement getElement() {
    return keyboardMap;
  }

  @Override
  public void setElement(KeyboardMapElement element) {
    keyboardMap = element;
  }

  @Override
  public void addEntry(SettingsFile settingsFile) {
    settingsFile.getKeyboardMaps().add(this);
  }

  /**
   * The new setting gets an ACL built for the given default user. It holds this same element
   * instance, because KeyboardMapSettings.create assigns the element without copying it.
   */
  @Override
  protected KeyboardMapSettings createSettingFromEntryElement(RxPrincipal defaultUser) {
    return KeyboardMapSettings.create(RxAclElement.create(defaultUser), getElement());
  }

  @Override
  protected void updateSettingFromEntryElement(KeyboardMapSettings setting) {
    setting.setElement(getElement());
  }

  @Override
  protected Class<KeyboardMapSettings> getSettingsTypeClass() {
    return KeyboardMapSettings.class;
  }

  @Override
  public SettingsFileEntryType getEntryType() {
    return SettingsFileEntryType.KEYBOARD_MAPS;
  }

  public static final String LOCAL_NAME = "keyboard-map-entry";

  @XmlElement(name = "keyboard-map", required = true)
  private KeyboardMapElement keyboardMap;
  
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    KeyboardMapEntry that = (KeyboardMapEntry)o;

    // Compares the elements null-safely once the inherited fields already match: the result is
    // true when both are null or when keyboardMap.equals the other one.
    return !(keyboardMap != null ? !keyboardMap.equals(that.keyboardMap) : that.keyboardMap != null);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (keyboardMap != null ? keyboardMap.hashCode() : 0);
    return result;
  }
}
