/*
 * Binds the RWeb_Request root element, so it can be marshalled as a document by itself. Settings
 * files and security settings are nested under the element names their classes define through
 * XML_TAG.
 */
package com.meldavex.rx.xmanager.model.rweb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A message sent to RWeb: a request for client proxy tokens, or on exit the session to save (or discard).
 */
@XmlType( name = RWebRequest.XML_TAG )
@XmlRootElement( name = RWebRequest.XML_TAG )
public class RWebRequest
{
  public static final String XML_TAG = "RWeb_Request";

  /**
   * The two flags are primitives, so they are always marshalled as true or false, while string
   * fields left null are omitted.
   */
  @XmlElement( name = "ClientTokenRequested" )
  private boolean clientTokenRequested;

  @XmlElement( name = "Discard" )
  private boolean discard;

  /**
   * SessionName and SessionType are plain strings, and no format is checked here.
   */
  @XmlElement( name = "SessionName" )
  private String sessionName;

  @XmlElement( name = "SessionType" )
  private String sessionType;

  @XmlElement( name = "RxDescription" )
  private String rxDescription;

  /**
   * A null block is left out of the XML.
   */
  @XmlElement( name = RWebSettingsFiles.XML_TAG )
  private RWebSettingsFiles settingsFiles;

  @XmlElement( name = RWebSecuritySettings.XML_TAG )
  private RWebSecuritySettings securitySettings;

  public boolean isClientTokenRequested() { return clientTokenRequested; }
  public boolean isDiscard() { return discard; }
  public String getSessionName() { return sessionName; }
  public String getSessionType() { return sessionType; }
  public String getRxDescription() { return rxDescription; }
  public RWebSettingsFiles getSettingsFiles() { return settingsFiles; }
  public RWebSecuritySettings getSecuritySettings() { return securitySettings; }

  /**
   * Each setter only stores its argument; nothing is checked.
   */
  public void setClientTokenRequested( boolean _clientTokenRequested ) { clientTokenRequested = _clientTokenRequested; }
  public void setDiscard( boolean _discard ) { discard = _discard; }
  public void setSessionName( String _sessionName ) { sessionName = _sessionName; }
  public void setSessionType( String _sessionType ) { sessionType = _sessionType; }
  public void setRxDescription( String _rxDescription ) { rxDescription = _rxDescription; }
  public void setSettingsFiles( RWebSettingsFiles _settingsFiles ) { settingsFiles = _settingsFiles; }
  public void setSecuritySettings( RWebSecuritySettings _securitySettings ) { securitySettings = _securitySettings; }
}
