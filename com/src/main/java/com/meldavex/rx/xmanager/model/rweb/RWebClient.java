/*
 * Binds the Client element of RWeb XML to fields, with one child element per field under the names
 * in the annotations. Other classes use XML_TAG as the element name when they hold a client.
 */
package com.meldavex.rx.xmanager.model.rweb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A client definition as reported to and by RWeb: its id and name, the host it connects to, the RWeb proxy it goes
 * through and, in a response, the proxy token it may use and how long (in milliseconds) that token is valid.
 */
@XmlType( name = RWebClient.XML_TAG )
public class RWebClient
{
  public static final String XML_TAG = "Client";

  /**
   * required = true makes ClientID a mandatory element in the schema JAXB generates.
   */
  @XmlElement( name = "ClientID", required = true )
  private String clientID;

  @XmlElement( name = "ClientName" )
  private String clientName;

  @XmlElement( name = "DestinationHost" )
  private String destinationHost;

  /**
   * Ports are Integer rather than int, so an absent element stays null and a null field is left
   * out when marshalling.
   */
  @XmlElement( name = "DestinationPort" )
  private Integer destinationPort;

  @XmlElement( name = "ProxyHost" )
  private String proxyHost;

  @XmlElement( name = "ProxyPort" )
  private Integer proxyPort;

  /**
   * ProxyToken and TokenValidity have getters but no setters, so they are filled only when a
   * response is unmarshalled into the fields.
   */
  @XmlElement( name = "ProxyToken" )
  private String proxyToken;

  /// validity of the proxy token in milliseconds
  @XmlElement( name = "TokenValidity" )
  private Integer tokenValidity;

  public String getClientID() { return clientID; }
  public String getClientName() { return clientName; }
  public String getDestinationHost() { return destinationHost; }
  public Integer getDestinationPort() { return destinationPort; }
  public String getProxyHost() { return proxyHost; }
  public Integer getProxyPort() { return proxyPort; }
  public String getProxyToken() { return proxyToken; }
  /**
   * getTokenValidity returns milliseconds, so 60000 is one minute. It returns null when the
   * element was absent.
   */
  public Integer getTokenValidity() { return tokenValidity; }

  public void setClientID( String _clientID ) { clientID = _clientID; }
  public void setClientName( String _clientName ) { clientName = _clientName; }
  public void setDestinationHost( String _destinationHost ) { destinationHost = _destinationHost; }
  public void setDestinationPort( Integer _destinationPort ) { destinationPort = _destinationPort; }
  public void setProxyHost( String _proxyHost ) { proxyHost = _proxyHost; }
  public void setProxyPort( Integer _proxyPort ) { proxyPort = _proxyPort; }
}
