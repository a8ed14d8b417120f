/*
 * Maps the two CipherSuiteType values to their XManager resource-bundle keys and passes that map,
 * together with the XManager bundle, to the EnumStrings superclass.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.identifiable.definition.CipherSuiteType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class CipherSuiteTypeStrings extends EnumStrings<CipherSuiteType>
{
    private static synchronized Map<CipherSuiteType, String> createKeys()
    {
        Map<CipherSuiteType, String> keys = new HashMap<>();
        keys.put(CipherSuiteType.TLS_AES_128_GCM_SHA256, "SessionDefDLG_AdvancedP_LIST_VALUE_CipherSuiteType_AES128");
        keys.put(CipherSuiteType.TLS_AES_256_GCM_SHA384, "SessionDefDLG_AdvancedP_LIST_VALUE_CipherSuiteType_AES256");
        return keys;
    }

    /**
     * Created eagerly when the class loads, and the private constructor makes it the only
     * instance, shared by all callers.
     */
    public static final CipherSuiteTypeStrings strings = new CipherSuiteTypeStrings();

    private CipherSuiteTypeStrings()
    {
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
