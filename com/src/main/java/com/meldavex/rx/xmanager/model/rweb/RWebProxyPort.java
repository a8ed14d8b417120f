package com.meldavex.rx.xmanager.model.rweb;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Represents RWeb's ProxyPort configuration.
 */
@XmlType( name = RWebProxyPort.XML_TAG )
@XmlRootElement( name = RWebProxyPort.XML_TAG )
public class RWebProxyPort
{
  public static final String XML_TAG = "ProxyPort";
  public static final String PASSTHRU_PROTOCOL = "passthru";
  public static final String TELNET_PROTOCOL   = "telnet";

  /// local listening port
  @XmlAttribute( name = "value", required = true )
  private int port;

  /// protocols to proxy
  @XmlElement( name = "Protocols", required = true )
  private String protocols;

  /// certificate cipher suite list
  @XmlElement(name = "CipherSuite", required = true)
  private List<String> cipherList;
  
  /**
   * The local listening port.
   * @return an int
   */
  public int getPort() { return port; }

  /**
   * The protocols to proxy.
   * @return a String
   */
  public String getProtocols() { return protocols; }

  /**
   * The list of accepted ciphers.
   * @return a List of cipher names
   */
  public List<String> getCipherList() { return cipherList; }

  /**
   * A comma separated list of accepted ciphers.
   */
  public String getCiphersAsString() {
	  // Entries are joined with a comma only between them, so ["A","B"] gives "A,B", an empty list
	  // gives "" and a null list throws NullPointerException.
	  StringBuilder sb = new StringBuilder();
	  for (String c: cipherList) {
		  if (sb.length() != 0)
			  sb.append(',');
		  sb.append(c);
	  }
	  return sb.toString();
  }

  /**
   * Returns true if the protocol is supported by RXA, false otherwise.
   * @return a boolean
   */
  public boolean isProtocolSupportedByRXA() {
    // This is a substring test, so any protocols value containing "telnet" counts as supported; a
    // null value throws NullPointerException.
    return protocols.contains(TELNET_PROTOCOL);
  }

  public void setPort( int _port ) { port = _port; }
  public void setProtocols( String _protocols ) { protocols = _protocols; }
  public void setCipherList( List<String> cipher ) { cipherList = cipher; }
@Override
public boolean equals(@Nullable Object o) {
  if (this == o) return true;
  if (o == null || getClass() != o.getClass()) return false;

  RWebProxyPort that = (RWebProxyPort) o;

  // equals and hashCode must use the same three fields (port, protocols, cipherList), or equal
  // objects could hash differently.
  if (port != that.port) return false;
  if (cipherList != null ? !cipherList.equals(that.cipherList) : that.cipherList != null)
    return false;
  if (protocols != null ? !protocols.equals(that.protocols) : that.protocols != null)
    return false;

  return true;
}

@Override
public int hashCode() {
  int result = port;
  result = 31 * result + (protocols != null ? protocols.hashCode() : 0);
  result = 31 * result + (cipherList != null ? cipherList.hashCode() : 0);
  return result;
}
}
