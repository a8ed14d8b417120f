/*
 * Maps the OPENSSH and SECSH formats to resource keys and passes that map, with the XManager
 * bundle, to the EnumStrings constructor.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.xmanager.model.keys.SSHPublicKeyFormat;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Map SSHPublicKeyFormat values to presentation strings
 */
public class PublicKeyFileFormatStrings extends EnumStrings<SSHPublicKeyFormat>
{
  private static synchronized Map<SSHPublicKeyFormat, String> createKeys() {
    HashMap<SSHPublicKeyFormat, String> map = new HashMap<SSHPublicKeyFormat, String>();
    // The map values are bundle keys, not display text.
    map.put(SSHPublicKeyFormat.OPENSSH, "DT_CHOICEITEM_ExportFormat_OpenSSH");
    map.put(SSHPublicKeyFormat.SECSH, "DT_CHOICEITEM_ExportFormat_SecSH");
    return map;
  }

  /**
   * The constructor is private, so this field, built during class initialization, holds the only
   * instance.
   */
  public static final PublicKeyFileFormatStrings strings
    = new PublicKeyFileFormatStrings();

  /**
   * Creates a new instance.
   */
  private PublicKeyFileFormatStrings() {
    super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"),
          createKeys());
  }
}
