/*
 * Enumerates ten definition kinds; the shown code gives them no data or behaviour.
 */
package com.meldavex.rx.xmanager.present.transfer;

public enum DefinitionType
{
	SessionDefinition,
	ClientDefinition,
	XDMCPConnectionDefinition,
	LaunchGroupDefinition,
	ColorScheme,
	KeyboardMap,
	FontCollection,
	SshHostKey,
	SshUserKey,
	SocksProxy,
	;
}
