/*
 * Maps seven SSH key-exchange constants to lookup keys in the XManager resource bundle and passes
 * both to EnumStrings, so display names come from the bundle rather than from the constants. One
 * shared instance is built when the class initializes, and the private constructor keeps it the
 * only one.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.identifiable.definition.KexType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Strings to use to display the names for the {@code KexType} constants.
 */
public class KexTypeStrings extends EnumStrings<KexType> {
    /**
     * Shared instance that callers read names through; creating it runs the bundle lookup below,
     * so a missing bundle fails class initialization.
     */
    public static final KexTypeStrings strings = new KexTypeStrings();

    /**
     * Builds a fresh map on each call; the values are bundle keys, not display text, and a KexType
     * constant not put here has no key from this map.
     */
    private static synchronized Map<KexType, String> createKeys() {
        Map<KexType, String> keys = new HashMap<KexType, String>();

        keys.put(KexType.ELLIPTIC_CURVE_DH_SHA2_NISTP521,   "AdvancedSshSettingsDLG_EncryptionP_CHK_SshKeyExchangeECDHEX521");
        keys.put(KexType.ELLIPTIC_CURVE_DH_SHA2_NISTP384,   "AdvancedSshSettingsDLG_EncryptionP_CHK_SshKeyExchangeECDHEX384");
        keys.put(KexType.ELLIPTIC_CURVE_DH_SHA2_NISTP256,   "AdvancedSshSettingsDLG_EncryptionP_CHK_SshKeyExchangeECDHEX256");
        keys.put(KexType.DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1,     "AdvancedSshSettingsDLG_EncryptionP_CHK_SshKeyExchangeDHGEX");
        keys.put(KexType.DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA256,    "AdvancedSshSettingsDLG_EncryptionP_CHK_SshKeyExchangeDHGEX2");
        keys.put(KexType.DIFFIE_HELLMAN_GROUP1_SHA1,     "AdvancedSshSettingsDLG_EncryptionP_CHK_SshKeyExchangeDHG1");
        keys.put(KexType.DIFFIE_HELLMAN_GROUP14_SHA1,    "AdvancedSshSettingsDLG_EncryptionP_CHK_SshKeyExchangeDHG14");

        return keys;
    }

    private KexTypeStrings() {
        // The single-argument getBundle resolves the base name for the default locale and throws
        // MissingResourceException if no bundle matches.
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
