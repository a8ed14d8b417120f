/*
 * Wraps a DomainElement and a last-modified time as the domain-entry record of a settings file,
 * typed as a SettingsFileEntry of the DOMAIN entry type. create builds such an entry, and addEntry
 * places it into a SettingsFileForRWeb through setDomain.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = DomainEntry.LOCAL_NAME)
@XmlRootElement(name = DomainEntry.LOCAL_NAME)
public class DomainEntry extends SettingsFileEntry<Settings, DomainElement> {
  @NotNull
  public static final String LOCAL_NAME = "domain-entry";

  public static DomainEntry create(@NotNull DomainElement element, long lastModified) {
    DomainEntry settings = new DomainEntry();
    settings.setLastModified(lastModified);
    settings.setElement(element);
    return settings;
  }

  @XmlElement(name = DomainElement.LOCAL_NAME, required = true)
  @NotNull
  private DomainElement domain;

  @Override
  public DomainElement getElement() {
    return domain;
  }

  @Override
  public void setElement(DomainElement element) {
    domain = element;
  }

  @Override
  public void addEntry(SettingsFile settingsFile) {
    ((SettingsFileForRWeb) settingsFile).setDomain(this);
  }

  @Override
  protected Settings createSettingFromEntryElement(RxPrincipal requestor) {
    throw new RuntimeException("not implemented");
  }

  @Override
  protected void updateSettingFromEntryElement(Settings settings) {
    throw new RuntimeException("not implemented");
  }

  @Override
  protected Class<Settings> getSettingsTypeClass() {
    throw new RuntimeException("not implemented");
  }

  @Override
  public SettingsFileEntryType getEntryType() {
    return SettingsFileEntryType.DOMAIN;
  }

  @Override public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    DomainEntry that = (DomainEntry) o;

    return domain.equals(that.domain);

  }

  /**
   * Has the same expectation as equals, since a null domain would throw NullPointerException here.
   */
  @Override public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + domain.hashCode();
    return result;
  }
}
