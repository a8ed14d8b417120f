/*
 * Wraps one X client element as an entry in a settings file, marshalled as the x-client-entry root
 * element. The protected hooks convert between this entry and an XClientSettings record. One
 * builds a new record with an ACL for a principal, and the other replaces the element in an
 * existing record.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "x-client-entry")
@XmlRootElement(name = "x-client-entry")
public class XClientEntry extends SettingsFileEntryNamed<XClientSettings, XClientElement>
{
  public static final String LOCAL_NAME = "x-client-entry";

  /**
   * Sets only lastModified and the element; the other inherited fields keep their defaults.
   */
  public static XClientEntry create(XClientElement element, long lastModified)
  {
    XClientEntry settings = new XClientEntry();
    settings.setLastModified(lastModified);
    settings.setElement(element);
    return settings;
  }

  @XmlElement(name = "x-client", required = true)
  private XClientElement client;

  @Override
  public XClientElement getElement()
  {
    return client;
  }

  @Override
  public void setElement(XClientElement element)
  {
    client = element;
  }


  @Override
  public void addEntry(SettingsFile settingsFile)
  {
    // Appends this same entry object to the settings file's X client list without checking for
    // duplicates.
    settingsFile.getXClients().add(this);
  }

  @Override
  protected XClientSettings createSettingFromEntryElement(RxPrincipal principal)
  {
    // The new record and this entry then hold the same element object, so later edits made through
    // one show in the other.
    return XClientSettings.create(RxAclElement.create(principal), getElement());
  }

  @Override
  protected void updateSettingFromEntryElement(XClientSettings settings)
  {
    settings.setElement(getElement());
  }

  @Override
  protected Class<XClientSettings> getSettingsTypeClass()
  {
    return XClientSettings.class;
  }

  @Override
  public SettingsFileEntryType getEntryType()
  {
    return SettingsFileEntryType.X_CLIENTS;
  }

  @Override
  public boolean equals(@Nullable Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    XClientEntry that = (XClientEntry) o;

    return client != null ? client.equals(that.client) : that.client == null;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + (client != null ? client.hashCode() : 0);
    return result;
  }
}
