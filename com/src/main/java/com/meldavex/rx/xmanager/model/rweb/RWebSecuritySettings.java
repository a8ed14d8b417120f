/*
 * Binds the SecuritySettings element: three primitive flags, always marshalled as true or false,
 * and the clients concerned.
 */
package com.meldavex.rx.xmanager.model.rweb;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The security settings block of an RWeb message: which secure transports are in use and the clients concerned.
 */
@XmlType( name = RWebSecuritySettings.XML_TAG )
public class RWebSecuritySettings
{
  public static final String XML_TAG = "SecuritySettings";

  @XmlElement( name = "ProxyEnabled" )
  private boolean proxyEnabled;

  @XmlElement( name = "SslTlsEnabled" )
  private boolean sslTlsEnabled;

  @XmlElement( name = "OpenSSHEnabled" )
  private boolean openSSHEnabled;

  /**
   * Unlike in RWebResponse, the Client elements sit directly inside SecuritySettings with no
   * wrapper element. The list is null until it is set or unmarshalled with at least one Client.
   */
  @XmlElement( name = RWebClient.XML_TAG )
  private List<RWebClient> clients;

  public boolean isProxyEnabled() { return proxyEnabled; }
  public boolean isSslTlsEnabled() { return sslTlsEnabled; }
  public boolean isOpenSSHEnabled() { return openSSHEnabled; }
  public List<RWebClient> getClients() { return clients; }

  public void setProxyEnabled( boolean _proxyEnabled ) { proxyEnabled = _proxyEnabled; }
  public void setSslTlsEnabled( boolean _sslTlsEnabled ) { sslTlsEnabled = _sslTlsEnabled; }
  public void setOpenSSHEnabled( boolean _openSSHEnabled ) { openSSHEnabled = _openSSHEnabled; }
  /**
   * The list passed in is stored as is.
   */
  public void setClients( List<RWebClient> _clients ) { clients = _clients; }
}
