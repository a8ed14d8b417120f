/*
 * Binds the RWeb_Proxy document received from RWeb. It has getters only, so its lists are filled
 * by unmarshalling into the fields.
 */
package com.meldavex.rx.xmanager.model.rweb;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A message received from RWeb: the proxy servers available to clients, and the clients with their proxy tokens.
 */
@XmlType( name = RWebResponse.XML_TAG )
@XmlRootElement( name = RWebResponse.XML_TAG )
public class RWebResponse
{
  public static final String XML_TAG = "RWeb_Proxy";

  /**
   * The wrapper gives a ProxyServers element holding one ProxyServer element per server. A missing
   * wrapper leaves the list null.
   */
  @XmlElementWrapper( name = "ProxyServers" )
  @XmlElement( name = RWebProxyServer.XML_TAG )
  private List<RWebProxyServer> proxyServers;

  @XmlElementWrapper( name = "Clients" )
  @XmlElement( name = RWebClient.XML_TAG )
  private List<RWebClient> clients;

  public List<RWebProxyServer> getProxyServers() { return proxyServers; }
  public List<RWebClient> getClients() { return clients; }
}
