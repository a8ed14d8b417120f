/*
 * Provides one shared instance, strings, that gives EnumStrings the XManager resource bundle and a
 * map from eight MacType values to the resource keys of their display texts.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.identifiable.definition.MacType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class MacTypeStrings extends EnumStrings<MacType> {
   public static final MacTypeStrings strings = new MacTypeStrings();

   /**
    * Builds a fresh map on each call; it is called once, from the private constructor that creates
    * strings during class initialisation.
    */
   private static synchronized Map<MacType, String> createKeys() {
      HashMap<MacType, String> result = new HashMap<MacType, String>();
      result.put(MacType.HMAC_MD5, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshHMacMD5");
      result.put(MacType.HMAC_MD5_96, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshHMacMD596");
      result.put(MacType.HMAC_SHA1, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshHMacSHA1");
      result.put(MacType.HMAC_SHA1_96, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshHMacSHA196");
      result.put(MacType.HMAC_SHA256, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshHMacSHA256");
      result.put(MacType.HMAC_SHA512, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshHMacSHA512");
      result.put(MacType.HMAC_RIPEMD160, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshHMacRIPEMD160");
      result.put(MacType.NONE, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshHMacNone");
      return result;
   }

   /**
    * Private, so the static strings field stays the only instance.
    */
   private MacTypeStrings() {
      super(
            ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"),
            createKeys()
      );
   }
}
