/*
 * Maps each of four authentication system types to a resource key in the XAdmin bundle. The
 * mapping is exposed through one shared instance built on EnumStrings.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class AuthSystemTypeStrings extends EnumStrings<AuthSystemType>
{
    public static final AuthSystemTypeStrings strings = new AuthSystemTypeStrings();

    /**
     * Runs only once, from the private constructor while the static instance is created. A type
     * with no entry here has no key in this map.
     */
    private static synchronized Map<AuthSystemType, String> createKeys()
    {
        HashMap<AuthSystemType, String> keys = new HashMap<AuthSystemType, String>();
        keys.put(AuthSystemType.Internal, "CHOICEITEM_AuthenticationProvider_Internal");
        keys.put(AuthSystemType.Windows, "CHOICEITEM_AuthenticationProvider_Windows");
        keys.put(AuthSystemType.LDAP, "CHOICEITEM_AuthenticationProvider_Ldap");
        keys.put(AuthSystemType.PAM, "CHOICEITEM_AuthenticationProvider_Pam");
        return keys;
    }

    private AuthSystemTypeStrings()
    {
        super(ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin"),
              createKeys());
    }
}
