/*
 * Carries one X session element as a settings-file entry: create stamps it with a supplied
 * modification time, addEntry appends the entry to the file's X session list, and the protected
 * hooks let the base class build or refresh an XSessionSettings from this element.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Entry for the X session in a configuration file
 */
@XmlType(name = "x-session-entry")
@XmlRootElement(name = "x-session-entry")
public class XSessionEntry extends SettingsFileEntryNamed<XSessionSettings, XSessionElement> {

  public static final String LOCAL_NAME = "x-session-entry";

  /**
   * Required in the schema; this same instance is handed to any settings built or updated from the
   * entry.
   */
  @XmlElement(name = "x-session", required = true)
  private XSessionElement session;

  /**
   * Construct an X session entry for a configuration file
   *
   * @param session      X session element
   * @param lastModified Last modified time, milliseconds since the Epoch
   * @return X session entry
   */
  public static XSessionEntry create(XSessionElement session, long lastModified) {
    XSessionEntry settings = new XSessionEntry();

    settings.setLastModified(lastModified);
    settings.setElement(session);

    return settings;
  }

  @Override
  public XSessionElement getElement() {
    return session;
  }

  @Override
  public void setElement(XSessionElement element) {
    this.session = element;
  }

  @Override
  public void addEntry(SettingsFile settingsFile) {
    settingsFile.getXSessions().add(this);
  }

  @Override
  protected XSessionSettings createSettingFromEntryElement(RxPrincipal principal) {
    // The settings holds this element by reference, so its id, which is read from the element,
    // matches the entry's; the ACL comes from the given principal.
    return XSessionSettings.create(RxAclElement.create(principal), getElement());
  }

  @Override
  protected void updateSettingFromEntryElement(XSessionSettings setting) {
    // Swaps in the element by reference, so later edits to this entry's element also show in the
    // setting.
    setting.setElement(getElement());
  }

  @Override
  protected Class<XSessionSettings> getSettingsTypeClass() {
    return XSessionSettings.class;
  }

  @Override
  public SettingsFileEntryType getEntryType() {
    return SettingsFileEntryType.X_SESSIONS;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    XSessionEntry that = (XSessionEntry) o;

    // Null-safe: two entries with null sessions are equal when their superclass fields match.
    return session != null ? session.equals(that.session) : that.session == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (session != null ? session.hashCode() : 0);
    return result;
  }
}
