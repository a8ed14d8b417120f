/*
 * Supplies the bundle keys for the two host authentication types. It passes the XManager bundle
 * and a type-to-key map to EnumStrings, and callers use the single static instance.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.identifiable.definition.HostAuthType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Maps each HostAuthType to a key in the XManager resource bundle. The shared instance is built
 * once, when the class is loaded.
 */
public class HostAuthTypeStrings extends EnumStrings<HostAuthType> {
   public static final HostAuthTypeStrings strings = new HostAuthTypeStrings();

   /**
    * Builds a fresh map each time, and it is called only by the constructor. A HostAuthType not
    * listed here has no key.
    */
   private static synchronized Map<HostAuthType, String> createKeys() {
      Map<HostAuthType, String> keys = new HashMap<HostAuthType, String>();
      keys.put(HostAuthType.SSH_PUBLIC_KEY, "AdvancedSshSettingsDLG_AuthenticationP_CHK_SshHostAuthPublicKey");
      keys.put(HostAuthType.X509_CERTIFICATE, "AdvancedSshSettingsDLG_AuthenticationP_CHK_SshHostAuthX509Certificate");
      return keys;
   }

   /**
    * Private, so only the static instance exists.
    */
   private HostAuthTypeStrings() {
      super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"),
            createKeys());
   }

}
