package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * XClientSettings.java<br/>
 * This class holds the definitions of everything required to create our X based terminal
 * connections.
 */
@XmlType(name = "x-client-settings")
@XmlRootElement(name = "x-client-settings")
public class XClientSettings extends Settings
{
  public static final String LOCAL_NAME = "x-client-settings";

  /**
   * @param acl The ACL to set
   * @return An initialized XClientSettings
   */
  public static XClientSettings create(RxAclElement acl)
  {
    return create(acl, XClientElement.create());
  }

  /**
   * @param acl The ACL to set
   * @param connectionType The connection type for this host.
   * @return An initialized XClientSettings
   */
  public static XClientSettings create(RxAclElement acl, ConnectionType connectionType)
  {
    return create(acl, XClientElement.create(connectionType, null, null));
  }

  /**
   * @param acl The ACL to set
   * @param xClient The XClient
   * @return An initialized XClientSettings
   */
  public static XClientSettings create(RxAclElement acl, XClientElement xClient)
  {
    // Every new settings object starts at version 0, not deleted, with lastModified set to now.
    XClientSettings settings = new XClientSettings();
    settings.setAcl(acl);
    settings.setVersion(0);
    settings.setLastModified(System.currentTimeMillis());
    settings.setDeleted(false);
    settings.setElement(xClient);
    return settings;
  }


  @XmlElement(name = "x-client")
  private XClientElement xClient;

  /**
   * The id is held by the element. This throws NullPointerException until setElement is called,
   * and setId changes the shared element.
   */
  @Override
  public UUID getId()
  {
    return xClient.getId();
  }

  @Override
  public void setId(UUID id)
  {
    xClient.setId(id);
  }

  @Override
  public XClientElement getElement()
  {
    return xClient;
  }

  public void setElement(XClientElement xClient)
  {
    this.xClient = xClient;
  }

  /**
   * Equality and hash cover the superclass state plus the element, compared null-safely; keep both
   * methods in step.
   */
  @Override
  public boolean equals(@Nullable Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    XClientSettings that = (XClientSettings) o;

    return xClient != null ? xClient.equals(that.xClient) : that.xClient == null;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + (xClient != null ? xClient.hashCode() : 0);
    return result;
  }
}
