/*
 * Binds a ProxyServer element: its host name and authorization flag as attributes, and its ports
 * as repeated ProxyPort child elements. It also answers whether any port suits RXA.
 */
package com.meldavex.rx.xmanager.model.rweb;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents an RWeb proxy server and the ports it listens on.
 */
@XmlType( name = RWebProxyServer.XML_TAG )
public class RWebProxyServer
{
  public static final String XML_TAG = "ProxyServer";

  @XmlAttribute( name = "HostName", required = true )
  private String hostName;

  /**
   * A missing RequiresAuthorization attribute leaves the primitive at false.
   */
  @XmlAttribute( name = "RequiresAuthorization" )
  private boolean requiresAuthorization;

  @XmlElement( name = RWebProxyPort.XML_TAG )
  private List<RWebProxyPort> portList;

  public String getHostName() { return hostName; }
  public boolean isRequiresAuthorization() { return requiresAuthorization; }
  public List<RWebProxyPort> getPortList() { return portList; }

  /**
   * Returns true if any port of the server proxies a protocol supported by RXA.
   * @return a boolean
   */
  public boolean hasRXAPorts() {
    // portList is null when no ProxyPort element was present, which also gives false.
    if (portList != null) {
      for (RWebProxyPort port : portList) {
        if (port.isProtocolSupportedByRXA())
          return true;
      }
    }
    return false;
  }
}
