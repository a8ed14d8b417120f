/*
 * Maps readable constant names to the short keys under which message patterns are stored in the
 * resource bundle named by DT_SSH_RESOURCE_BUNDLE. Callers pass one of these keys to
 * ResourceUtils.getResourceString, which loads that bundle, finds the pattern for the key and
 * fills in any arguments.
 */
package com.meldavex.ssh.util;

/**
 * Interface fields are implicitly public, static and final, so any class can refer to them as
 * Pk_Resources.NAME, or use them unqualified by implementing the interface.
 */
public interface Pk_Resources
{
	/**
	 * This is the base name given to ResourceBundle.getBundle, so the bundle's properties files or
	 * class must sit at this dotted path on the classpath.
	 */
	static final String DT_SSH_RESOURCE_BUNDLE = "com.meldavex.ssh.util.Resources";

	/**
	 * Each value below is a lookup key, not the message text. If the bundle lacks a key,
	 * ResourceUtils logs the miss and returns the key itself, so the user sees the bare code, for
	 * example "aa".
	 */
	static final String TXT_MSG_channel_disconnectchannel = "aa";
	static final String TXT_MSG_channel_requestname = "ab";
	static final String TXT_MSG_channel_requestfailed = "ac";
	static final String TXT_MSG_common_keyexchangefailed = "ad";
	static final String TXT_MSG_common_unexpectedmessage = "ae";
	static final String TXT_MSG_common_unknownmessagetype = "af";
	static final String TXT_MSG_common_closedbyinterrupt = "ag";
	static final String TXT_MSG_compression_unknowncompression = "ah";
	static final String TXT_MSG_execchannel_extendedadapter = "ai";
	static final String TXT_MSG_execchannel_inputadapter = "aj";
	static final String TXT_MSG_execchannel_outputadapter = "ak";
	static final String TXT_MSG_hostkeyverifier_hostidchanged = "al";
	static final String TXT_MSG_hostkeyverifier_hostkeyprompt = "am";
	static final String TXT_MSG_keyexchange_negotiationfailed = "an";
	static final String TXT_MSG_keyexchange_negotiationfailedfor = "ao";
	static final String TXT_MSG_keyexchange_unknownalgorithm = "ap";
	static final String TXT_MSG_keyexchange_verificationfailed = "aq";
	static final String TXT_MSG_messagereader_invalidlength = "ar";
	static final String TXT_MSG_messagereader_invalidpadlength = "as";
	static final String TXT_MSG_messagereader_macerror = "at";
	static final String TXT_MSG_messagereader_unexpectedeof = "au";
	/**
	 * Values need not follow the order of this listing, as this one shows. A new constant must
	 * take a value not already used here, or two messages would share one bundle entry.
	 */
	static final String TXT_MSG_security_unknownkeyalgorithm = "br";
	
	static final String TXT_MSG_security_ciphernotallowedFIPS = "av";
	static final String TXT_MSG_security_hmacnotallowedFIPS = "ax";
	
	static final String TXT_MSG_security_unknowncipheralgorithm = "ay";
	static final String TXT_MSG_security_unknownmacalgorithm = "a0";
	
	static final String TXT_MSG_session_disconnectsession = "a5";
	static final String TXT_MSG_hostkey_unknownalgorithm = "a6";
	static final String TXT_MSG_session_hostkeynotverifiable = "a7";
	static final String TXT_MSG_session_hostkeyinvalid = "a8";
	static final String TXT_MSG_session_hostcertnotverifiable = "a9";
	static final String TXT_MSG_session_hostcertinvalid = "ba";
	static final String TXT_MSG_session_invalidversion = "bb";
	static final String TXT_MSG_session_unknownchannel = "bc";
	static final String TXT_MSG_session_unsupportedprotocol = "bd";
	static final String TXT_MSG_session_userauthfailed = "be";
	static final String TXT_MSG_userauth_unknownmethod = "bf";
	static final String TXT_MSG_sessionchannel_connectchannel = "bg";
	static final String TXT_MSG_sessionchannel_x11forwarding = "bh";
	static final String TXT_MSG_shellchannel_inputadapter = "bm";
	static final String TXT_MSG_shellchannel_outputadapter = "bn";
	static final String TXT_MSG_userauth_cancelled = "bo";
	static final String TXT_MSG_x11channel_channelconnected = "bp";
	static final String TXT_MSG_security_errorloadingkeystore = "bq";
	
	static final String TXT_MSG_security_invalidkeystoretype = "bs";
	static final String TXT_MSG_security_errorreadingkeystore = "bt";
	
	static final String TXT_MSG_security_unknowndigestalgorithm = "bv";
	
	static final String TXT_MSG_importhost_names_dont_match = "bx";
	static final String TXT_MSG_importhost_no_matching_host = "by";
	static final String TXT_MSG_security_errorwritingkeystore = "bz";
	static final String TXT_MSG_security_unknownprovider = "b0";
	
	static final String TXT_MSG_knownhosts_errorloadinghosts = "b1";
	static final String TXT_MSG_knownhosts_errordumpinghosts = "b2";
	
	static final String TXT_MSG_userkey_errorexportingprivate = "b4";
	static final String TXT_MSG_userkey_errorreadingkeypair = "b5";
	static final String TXT_MSG_userkey_errorimportingkeypair = "b6";
	static final String TXT_MSG_userkey_errorfindingkeypair = "b7";
	
	static final String TXT_MSG_x11channel_invalidauth = "c9";
	
	/**
	 * These keys resolve like the rest. Whether their patterns take {0}-style arguments depends on
	 * the bundle text, and a formatting failure returns the unformatted pattern.
	 */
	static final String TXT_MSG_testcert_unknownsigneralgorithm = "da";
	static final String TXT_MSG_testcert_unknownkeyalgorithm = "db";
	static final String TXT_MSG_testcert_errorencodingcontents = "dc";
	static final String TXT_MSG_testcert_unabletogenerateX509 = "df";
	static final String TXT_MSG_testcert_unabletoverifyX509 = "dg";
}
