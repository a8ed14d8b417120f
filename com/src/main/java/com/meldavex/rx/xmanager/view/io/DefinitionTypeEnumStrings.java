/*
 * Maps every DefinitionType to a resource key in the XManager bundle, so the EnumStrings base can
 * give each type a localized label. The single shared instance, strings, is built eagerly when the
 * class loads.
 */
package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.xmanager.present.transfer.DefinitionType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class DefinitionTypeEnumStrings extends EnumStrings<DefinitionType> {
	public static final DefinitionTypeEnumStrings strings = new DefinitionTypeEnumStrings(); 

	/**
	 * Returns a new map on each call. It holds one key for each of the ten definition types,
	 * including session, client, XDMCP, launch group and SOCKS proxy.
	 */
	private synchronized static Map<DefinitionType, String> createKeys() {
		final Map<DefinitionType,String> keys = new HashMap<DefinitionType,String>();
		
		keys.put(DefinitionType.SessionDefinition, "ImportExportDLG_CHK_SessionDefinitionType"); //$NON-NLS-1$
		keys.put(DefinitionType.ClientDefinition, "ImportExportDLG_CHK_ClientDefinitionType"); //$NON-NLS-1$
		keys.put(DefinitionType.XDMCPConnectionDefinition, "ImportExportDLG_CHK_XDMCPDefinitionType"); //$NON-NLS-1$
		keys.put(DefinitionType.LaunchGroupDefinition, "ImportExportDLG_CHK_LaunchGroupDefinitionType"); //$NON-NLS-1$
		keys.put(DefinitionType.ColorScheme, "ImportExportDLG_CHK_ColorSchemeType"); //$NON-NLS-1$
		keys.put(DefinitionType.KeyboardMap, "ImportExportDLG_CHK_KeyboardMapType"); //$NON-NLS-1$
		keys.put(DefinitionType.FontCollection, "ImportExportDLG_CHK_FontCollectionType"); //$NON-NLS-1$
		keys.put(DefinitionType.SshHostKey, "ImportExportDLG_CHK_SshHostKeyType"); //$NON-NLS-1$
		keys.put(DefinitionType.SshUserKey, "ImportExportDLG_CHK_SshUserKeyType"); //$NON-NLS-1$
		keys.put(DefinitionType.SocksProxy, "ImportExportDLG_CHK_SocksProxyType"); //$NON-NLS-1$
		
		return keys;		
	}
	
	/**
	 * The constructor is private, so the static strings field is the only instance. Loading the
	 * bundle here means a missing bundle surfaces when the class initializes.
	 */
	private DefinitionTypeEnumStrings( ) {
		super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());  //$NON-NLS-1$
	}
}
