/*
 * Gives each CipherType a display caption by pairing it with a key in the XManager resource
 * bundle, and passes the bundle and that map to EnumStrings. The constructor is private, so the
 * static strings field is the one shared instance.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.identifiable.definition.CipherType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class CipherTypeStrings extends EnumStrings<CipherType> {
	public static final CipherTypeStrings strings = new CipherTypeStrings();

	/**
	 * Builds a new map on each call, pairing twelve cipher constants with their bundle keys; a
	 * constant left out here gets no entry in the map.
	 */
	private static synchronized Map<CipherType, String> createKeys()
	{
		Map<CipherType, String> keys = new HashMap<CipherType, String>();

		keys.put(CipherType.AES128_CBC, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherAES128CBC");
		keys.put(CipherType.AES128_CTR, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherAES128CTR");
		keys.put(CipherType.AES192_CBC, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherAES192CBC");
		keys.put(CipherType.AES192_CTR, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherAES192CTR");
		keys.put(CipherType.AES256_CBC, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherAES256CBC");
		keys.put(CipherType.AES256_CTR, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherAES256CTR");

		keys.put(CipherType.ARCFOUR, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherArcfour");

		keys.put(CipherType.BLOWFISH_CBC, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherBlowfishCBC");
		keys.put(CipherType.BLOWFISH_CTR, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherBlowfishCTR");

		keys.put(CipherType.TRIPLE_DES_CBC, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherTripleDESCBC");
		keys.put(CipherType.TRIPLE_DES_CTR, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherTripleDESCTR");

		keys.put(CipherType.NONE, "AdvancedSshSettingsDLG_EncryptionP_CHK_SshCipherNone");

		return keys;
	}

	private CipherTypeStrings()
	{
		// The bundle is loaded once, when the static strings field is initialised.
		super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
	}
}
