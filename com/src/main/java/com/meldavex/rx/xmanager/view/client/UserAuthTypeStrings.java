/*
 * Supplies EnumStrings with the XManager bundle and a resource key for each of the four
 * UserAuthType constants listed, exposed through the single shared instance strings.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.identifiable.definition.UserAuthType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class UserAuthTypeStrings extends EnumStrings<UserAuthType> {
   public static final UserAuthTypeStrings strings = new UserAuthTypeStrings();

   /**
    * Builds a new map on each call; it runs once, inside the private constructor, when strings is
    * initialised.
    */
   private static synchronized Map<UserAuthType, String> createKeys() {
      Map<UserAuthType, String> keys = new HashMap<UserAuthType, String>();
      keys.put(UserAuthType.PUBLIC_KEY, "AdvancedSshSettingsDLG_AuthenticationP_CHK_SshUserAuthPublicKey");
      keys.put(UserAuthType.KEYBOARD_INTERACTIVE, "AdvancedSshSettingsDLG_AuthenticationP_CHK_SshUserAuthKeyboardInteractive");
      keys.put(UserAuthType.PASSWORD, "AdvancedSshSettingsDLG_AuthenticationP_CHK_SshUserAuthPassword");
      keys.put(UserAuthType.GSSAPI, "AdvancedSshSettingsDLG_AuthenticationP_CHK_SshUserAuthGssapi");
      return keys;
   }

   private UserAuthTypeStrings() {
      super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"),
            createKeys());
   }

}
