/*
 * Binds the SettingsFiles element, with one SettingsFile child per path string, held in a single
 * list.
 */
package com.meldavex.rx.xmanager.model.rweb;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The settings files block of an RWeb message: absolute paths of the settings files written for RWeb.
 */
@XmlType( name = RWebSettingsFiles.XML_TAG )
public class RWebSettingsFiles
{
  public static final String XML_TAG = "SettingsFiles";

  @XmlElement( name = "SettingsFile" )
  private List<String> settingsFiles;

  public List<String> getSettingsFiles() { return settingsFiles; }

  /**
   * The list is stored as is. A null list writes an empty SettingsFiles element.
   */
  public void setSettingsFiles( List<String> _settingsFiles ) { settingsFiles = _settingsFiles; }
}
