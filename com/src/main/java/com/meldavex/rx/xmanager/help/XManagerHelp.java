/*
 * Holds the string keys for XManager's help topics and one shared instance of the help bundle,
 * which wraps a ResourceBundle. The constants hold key strings only; the help text for each key
 * lives in the bundle, not in this class. A nested holder class builds the shared instance, so the
 * bundle is loaded on the first getInstance call, not when a constant is read. The protected
 * constructor passes its bundle to HelpBundle, and getInstance never creates a second shared
 * instance.
 */
package com.meldavex.rx.xmanager.help;

import com.meldavex.rx.help.HelpBundle;

import java.util.ResourceBundle;

/**
 * Help bundle for XManager. Holds the help IDs used in XManager; the matching
 * help text is looked up in the resource bundle.
 *
 */
public class XManagerHelp extends HelpBundle {
    /**
     * Each constant's value, not its name, is the key looked up in the resource bundle, so the
     * bundle needs an entry with exactly this string. Renaming a constant changes nothing at
     * lookup time, but changing a value leaves the old entry unreached. Keep values unique: two
     * constants with the same string resolve to the same entry and show the same text. These are
     * compile-time constants, so the compiler copies the strings into every class that uses them.
     * After a value changes, those classes must be recompiled or they keep looking up the old key.
     * The block down to ADDITIONAL_EXTENSIONS_REQUIRED_DIALOG_HELP uses the XManagerPage. prefix
     * and names pages and dialogs; every key after it uses the XManager. prefix.
     */
    public static final String HELP_TOPICS_PAGE                 = "XManagerPage.HelpTopics";
    /**
     * The value says SupportWebSite while the name says WEB_PAGE; only the value is looked up, so
     * the bundle entry must be written as XManagerPage.SupportWebSite.
     */
    public static final String SUPPORT_WEB_PAGE                 = "XManagerPage.SupportWebSite";
    /**
     * The value uses ContactSupport, not the name's CONTACTING wording, so the bundle entry
     * follows the value's spelling.
     */
    public static final String CONTACTING_SUPPORT_PAGE          = "XManagerPage.ContactSupport";
    /**
     * The SLA segment is all capitals. Bundle keys are compared as exact strings, so an entry
     * spelled with any other case would not match.
     */
    public static final String SLA_PAGE                         = "XManagerPage.SLA";
    /**
     * The name ends in HELP, but no value in this page block ends with that word; the key is just
     * the prefix plus ClientDefinition.
     */
    public static final String CLIENT_DEFINITION_HELP           = "XManagerPage.ClientDefinition";
    /**
     * The session page keys from General to Status are ten siblings that differ only in their last
     * word. Each session tab therefore needs its own bundle entry.
     */
    public static final String SESSION_GENERAL_HELP             = "XManagerPage.SessionGeneral";
    public static final String SESSION_DISPLAY_HELP             = "XManagerPage.SessionDisplay";
    public static final String SESSION_FONTS_HELP               = "XManagerPage.SessionFonts";
    /**
     * This page key uses the word Security. The field keys for the same tab further down use
     * NetworkSecurity, so the two groups are written as separate bundle entries.
     */
    public static final String SESSION_SECURITY_HELP            = "XManagerPage.SessionSecurity";
    public static final String SESSION_MOUSE_HELP               = "XManagerPage.SessionMouse";
    public static final String SESSION_EXTENSIONS_HELP          = "XManagerPage.SessionExtensions";
    public static final String SESSION_KEYBOARD_HELP            = "XManagerPage.SessionKeyboard";
    public static final String SESSION_ADVANCED_HELP            = "XManagerPage.SessionAdvanced";
    public static final String SESSION_LOGGING_HELP             = "XManagerPage.SessionLogging";
    /**
     * Status is the last of the session page keys. The per-field status keys below sit under
     * XManager.Session.Status instead.
     */
    public static final String SESSION_STATUS_HELP              = "XManagerPage.SessionStatus";
    /**
     * XDMCP is written in capitals here. XDMCP_CHOOSER_DIALOG_HELP writes Xdmcp, so each entry
     * must copy its own key's case exactly.
     */
    public static final String XDMCP_DEFINITION_HELP            = "XManagerPage.XDMCPDefinition";
    /**
     * LaunchGroupDefinition carries the Definition word. The offered session key on the next line
     * does not.
     */
    public static final String LAUNCH_GROUP_DEFINITION_HELP     = "XManagerPage.LaunchGroupDefinition";
    /**
     * The value is OfferedSession, with no Definition or Dialog suffix.
     */
    public static final String OFFERED_SESSION_HELP             = "XManagerPage.OfferedSession";
    /**
     * This dialog key ends in Dialog, while the definition pages above it do not.
     */
    public static final String COLOR_SCHEME_DIALOG_HELP         = "XManagerPage.ColorSchemeDialog";
    /**
     * The value is plural, KeyboardMapsDialog. The field keys for the keyboard map dialog further
     * down use the singular KeyboardMap segment.
     */
    public static final String KEYBOARD_MAPS_DIALOG_HELP        = "XManagerPage.KeyboardMapsDialog";
    /**
     * The Kbd keys add a third segment, so each value has two dots, as in XManagerPage.Kbd.MapKey.
     * The bundle entry must include the Kbd part.
     */
    public static final String KBD_MAP_KEY_HELP                 = "XManagerPage.Kbd.MapKey";
    /**
     * AddKeyDialog is the only Kbd key that ends in Dialog.
     */
    public static final String KBD_ADD_KEY_HELP                 = "XManagerPage.Kbd.AddKeyDialog";
    /**
     * The value reads ChangedMappedKeysym, which differs from the name's CHANGE_MAPPED wording.
     * Lookup uses the value, so the entry must keep that spelling.
     */
    public static final String KBD_CHANGE_MAPPED_KEYSYM_HELP    = "XManagerPage.Kbd.ChangedMappedKeysym";
    /**
     * Characters is a page key. The add and remove field keys for the same subject sit under
     * XManager.KeyboardMap.Characters.
     */
    public static final String KBD_CHARACTERS_HELP              = "XManagerPage.Kbd.Characters";
    /**
     * KeyboardShortcuts is the page key. The shortcut field keys below use the shorter Shortcut
     * segment.
     */
    public static final String KBD_KEYBOARD_SHORTCUTS_HELP      = "XManagerPage.Kbd.KeyboardShortcuts";
    public static final String KBD_SPECIFY_SHORTCUT_KEY_HELP    = "XManagerPage.Kbd.SpecifyShortcutKey";
    /**
     * The name says CHOOSE, but the value says SelectXKeysym; the value is what the bundle must
     * contain.
     */
    public static final String KBD_CHOOSE_X_KEYSYM_HELP         = "XManagerPage.Kbd.SelectXKeysym";
    /**
     * ReservedKeycodes is the page key. KEYBOARD_MAP_RESERVED_KEYCODES_TABLE uses the same words
     * under a different prefix and is a separate entry.
     */
    public static final String KBD_RESERVED_KEYCODES_HELP       = "XManagerPage.Kbd.ReservedKeycodes";
    public static final String KBD_FIND_KEY_HELP                = "XManagerPage.Kbd.FindKey";
    public static final String KBD_TROUBLESHOOT_KEYMAPS_HELP    = "XManagerPage.Kbd.TroubleshootKeymaps";
    /**
     * The keymap and keyboard test page keys differ in a single word. The XManager.KeyboardMap
     * test keys further down mirror the pair under the other prefix.
     */
    public static final String KBD_TEST_KEYMAP_BEHAVIOR_HELP    = "XManagerPage.Kbd.TestKeymapBehavior";
    public static final String KBD_TEST_KEYBOARD_BEHAVIOR_HELP  = "XManagerPage.Kbd.TestKeyboardBehavior";
    /**
     * This page key is separate from the CompiledKeymap column keys further down, which share the
     * words but use the XManager.KeyboardMap prefix.
     */
    public static final String KBD_COMPILED_KEYMAP_HELP         = "XManagerPage.Kbd.CompiledKeymap";
    public static final String FONT_COLLECTION_DIALOG_HELP      = "XManagerPage.FontCollectionDialog";
    /**
     * The name shortens the first word to ADV, and the value shortens it to Adv, so the key is
     * AdvFontPathSettingsDialog.
     */
    public static final String ADV_FONT_PATH_SETTINGS_DIALOG_HELP  = "XManagerPage.AdvFontPathSettingsDialog";
    /**
     * TrustedHostsDialog has no field keys with a matching segment in this class.
     */
    public static final String TRUSTED_HOSTS_DIALOG_HELP        = "XManagerPage.TrustedHostsDialog";
    /**
     * The value is ImportHostKeyDialog. The host key import fields below use the separate
     * HostKeyImport segment.
     */
    public static final String IMPORT_HOST_KEY_DIALOG_HELP         = "XManagerPage.ImportHostKeyDialog";
    /**
     * The value writes Ssh in mixed case, while the client field keys write SSH in capitals. Each
     * entry must copy its own key's case.
     */
    public static final String VERIFY_SSH_HOST_KEY_DIALOG_HELP     = "XManagerPage.VerifySshHostKeyDialog";
    public static final String IMPORT_COLORS_DIALOG_HELP        = "XManagerPage.ImportColorsDialog";
    public static final String PREFERENCES_DIALOG_HELP          = "XManagerPage.PreferencesDialog";
    public static final String TRACE_DIALOG_HELP                = "XManagerPage.TraceDialog";
    /**
     * The Render and Glx dialog keys are apart from the extension field keys, which sit under
     * XManager.Server.Extensions.
     */
    public static final String RENDER_EXTENSION_DIALOG_HELP     = "XManagerPage.RenderExtensionDialog";
    public static final String GLX_EXTENSION_DIALOG_HELP        = "XManagerPage.GlxExtensionDialog";
    /**
     * One connection dialog key exists for each connection kind, from Telnet through LocalExec.
     * Each kind needs its own bundle entry, even when the texts are alike.
     */
    public static final String TELNET_CONNECTION_DIALOG_HELP    = "XManagerPage.TelnetConnectionDialog";
    public static final String RLOGIN_CONNECTION_DIALOG_HELP    = "XManagerPage.RloginConnectionDialog";
    public static final String REXEC_CONNECTION_DIALOG_HELP     = "XManagerPage.RexecConnectionDialog";
    public static final String RSH_CONNECTION_DIALOG_HELP       = "XManagerPage.RshConnectionDialog";
    public static final String SSH_CONNECTION_DIALOG_HELP       = "XManagerPage.SshConnectionDialog";
    /**
     * LocalExecConnectionDialog is the only connection key whose kind is two words.
     */
    public static final String LOCAL_EXEC_CONNECTION_DIALOG_HELP  = "XManagerPage.LocalExecConnectionDialog";
    public static final String START_CLIENT_DIALOG_HELP         = "XManagerPage.StartClientDialog";
    /**
     * The dialog page is DomainLogonDialog. Its field keys are the DomainLogon group further down.
     */
    public static final String DOMAIN_LOGON_DIALOG_HELP         = "XManagerPage.DomainLogonDialog";
    public static final String XDMCP_CHOOSER_DIALOG_HELP        = "XManagerPage.XdmcpChooserDialog";
    /**
     * The dialog keys say UserKeys in the plural, while the field keys below use the singular
     * UserKey and related segments.
     */
    public static final String USER_KEYS_DIALOG_HELP            = "XManagerPage.UserKeysDialog";
    /**
     * Generate and import dialogs have separate page keys. Their fields sit under UserKeyGenerate
     * and UserKeyImport.
     */
    public static final String USER_KEYS_GENERATE_DIALOG_HELP   = "XManagerPage.UserKeysGenerateDialog";
    public static final String USER_KEYS_IMPORT_DIALOG_HELP     = "XManagerPage.UserKeysImportDialog";
    /**
     * The export and import definition dialogs each have a page key. Their fields share one
     * DefinitionTransfer segment and are told apart by an Import or Export suffix.
     */
    public static final String EXPORT_DEFINITIONS_DIALOG_HELP   = "XManagerPage.ExportDefinitionsDialog";
    public static final String IMPORT_DEFINITIONS_DIALOG_HELP   = "XManagerPage.ImportDefinitionsDialog";
    /**
     * The conflicts page key is plural, ImportConflictsDialog. Its field keys use the singular
     * ImportConflict segment.
     */
    public static final String IMPORT_CONFLICTS_DIALOG_HELP     = "XManagerPage.ImportConflictsDialog";
    public static final String MIGRATE_SETTINGS_DIALOG_HELP     = "XManagerPage.MigrateSettingsDialog";
    /**
     * The page key is TrashcanDialog, while its single field key uses DefinitionTrashcan.
     */
    public static final String TRASHCAN_DIALOG_HELP             = "XManagerPage.TrashcanDialog";
    /**
     * PickUserKeyDialog matches the PickUserKey segment used by the field keys further down.
     */
    public static final String PICK_USER_KEY_DIALOG_HELP        = "XManagerPage.PickUserKeyDialog";
    /**
     * The save and discard keys share the RWeb word, which stands as written in both values.
     */
    public static final String RWEB_SAVE_SETTINGS_DIALOG_HELP   = "XManagerPage.RWebSaveSettingsDialog";
    public static final String RWEB_DISCARD_SETTINGS_DIALOG_HELP    = "XManagerPage.RWebDiscardSettingsDialog";
    /**
     * The session close and manager exit confirmations each have a page key here and a
     * RememberChoice field key further down.
     */
    public static final String CONFIRM_SESSION_CLOSE_DIALOG_HELP    = "XManagerPage.ConfirmSessionCloseDialog";
    public static final String CONFIRM_MANAGER_EXIT_DIALOG_HELP = "XManagerPage.ConfirmManagerExitDialog";
    /**
     * The name has no DIALOG word, but the value ends in VerifyPkiPublicKeyDialog.
     */
    public static final String VERIFY_PKI_PUBLIC_KEY_HELP       = "XManagerPage.VerifyPkiPublicKeyDialog";
    public static final String SELECT_SESSION_DIALOG_HELP       = "XManagerPage.SelectSessionDialog";
    /**
     * The value is plural, SocksProxiesDialog, and mixed case. The table keys below write
     * SOCKSProxies in capitals.
     */
    public static final String SOCKS_PROXY_DIALOG_HELP          = "XManagerPage.SocksProxiesDialog";
    /**
     * The name ends in HELP with no DIALOG, but the value is BuildFontsDirDialog.
     */
    public static final String BUILD_FONTS_DIR_HELP             = "XManagerPage.BuildFontsDirDialog";
    /**
     * This is the longest page key, and the XManagerPage. prefix block ends with it.
     */
    public static final String ADDITIONAL_EXTENSIONS_REQUIRED_DIALOG_HELP = "XManagerPage.AdditionalExtensionsRequiredDialog";

    /**
     * These three keys have no page or dialog segment, unlike the groups that follow.
     */
    public static final String UNIVERSAL_OLD_PASSWORD                     = "XManager.Universal.OldPassword";
    /**
     * Old, new and retype password are three distinct entries, so each password field can show its
     * own text.
     */
    public static final String UNIVERSAL_NEW_PASSWORD                     = "XManager.Universal.NewPassword";
    public static final String UNIVERSAL_RETYPE_PASSWORD                  = "XManager.Universal.RetypePassword";

    /**
     * Each navigation key is XManager.Navigation plus one word. The bundle needs one entry per
     * navigation item.
     */
    public static final String NAVIGATION_MY_DEFINITIONS                  = "XManager.Navigation.MyDefinitions";
    public static final String NAVIGATION_DOMAIN_DEFINITIONS              = "XManager.Navigation.DomainDefinitions";
    public static final String NAVIGATION_OFFERED_SESSIONS                = "XManager.Navigation.OfferedSessions";
    public static final String NAVIGATION_JOINED_SESSIONS                 = "XManager.Navigation.JoinedSessions";
    public static final String NAVIGATION_X_CLIENTS                       = "XManager.Navigation.XClients";
    /**
     * XDMCPConnections keeps XDMCP in capitals, like the page key XDMCPDefinition.
     */
    public static final String NAVIGATION_XDMCP_CONNECTIONS               = "XManager.Navigation.XDMCPConnections";
    public static final String NAVIGATION_LAUNCH_GROUPS                   = "XManager.Navigation.LaunchGroups";
    public static final String NAVIGATION_SESSION_DEFINITIONS             = "XManager.Navigation.SessionDefinitions";

    //client definition display types
    public static final String CLIENT_NAME                                = "XManager.Client.Name";
    /**
     * Host and HostType are two entries. The second is not a suffix of the first at lookup time;
     * both strings must exist in full.
     */
    public static final String CLIENT_HOST                                = "XManager.Client.Host";
    public static final String CLIENT_HOST_TYPE                           = "XManager.Client.HostType";
    public static final String CLIENT_CONNECTION_TYPE                     = "XManager.Client.ConnectionType";
    public static final String CLIENT_USER                                = "XManager.Client.User";
    /**
     * The client password key is apart from the remote session password and the domain logon
     * password keys, which use other segments.
     */
    public static final String CLIENT_PASSWORD                            = "XManager.Client.Password";
    public static final String CLIENT_APPLICATION_TYPE                    = "XManager.Client.ApplicationType";
    /**
     * Four AutoStart keys exist here, under Client, Session.General, LaunchGroup and XDMCP. Their
     * last word matches, but they are separate bundle entries.
     */
    public static final String CLIENT_AUTO_START                          = "XManager.Client.AutoStart";
    /**
     * Client and XDMCP each have their own DefaultSession key under different segments.
     */
    public static final String CLIENT_DEFAULT_SESSION                     = "XManager.Client.DefaultSession";
    public static final String CLIENT_START_ON_NEW_INSTANCE               = "XManager.Client.StartOnNewInstance";
    /**
     * Command is one entry, while ApplicationCommands and LoginCommands below are plural and
     * separate.
     */
    public static final String CLIENT_COMMAND                             = "XManager.Client.Command";
    public static final String CLIENT_APPLICATION_COMMANDS                = "XManager.Client.ApplicationCommands";
    /**
     * The login prompt, prompt and prompt response keys form a set of separate entries, and each
     * one needs its own text.
     */
    public static final String CLIENT_LOGIN_PROMPT_EXPRESSION             = "XManager.Client.LoginPromptExpression";
    public static final String CLIENT_PROMPT_EXPRESSION                   = "XManager.Client.PromptExpression";
    public static final String CLIENT_PROMPT_RESPONSE                     = "XManager.Client.PromptResponse";
    /**
     * PromptOptional is its own entry, apart from the PromptExpression and PromptResponse keys
     * above it.
     */
    public static final String CLIENT_PROMPT_OPTIONAL                     = "XManager.Client.PromptOptional";
    public static final String CLIENT_OVERRIDE_LOGIN_SEQUENCE             = "XManager.Client.OverrideLoginSequence";
    public static final String CLIENT_LOGIN_COMMANDS                      = "XManager.Client.LoginCommands";
    public static final String CLIENT_COMMAND_PROMPT                      = "XManager.Client.CommandPrompt";
    /**
     * PromptTimeout is a separate entry from the session-level timeouts, which use other segments.
     */
    public static final String CLIENT_PROMPT_TIMEOUT                      = "XManager.Client.PromptTimeout";
    /**
     * The flag key and the command key share AlternateXauthCommand. The flag adds a Use prefix,
     * and both write Xauth with a lowercase a.
     */
    public static final String CLIENT_USE_ALTERNATE_XAUTH_COMMAND         = "XManager.Client.UseAlternateXauthCommand";
    public static final String CLIENT_ALTERNATE_XAUTH_COMMAND             = "XManager.Client.AlternateXauthCommand";
    /**
     * NeverCloseConnection is the last key directly under XManager.Client. The keys after it add a
     * Telnet or SSH segment.
     */
    public static final String CLIENT_NEVER_CLOSE_CONNECTION              = "XManager.Client.NeverCloseConnection";
    
    // Telnet specific
    public static final String CLIENT_TELNET_PORT                         = "XManager.Client.Telnet.Port";

    // SSH specific
    public static final String CLIENT_SSH_PORT                            = "XManager.Client.SSH.Port";
    /**
     * The SSH keys add an SSH segment in capitals. The Telnet port key above writes Telnet in
     * mixed case.
     */
    public static final String CLIENT_SSH_TUNNEL_X11                      = "XManager.Client.SSH.TunnelX11";
    /**
     * The SSH compression key is separate from the session and column compression keys, which sit
     * under other segments.
     */
    public static final String CLIENT_SSH_COMPRESSION                     = "XManager.Client.SSH.Compression";
    /**
     * Host and user auth methods are two entries that differ in their first word.
     */
    public static final String CLIENT_SSH_HOST_AUTH_METHODS               = "XManager.Client.SSH.HostAuthMethods";
    public static final String CLIENT_SSH_USER_AUTH_METHODS               = "XManager.Client.SSH.UserAuthMethods";
    /**
     * Ciphers, Macs and KeyExchangeMethods each have one key. Macs is in mixed case in the value.
     */
    public static final String CLIENT_SSH_CIPHERS                         = "XManager.Client.SSH.Ciphers";
    public static final String CLIENT_SSH_MACS                            = "XManager.Client.SSH.Macs";
    public static final String CLIENT_SSH_KEY_EXCHANGE_METHODS            = "XManager.Client.SSH.KeyExchangeMethods";
    public static final String CLIENT_SSH_QUIET_MODE                      = "XManager.Client.SSH.QuietMode";
    /**
     * The proxy flag, host, port and ciphers are four separate entries under the SSH segment.
     */
    public static final String CLIENT_SSH_USE_PROXY                       = "XManager.Client.SSH.UseProxy";
    public static final String CLIENT_SSH_PROXY_HOST                      = "XManager.Client.SSH.ProxyHost";
    public static final String CLIENT_SSH_PROXY_PORT                      = "XManager.Client.SSH.ProxyPort";
    public static final String CLIENT_SSH_PROXY_CIPHERS                   = "XManager.Client.SSH.ProxyCiphers";
    public static final String CLIENT_SSH_ALWAYS_PROMPT                   = "XManager.Client.SSH.AlwaysPrompt";
    /**
     * X509 appears as written inside UseCertForX509Auth, with no separator.
     */
    public static final String CLIENT_SSH_USE_CERT_FOR_X509_AUTH          = "XManager.Client.SSH.UseCertForX509Auth";
    /**
     * EditHostKeys and EditUserKeys are separate entries from the host key and user key dialog
     * keys.
     */
    public static final String CLIENT_SSH_EDIT_HOST_KEYS                  = "XManager.Client.SSH.EditHostKeys";
    public static final String CLIENT_SSH_EDIT_USER_KEYS                  = "XManager.Client.SSH.EditUserKeys";
    /**
     * The name and value use the singular SocksProxy, while the edit key on the next line is
     * plural, EditSocksProxies.
     */
    public static final String CLIENT_SSH_SOCKS_PROXY                     = "XManager.Client.SSH.SocksProxy";
    public static final String CLIENT_SSH_EDIT_SOCKS_PROXIES              = "XManager.Client.SSH.EditSocksProxies";

    //session definition display types
    public static final String SESSION_GENERAL_SESSION_NAME               = "XManager.Session.General.SessionName";
    /**
     * The value ends in SessionID with ID in capitals, so the bundle entry must copy that case.
     */
    public static final String SESSION_GENERAL_SESSION_ID                 = "XManager.Session.General.SessionID";

    /**
     * UseXServer and OnSessionStart are both under Session.General, like most session general
     * keys.
     */
    public static final String SESSION_GENERAL_USE_X_SERVER               = "XManager.Session.General.UseXServer";
    public static final String SESSION_GENERAL_ON_SESSION_START           = "XManager.Session.General.OnSessionStart";

    /**
     * The session AutoStart key is separate from the client, launch group and XDMCP ones.
     */
    public static final String SESSION_GENERAL_AUTO_START                 = "XManager.Session.General.AutoStart";
    public static final String SESSION_GENERAL_DISABLE_SHARING            = "XManager.Session.General.DisableSharing";

    /**
     * The limit switch and the limit value are two entries, so each control can carry its own
     * text.
     */
    public static final String SESSION_GENERAL_INSTANCE_LIMIT_ENABLED     = "XManager.Session.General.InstanceLimitEnabled";
    public static final String SESSION_GENERAL_INSTANCE_LIMIT             = "XManager.Session.General.InstanceLimit";

    /**
     * The session ClientList key is separate from LAUNCH_GROUP_CLIENT_LIST, which uses the
     * LaunchGroup segment.
     */
    public static final String SESSION_GENERAL_CLIENT_LIST                = "XManager.Session.General.ClientList";

    /**
     * The service choices from NoServices through StandaloneHighLatencyPerformanceService are each
     * a separate key under Session.General.
     */
    public static final String SESSION_GENERAL_NO_SERVICES                = "XManager.Session.General.NoServices";
    public static final String SESSION_GENERAL_SUSPEND_RESUME_SERVICE     = "XManager.Session.General.SuspendResumeService";
    /**
     * The name and value are split over two lines only for width; the key is the string on the
     * next line.
     */
    public static final String SESSION_GENERAL_HIGH_LATENCY_PERFORMANCE_SERVICE
                                                                          = "XManager.Session.General.HighLatencyPerformanceService";
    public static final String SESSION_GENERAL_FAULT_TOLERANCE_SERVICE    = "XManager.Session.General.FaultToleranceService";
    /**
     * The Standalone variants prefix their service word with Standalone, so each is its own entry.
     */
    public static final String SESSION_GENERAL_STANDALONE_NO_SERVICES     = "XManager.Session.General.StandaloneNoServices";
    /**
     * As with the high latency key above, the name and value share a statement split over two
     * lines.
     */
    public static final String SESSION_GENERAL_STANDALONE_HIGH_LATENCY_PERFORMANCE_SERVICE
                                                                          = "XManager.Session.General.StandaloneHighLatencyPerformanceService";
    /**
     * The remote session host, user and password are three entries. RemoteSessionPassword is apart
     * from the client password key.
     */
    public static final String SESSION_GENERAL_REMOTE_SESSION_HOST        = "XManager.Session.General.RemoteSessionHost";
    public static final String SESSION_GENERAL_REMOTE_SESSION_USER        = "XManager.Session.General.RemoteSessionUser";
    public static final String SESSION_GENERAL_REMOTE_SESSION_PASSWORD    = "XManager.Session.General.RemoteSessionPassword";
    /**
     * Compression and image quality are two entries. The quality key is CompressionImageQuality,
     * not a child segment of the first.
     */
    public static final String SESSION_GENERAL_COMPRESSION_FOR_SERVERS    = "XManager.Session.General.CompressionForServers";
    public static final String SESSION_GENERAL_COMPRESSION_IMAGE_QUALITY  = "XManager.Session.General.CompressionImageQuality";
    /**
     * CipherForServers is a session general key, apart from the SSH Ciphers key under
     * XManager.Client.SSH.
     */
    public static final String SESSION_GENERAL_CIPHER_FOR_SERVERS         = "XManager.Session.General.CipherForServers";
    public static final String SESSION_GENERAL_IMAGE_BYTE_ORDER           = "XManager.Session.General.ImageByteOrder";
    /**
     * SuspendTimeout is the last plain session general key. The XDMCP session keys further down
     * also sit under Session.General.
     */
    public static final String SESSION_GENERAL_SUSPEND_TIMEOUT            = "XManager.Session.General.SuspendTimeout";

    /**
     * The constant names say SESSION_SECURITY, but the keys use the NetworkSecurity segment.
     * Bundle entries for this group must be written under XManager.Session.NetworkSecurity.
     */
    public static final String SESSION_SECURITY_REMOTE_CONNECTIONS_ALLOWED
            = "XManager.Session.NetworkSecurity.RemoteConnectionsAllowed";
    /**
     * The value writes KeepAlives with a capital A, while the name writes KEEPALIVES as one word.
     */
    public static final String SESSION_SECURITY_SEND_KEEPALIVES
            = "XManager.Session.NetworkSecurity.SendKeepAlives";
    /**
     * The name writes HOSTBASED as one word, and the value is HostBasedSecurity with two capitals.
     */
    public static final String SESSION_SECURITY_HOSTBASED_SECURITY
            = "XManager.Session.NetworkSecurity.HostBasedSecurity";
    public static final String SESSION_SECURITY_AUTHORIZED_HOSTS
            = "XManager.Session.NetworkSecurity.AuthorizedHosts";
    /**
     * UserBasedSecurity follows the same spelling as HostBasedSecurity.
     */
    public static final String SESSION_SECURITY_USERBASED_SECURITY
            = "XManager.Session.NetworkSecurity.UserBasedSecurity";
    /**
     * UserAuthTimeout is separate from the SSH user auth methods key.
     */
    public static final String SESSION_SECURITY_USER_AUTH_TIMEOUT
            = "XManager.Session.NetworkSecurity.UserAuthTimeout";


    /**
     * The Xim group writes Xim in mixed case in each value.
     */
    public static final String SESSION_XIM_LAUNCH_XIM                     = "XManager.Session.Xim.LaunchXim"; 
    public static final String SESSION_XIM_OVERRIDE_XIM_CHOICE            = "XManager.Session.Xim.OverrideXimChoice"; 
    public static final String SESSION_XIM_REMOVE_SPOT_LOCATION           = "XManager.Session.Xim.RemoveSpotLocation"; 

    /**
     * Each logging key is XManager.Session.Logging plus the subject. The bundle needs one entry
     * per checkbox.
     */
    public static final String SESSION_LOGGING_SESSION_ACTIVITY           = "XManager.Session.Logging.SessionActivity";
    public static final String SESSION_LOGGING_FONT_ACTIVITY              = "XManager.Session.Logging.FontActivity"; 
    public static final String SESSION_LOGGING_NETWORK_ACTIVITY           = "XManager.Session.Logging.NetworkActivity"; 
    public static final String SESSION_LOGGING_KEYBOARD_ACTIVITY          = "XManager.Session.Logging.KeyboardActivity"; 
    /**
     * XProtocolErrors keeps X in capitals, joined to Protocol with no separator.
     */
    public static final String SESSION_LOGGING_X_PROTOCOL_ERRORS          = "XManager.Session.Logging.XProtocolErrors"; 
    public static final String SESSION_LOGGING_XIM_ACTIVITY               = "XManager.Session.Logging.XimActivity";
    /**
     * The value writes SSHDebugOutput with SSH in capitals.
     */
    public static final String SESSION_LOGGING_SSH_DEBUG_OUTPUT           = "XManager.Session.Logging.SSHDebugOutput";

    /**
     * RequireDisplayNumber and DisplayNumber are separate entries for the switch and the number.
     */
    public static final String SESSION_ADVANCED_REQUIRE_DISPLAY_NUMBER    = "XManager.Session.Advanced.RequireDisplayNumber";
    public static final String SESSION_ADVANCED_DISPLAY_NUMBER            = "XManager.Session.Advanced.DisplayNumber";
    /**
     * OnLastClient and LastClientActionDelay are separate entries. The XDMCP session group has its
     * own XdmcpOnLastClient key.
     */
    public static final String SESSION_ADVANCED_ON_LAST_CLIENT            = "XManager.Session.Advanced.OnLastClient";
    public static final String SESSION_ADVANCED_LAST_CLIENT_ACTION_DELAY  = "XManager.Session.Advanced.LastClientActionDelay";
    public static final String SESSION_ADVANCED_PREFERRED_ENCODING        = "XManager.Session.Advanced.PreferredEncoding";
    /**
     * The name says UTF8, but the value is DisableCTextUTFEncoding. The entry must use the value's
     * spelling.
     */
    public static final String SESSION_ADVANCED_DISABLE_UTF8_ENCODING     = "XManager.Session.Advanced.DisableCTextUTFEncoding";
    public static final String SESSION_ADVANCED_TRACE_SESSION             = "XManager.Session.Advanced.TraceSession";
    /**
     * ConfigureForReplay is a separate entry from TraceSession above it.
     */
    public static final String SESSION_ADVANCED_CONFIGURE_FOR_REPLAY      = "XManager.Session.Advanced.ConfigureForReplay";

    /**
     * The status keys sit under Session.Status, apart from the Status page key in the XManagerPage
     * block.
     */
    public static final String SESSION_STATUS_OWNER                       = "XManager.Session.Status.Owner";
    public static final String SESSION_STATUS_STATE                       = "XManager.Session.Status.State";
    public static final String SESSION_STATUS_TIME_IN_STATE               = "XManager.Session.Status.TimeInState";
    public static final String SESSION_STATUS_UPTIME                      = "XManager.Session.Status.Uptime";
    public static final String SESSION_STATUS_SESSION_LOCATION            = "XManager.Session.Status.SessionLocation";
    /**
     * AllowedViewers is separate from AllowFocusGrab, which comes after a blank line in the same
     * Status group.
     */
    public static final String SESSION_STATUS_ALLOWED_VIEWERS             = "XManager.Session.Status.AllowedViewers";

    public static final String SESSION_STATUS_ALLOW_FOCUS_GRAB            = "XManager.Session.Status.AllowFocusGrab";
    /**
     * The status and joining URL keys share ConnectionUrl, with Url in mixed case.
     */
    public static final String SESSION_STATUS_CONNECTION_URL              = "XManager.Session.Status.ConnectionUrl";
    public static final String SESSION_STATUS_CLIENT_CONNECTORS           = "XManager.Session.Status.ClientConnectors";
    public static final String SESSION_STATUS_JOINED_SERVERS              = "XManager.Session.Status.JoinedServers";
    /**
     * TraceLocation is separate from the TraceSession key in the advanced group.
     */
    public static final String SESSION_STATUS_TRACE_LOCATION              = "XManager.Session.Status.TraceLocation";

    /**
     * This is kept apart from SESSION_STATUS_CONNECTION_URL so the joining field and the status
     * field can carry different text. The two keys differ only in the Joining and Status segment.
     */
    public static final String SESSION_JOINING_CONNECTION_URL            = "XManager.Session.Joining.ConnectionUrl";

    // connector manager display types
    public static final String CONNECTOR_COLUMN_SESSION_NAME              = "XManager.Connector.Column.SessionName";
    /**
     * The connector column keys add a Column segment between Connector and the column word.
     */
    public static final String CONNECTOR_COLUMN_LOCATION                  = "XManager.Connector.Column.Location";
    public static final String CONNECTOR_COLUMN_ENDPOINT                  = "XManager.Connector.Column.Endpoint";
    public static final String CONNECTOR_COLUMN_COMPRESSION               = "XManager.Connector.Column.Compression";
    /**
     * ClientCount is the only connector column with two words.
     */
    public static final String CONNECTOR_COLUMN_CLIENT_COUNT              = "XManager.Connector.Column.ClientCount";

    // server manager display types
    public static final String SERVER_COLUMN_LOCATION                     = "XManager.Server.Column.Location";
    /**
     * The name says USERNAME, while the value writes UserName with a capital N.
     */
    public static final String SERVER_COLUMN_USERNAME                     = "XManager.Server.Column.UserName";
    public static final String SERVER_COLUMN_COMPRESSION                  = "XManager.Server.Column.Compression";
    public static final String SERVER_COLUMN_INPUT_ENABLED                = "XManager.Server.Column.InputEnabled";
    public static final String SERVER_COLUMN_LATENCY                      = "XManager.Server.Column.Latency";
    /**
     * Latency and Bandwidth are the last server columns. The server definition keys below reuse
     * the Server segment without Column.
     */
    public static final String SERVER_COLUMN_BANDWIDTH                    = "XManager.Server.Column.Bandwidth";


    // launch group display types
    public static final String LAUNCH_GROUP_NAME                 = "XManager.LaunchGroup.LaunchGroupName";
    /**
     * The name is LAUNCH_GROUP_NAME, but the value ends in LaunchGroupName, repeating the group
     * word.
     */
    public static final String LAUNCH_GROUP_CLIENT_LIST          = "XManager.LaunchGroup.ClientList";
    /**
     * The launch group AutoStart key is separate from the other three AutoStart keys.
     */
    public static final String LAUNCH_GROUP_AUTO_START                   = "XManager.LaunchGroup.AutoStart";

    // XDMCP display types
    public static final String XDMCP_CONNECTION_NAME             = "XManager.XDMCP.ConnectionName";
    /**
     * The XDMCP keys write XDMCP in capitals, while the XDMCP session keys below write Xdmcp in
     * mixed case.
     */
    public static final String XDMCP_AUTO_START                  = "XManager.XDMCP.AutoStart";
    /**
     * This DefaultSession key is apart from the client one under XManager.Client.
     */
    public static final String XDMCP_DEFAULT_SESSION             = "XManager.XDMCP.DefaultSession";

    // XDMCP attributes in session
    public static final String SESSION_GENERAL_XDMCP_TYPE = "XManager.Session.General.XdmcpType";
    /**
     * Although grouped as XDMCP, these keys sit under Session.General with an Xdmcp word in front
     * of the field name.
     */
    public static final String SESSION_GENERAL_XDMCP_HOST_NAME = "XManager.Session.General.XdmcpHostName";
    public static final String SESSION_GENERAL_XDMCP_BROADCAST_ADDRESS = "XManager.Session.General.XdmcpBroadcastAddress";
    public static final String SESSION_GENERAL_XDMCP_ON_LAST_CLIENT = "XManager.Session.General.XdmcpOnLastClient";
    /**
     * XdmcpTimeout is separate from the session SuspendTimeout and UserAuthTimeout keys.
     */
    public static final String SESSION_GENERAL_XDMCP_TIMEOUT = "XManager.Session.General.XdmcpTimeout";

    //server definition display types
    // general tab
    public static final String SERVER_GENERAL_DISPLAY_NAME                = "XManager.Server.General.DisplayName";
    /**
     * DisplayName, BackingStore and PermitX11R3Bugs are under Server.General, apart from
     * Session.General.
     */
    public static final String SERVER_GENERAL_BACKING_STORE               = "XManager.Server.General.BackingStore";
    /**
     * X11R3 appears as written inside the value, with no separator.
     */
    public static final String SERVER_GENERAL_PERMIT_X11R3_BUGS           = "XManager.Server.General.PermitX11R3Bugs";

    // clipboard tab
    public static final String SERVER_CLIPBOARD_BOUND_SELECTION           = "XManager.Server.Clipboard.BoundSelection";

    // font tab  (including advance options)
    public static final String SERVER_FONT_PATH                           = "XManager.Server.Font.Path";
    /**
     * The value says FontCollections, while the name says FONT_COLLECTIONS. The font collection
     * dialog fields use the separate FontCollection segment.
     */
    public static final String SERVER_FONT_COLLECTIONS                    = "XManager.Server.Font.FontCollections";
    public static final String SERVER_FONT_ALLOW_FONT_SCALING             = "XManager.Server.Font.AllowFontScaling";
    public static final String SERVER_FONT_ALLOW_SUBSTITUTIONS            = "XManager.Server.Font.AllowSubstitutions";
    public static final String SERVER_FONT_USE_CLIENT_FONT_SERVER         = "XManager.Server.Font.UseClientFontServer";
    public static final String SERVER_FONT_PERMIT_SET_FONT_PATH_REQUEST   = "XManager.Server.Font.PermitSetFontPathRequest";
    /**
     * FPE stays in capitals at the end of the value, as written.
     */
    public static final String SERVER_FONT_TREAT_FONT_SERVER_AS_INVALID_FPE = "XManager.Server.Font.TreatFontServerAsInvalidFPE";
    public static final String SERVER_FONT_DISCARD_INVALID_FONT_PATH      = "XManager.Server.Font.DiscardInvalidFontPath";
    /**
     * The value is SendErrorOnInvalidFontPath, separate from DiscardInvalidFontPath on the line
     * above.
     */
    public static final String SERVER_FONT_SEND_ERROR_ON_INVALID_FONT_PATH = "XManager.Server.Font.SendErrorOnInvalidFontPath";
    // advance font options
    public static final String SERVER_FONT_BUILD_FONTS_DIR   = "XManager.Server.Font.BuildFontsDir";
    /**
     * The name starts with SESSION, but the value sits under XManager.Server.BuildFontsDir. It is
     * also separate from the Font.BuildFontsDir key above.
     */
    public static final String  SESSION_BUILD_FONTS_DIR_DIRECTORY =  "XManager.Server.BuildFontsDir.Directory";

    // Color tab
    public static final String SERVER_COLOR_DATABASE_NAME_SETTING         = "XManager.Server.Color.DatabaseName";
    /**
     * The name ends in TO_1, while the value spells it SetMaxColormapsToOne.
     */
    public static final String SERVER_COLOR_SET_MAX_COLORMAPS_TO_1        = "XManager.Server.Color.SetMaxColormapsToOne";
    /**
     * EditScheme is a server color key, apart from the COLOR_SCHEME keys of the scheme dialog.
     */
    public static final String SERVER_COLOR_EDIT_SCHEME                   = "XManager.Server.Color.EditScheme";

    // Windowing for display type
    public static final String SERVER_WINDOWING_SINGLE_WINDOW_MODE        = "XManager.Server.Windowing.SingleWindowMode";
    /**
     * Single and multi window mode are two entries, so each choice can show its own text.
     */
    public static final String SERVER_WINDOWING_MULTI_WINDOW_MODE         = "XManager.Server.Windowing.MultiWindowMode";
    public static final String SERVER_WINDOWING_SCREENS                   = "XManager.Server.Windowing.Screens";
    public static final String SERVER_WINDOWING_MONITOR                   = "XManager.Server.Windowing.Monitor";
    public static final String SERVER_WINDOWING_DEFAULT_VISUAL_TYPE       = "XManager.Server.Windowing.DefaultVisualType";
    /**
     * The name says VIRTUAL_WIDTH, but the value is just Windowing.Width; the height key follows
     * the same pattern.
     */
    public static final String SERVER_WINDOWING_VIRTUAL_WIDTH             = "XManager.Server.Windowing.Width";
    public static final String SERVER_WINDOWING_VIRTUAL_HEIGHT            = "XManager.Server.Windowing.Height";
    /**
     * The millimetre sizes end in MM in capitals, and they are separate from the Width and Height
     * keys.
     */
    public static final String SERVER_WINDOWING_WIDTH_MM                  = "XManager.Server.Windowing.WidthMM";
    public static final String SERVER_WINDOWING_HEIGHT_MM                 = "XManager.Server.Windowing.HeightMM";
    public static final String SERVER_WINDOWING_BLACK_AND_WHITE_PIXEL     = "XManager.Server.Windowing.BlackAndWhitePixel";
    /**
     * The preallocate key is separate from BlackAndWhitePixel, though both end in the same words.
     */
    public static final String SERVER_WINDOWING_PREALLOCATE_BLACK_AND_WHITE_PIXEL = "XManager.Server.Windowing.PreallocateBlackAndWhitePixel";
    public static final String SERVER_WINDOWING_LINEAR_VISUALS            = "XManager.Server.Windowing.LinearVisuals";
    public static final String SERVER_WINDOWING_SINGLE_DEPTH_VISUALS      = "XManager.Server.Windowing.SingleDepthVisuals";
    /**
     * HideTitleBar is the last windowing key.
     */
    public static final String SERVER_WINDOWING_HIDE_TITLE_BAR             = "XManager.Server.Windowing.HideTitleBar";

    // Extensions for display type
    public final static String SERVER_EXTENSIONS_LIST                     = "XManager.Server.Extensions.ExtensionList";
    /**
     * The modifiers are written final static here instead of static final. The order makes no
     * difference in Java, so these are compile-time constants like the rest.
     */
    public final static String SERVER_EXTENSIONS_COMPOSITE                = "XManager.Server.Extensions.Composite";
    public final static String SERVER_EXTENSIONS_DAMAGE                   = "XManager.Server.Extensions.Damage";
    public final static String SERVER_EXTENSIONS_GLX                      = "XManager.Server.Extensions.Glx";
    /**
     * GpMitShm and MitShm are two separate entries that differ only in the Gp prefix.
     */
    public final static String SERVER_EXTENSIONS_GP_MIT_SHM               = "XManager.Server.Extensions.GpMitShm";
    public final static String SERVER_EXTENSIONS_MIT_SHM                  = "XManager.Server.Extensions.MitShm";
    public final static String SERVER_EXTENSIONS_MIT_SUNDRY               = "XManager.Server.Extensions.MitSundry";
    /**
     * The value writes RandR with two capitals.
     */
    public final static String SERVER_EXTENSIONS_RANDR                    = "XManager.Server.Extensions.RandR";
    public final static String SERVER_EXTENSIONS_RENDER                   = "XManager.Server.Extensions.Render";
    public final static String SERVER_EXTENSIONS_SHAPE                    = "XManager.Server.Extensions.Shape";
    public final static String SERVER_EXTENSIONS_X_BIG_REQUEST            = "XManager.Server.Extensions.XBigRequest";
    public final static String SERVER_EXTENSIONS_X_DIRECT_ACCESS          = "XManager.Server.Extensions.XDirectAccess";
    public final static String SERVER_EXTENSIONS_X_FIXES                  = "XManager.Server.Extensions.XFixes";
    public final static String SERVER_EXTENSIONS_X_GENERIC_EVENT          = "XManager.Server.Extensions.XGenericEvent";
    public final static String SERVER_EXTENSIONS_X_INPUT                  = "XManager.Server.Extensions.XInput";
    public final static String SERVER_EXTENSIONS_X_TEST                   = "XManager.Server.Extensions.XTest";
    public final static String SERVER_EXTENSIONS_SYNC                     = "XManager.Server.Extensions.Sync";
    /**
     * The name says X_BIG_FONT, but the value is Extensions.BigFont with no X.
     */
    public final static String SERVER_EXTENSIONS_X_BIG_FONT               = "XManager.Server.Extensions.BigFont";
    public final static String SERVER_EXTENSIONS_PRESENT                  = "XManager.Server.Extensions.Present";
    /**
     * XKeyboard is the last extension key. The per-extension options below add a further segment
     * after the extension name.
     */
    public final static String SERVER_EXTENSIONS_X_KEYBOARD               = "XManager.Server.Extensions.XKeyboard";

    // Extension options
    public final static String SERVER_EXTENSIONS_RENDER_COLORMAP_POLICY = "XManager.Server.Extensions.Render.ColormapPolicy";
    /**
     * The option keys nest under an extension name, as in Extensions.Render.ColormapPolicy. They
     * are separate from the plain extension keys, which have no option segment.
     */
    public final static String SERVER_EXTENSIONS_GLX_ADVERTISE_STEREO = "XManager.Server.Extensions.Glx.AdvertiseStereo";
    public final static String SERVER_EXTENSIONS_GLX_DIRECT_RENDERING = "XManager.Server.Extensions.Glx.DirectRendering";
    /**
     * The Glx options share the Glx segment but are three separate entries.
     */
    public final static String SERVER_EXTENSIONS_GLX_LIMIT_VERSION = "XManager.Server.Extensions.Glx.LimitVersion";


    // Keyboard for display type
    public final static String SERVER_KEYBOARD_BACKSPACE_KEY              = "XManager.Server.Keyboard.BackspaceKey";
    /**
     * The server keyboard keys are apart from the XManager.KeyboardMap dialog keys.
     */
    public final static String SERVER_KEYBOARD_ALLOW_REMAPPING            = "XManager.Server.Keyboard.AllowRemapping";
    /**
     * MapSelection is a server keyboard key, separate from KEYBOARD_MAP_SELECTION under the
     * KeyboardMap segment.
     */
    public final static String SERVER_KEYBOARD_MAP_SELECTION              = "XManager.Server.Keyboard.MapSelection";

    // Mouse for display type
    public static final String MOUSE_ENABLE_MIDDLE_BUTTON_EMULATION       = "XManager.Server.Mouse.EnableEmulation";
    /**
     * The MOUSE names lack the SERVER word, but their values sit under XManager.Server.Mouse.
     */
    public static final String MOUSE_DETECTION_SPEED                      = "XManager.Server.Mouse.DetectionSpeed";
    public static final String MOUSE_MOVEMENT_LIMIT                       = "XManager.Server.Mouse.MovementLimit";
    public static final String MOUSE_TEST_AREA                            = "XManager.Server.Mouse.TestArea";
    /**
     * This key sits under the Keyboard segment, not Mouse. Its bundle entry must be written as
     * XManager.Server.Keyboard.MouseWheel.
     */
    public static final String MOUSE_WHEEL                                = "XManager.Server.Keyboard.MouseWheel";
    /**
     * The name says CLICK_CONSOLIDATION, while the value is EnableConsolidation.
     */
    public static final String MOUSE_ENABLE_CLICK_CONSOLIDATION           = "XManager.Server.Mouse.EnableConsolidation";
    /**
     * The value adds a Consolidation segment before Interval, so the key has one more dot than its
     * siblings.
     */
    public static final String MOUSE__CLICK_CONSOLIDATION_INTERVAL        = "XManager.Server.Mouse.Consolidation.Interval";

    // color scheme dialog display types
    public static final String COLOR_SCHEME_SCHEME_NAME                   = "XManager.ColorScheme.SchemeName";
    /**
     * RgbFile writes Rgb in mixed case.
     */
    public static final String COLOR_SCHEME_RGB_FILE                      = "XManager.ColorScheme.RgbFile";
    public static final String COLOR_SCHEME_SCHEME_SELECTION              = "XManager.ColorScheme.SchemeSelection";
    public static final String COLOR_SCHEME_SORT_BY                       = "XManager.ColorScheme.SortBy";
    public static final String COLOR_SCHEME_COLOR_TABLE                   = "XManager.ColorScheme.ColorTable";
    /**
     * This MakePublic key is separate from FONT_COLLECTION_MAKE_PUBLIC, which ends in the same
     * word.
     */
    public static final String COLOR_SCHEME_MAKE_PUBLIC                   = "XManager.ColorScheme.MakePublic";
    

    // keyboard map dialog display types
    public static final String KEYBOARD_MAP_SELECTION                     = "XManager.KeyboardMap.Selection";
    /**
     * The value is KeyboardMapName, repeating the group word.
     */
    public static final String KEYBOARD_MAP_NAME                          = "XManager.KeyboardMap.KeyboardMapName";
    /**
     * The names end in BUTTON, but the values end in Troubleshooting and Find alone.
     */
    public static final String KEYBOARD_MAP_TROUBLESHOOTING_BUTTON        = "XManager.KeyboardMap.Troubleshooting";
    public static final String KEYBOARD_MAP_FIND_BUTTON                   = "XManager.KeyboardMap.Find";
    /**
     * The SelectKey keys nest one more segment under KeyboardMap. PressKey, KeyList and
     * LocationList are three entries.
     */
    public static final String KEYBOARD_MAP_SELECT_KEY_PRESS_KEY          = "XManager.KeyboardMap.SelectKey.PressKey";
    public static final String KEYBOARD_MAP_SELECT_KEY_KEY_LIST           = "XManager.KeyboardMap.SelectKey.KeyList";
    public static final String KEYBOARD_MAP_SELECT_KEY_LOCATION_LIST      = "XManager.KeyboardMap.SelectKey.LocationList";
    /**
     * MapKeyPane has no dot before Pane. The other map key entries below use a MapKey segment with
     * a dot.
     */
    public static final String KEYBOARD_MAP_MAP_KEY_PANE                  = "XManager.KeyboardMap.MapKeyPane";
    public static final String KEYBOARD_MAP_MAP_KEY_TABLE                 = "XManager.KeyboardMap.MapKey.Table";
    public static final String KEYBOARD_MAP_MAP_KEY_COLUMN_KEY            = "XManager.KeyboardMap.MapKey.Column.Key";
    /**
     * The value writes XKeysym with a lowercase s, while the map key shift keys below write
     * XKeySym with a capital S.
     */
    public static final String KEYBOARD_MAP_MAP_KEY_COLUMN_X_KEYSYM       = "XManager.KeyboardMap.MapKey.Column.XKeysym";
    public static final String KEYBOARD_MAP_MAP_KEY_NAME                  = "XManager.KeyboardMap.MapKey.Name";
    public static final String KEYBOARD_MAP_MAP_KEY_UNSHIFTED_X_KEYSYM    = "XManager.KeyboardMap.MapKey.UnshiftedXKeySym";
    public static final String KEYBOARD_MAP_MAP_KEY_SHIFTED_X_KEYSYM      = "XManager.KeyboardMap.MapKey.ShiftedXKeySym";
    /**
     * The shifted and unshifted AltGr keys follow the XKeySym spelling of the map key group.
     */
    public static final String KEYBOARD_MAP_MAP_KEY_UNSHIFTED_ALT_GR_X_KEYSYM
                                                                          = "XManager.KeyboardMap.MapKey.UnshiftedAltGrXKeySym";
    public static final String KEYBOARD_MAP_MAP_KEY_SHIFTED_ALT_GR_X_KEYSYM
                                                                          = "XManager.KeyboardMap.MapKey.ShiftedAltGrXKeySym";
    /**
     * FixedKeycode closes the map key entries.
     */
    public static final String KEYBOARD_MAP_MAP_KEY_FIXED_KEYCODE         = "XManager.KeyboardMap.MapKey.FixedKeycode";
    /**
     * Supported and Unsupported are separate entries under Characters, apart from the Add and
     * Remove keys.
     */
    public static final String KEYBOARD_MAP_CHARACTERS_SUPPORTED          = "XManager.KeyboardMap.Characters.Supported";
    public static final String KEYBOARD_MAP_CHARACTERS_UNSUPPORTED        = "XManager.KeyboardMap.Characters.Unsupported";
    public static final String KEYBOARD_MAP_CHARACTERS_ADD                = "XManager.KeyboardMap.Characters.Add";
    public static final String KEYBOARD_MAP_CHARACTERS_REMOVE             = "XManager.KeyboardMap.Characters.Remove";
    /**
     * The shortcut keys use the singular Shortcut segment.
     */
    public static final String KEYBOARD_MAP_SHORTCUT_COLUMN               = "XManager.KeyboardMap.Shortcut.Column";
    public static final String KEYBOARD_MAP_SHORTCUT_SEND_STRING          = "XManager.KeyboardMap.Shortcut.SendString";
    public static final String KEYBOARD_MAP_SHORTCUT_SEND_KEYSYMS         = "XManager.KeyboardMap.Shortcut.SendKeysyms";
    public static final String KEYBOARD_MAP_SHORTCUT_X_KEYSYMS_TO_SEND    = "XManager.KeyboardMap.Shortcut.XKeysymsToSend";
    /**
     * DefShift and DefAlt keep the Def prefix in the value.
     */
    public static final String KEYBOARD_MAP_SHORTCUT_DEF_SHIFT            = "XManager.KeyboardMap.Shortcut.DefShift";
    public static final String KEYBOARD_MAP_SHORTCUT_DEF_ALT              = "XManager.KeyboardMap.Shortcut.DefAlt";
    /**
     * The names carry DEF, but the PressKey, KeyList and LocationList values here drop it. They
     * also differ from the SelectKey keys of the same words only in segment.
     */
    public static final String KEYBOARD_MAP_SHORTCUT_DEF_PRESS_KEY        = "XManager.KeyboardMap.Shortcut.PressKey";
    public static final String KEYBOARD_MAP_SHORTCUT_DEF_KEY_LIST         = "XManager.KeyboardMap.Shortcut.KeyList";
    public static final String KEYBOARD_MAP_SHORTCUT_DEF_LOCATION_LIST    = "XManager.KeyboardMap.Shortcut.LocationList";
    public static final String KEYBOARD_MAP_RESERVED_KEYCODES_TABLE       = "XManager.KeyboardMap.ReservedKeycodes.Table";
    /**
     * The names say COLUMN, but the values are ModifierMap.Modifier and ModifierMap.Keysym with no
     * Column segment.
     */
    public static final String KEYBOARD_MAP_MODIFIER_MAP_COLUMN_MODIFIER  = "XManager.KeyboardMap.ModifierMap.Modifier";
    public static final String KEYBOARD_MAP_MODIFIER_MAP_COLUMN_KEYSYM    = "XManager.KeyboardMap.ModifierMap.Keysym";
    /**
     * These test keys differ from the Kbd test page keys only in prefix and segment, so each needs
     * its own entry.
     */
    public static final String KEYBOARD_MAP_TEST_KEYBOARD_BEHAVIOR        = "XManager.KeyboardMap.TestKeyboardBehavior";
    public static final String KEYBOARD_MAP_TEST_KEYMAP_BEHAVIOR          = "XManager.KeyboardMap.TestKeymapBehavior";
    public static final String KEYBOARD_MAP_COMPILED_KEYMAP_KEYCODE       = "XManager.KeyboardMap.CompiledKeymap.Keycode";
    public static final String KEYBOARD_MAP_COMPILED_KEYMAP_KEY           = "XManager.KeyboardMap.CompiledKeymap.Key";
    /**
     * The compiled keymap values write XKeysym with a lowercase s, unlike the map key group above.
     */
    public static final String KEYBOARD_MAP_COMPILED_KEYMAP_UNSHIFTED     = "XManager.KeyboardMap.CompiledKeymap.UnshiftedXKeysym";
    public static final String KEYBOARD_MAP_COMPILED_KEYMAP_SHIFTED       = "XManager.KeyboardMap.CompiledKeymap.ShiftedXKeysym";
    public static final String KEYBOARD_MAP_COMPILED_KEYMAP_ALT_GR        = "XManager.KeyboardMap.CompiledKeymap.AltGrXKeysym";
    /**
     * The value reads ShiftedAltGXKeysym, with AltG where the line above has AltGr. The entry must
     * copy the value's spelling.
     */
    public static final String KEYBOARD_MAP_COMPILED_KEYMAP_SHIFTED_ALT_GR
                                                                          = "XManager.KeyboardMap.CompiledKeymap.ShiftedAltGXKeysym";
    /**
     * DetectXKeySym and the combo box, category and filter keys write XKeySym with a capital S.
     */
    public static final String KEYBOARD_MAP_DETECT_X_KEYSYM               = "XManager.KeyboardMap.DetectXKeySym";
    public static final String KEYBOARD_MAP_X_KEYSYM_COMBO_BOX            = "XManager.KeyboardMap.XKeySymComboBox";
    public static final String KEYBOARD_MAP_X_KEYSYM_CATEGORY             = "XManager.KeyboardMap.XKeySymCategory";
    public static final String KEYBOARD_MAP_X_KEYSYM_FILTER               = "XManager.KeyboardMap.XKeySymFilter";

    // font collection dialog display types
    public static final String FONT_COLLECTION_NAME                       = "XManager.FontCollection.Name";
    /**
     * CatalogName and AlternatePaths are separate entries from the server font path keys.
     */
    public static final String FONT_COLLECTION_CATALOG_NAME               = "XManager.FontCollection.CatalogName";
    public static final String FONT_COLLECTION_ALTERNATE_PATHS            = "XManager.FontCollection.AlternatePaths";
    public static final String FONT_COLLECTION_FONT_SERVER                = "XManager.FontCollection.FontServer";
    public static final String FONT_COLLECTION_LIST                       = "XManager.FontCollection.List";
    public static final String FONT_COLLECTION_MAKE_PUBLIC                = "XManager.FontCollection.MakePublic";
    /**
     * FontCount and LoadFonts end the font collection group.
     */
    public static final String FONT_COLLECTION_FONT_COUNT                 = "XManager.FontCollection.FontCount";
    public static final String FONT_COLLECTION_LOAD_FONTS                 = "XManager.FontCollection.LoadFonts";

    // domain logon dialog display types
    public static final String DOMAIN_LOGON_USER_NAME                     = "XManager.DomainLogon.UserName";
    /**
     * The domain logon password key is separate from the client and remote session password keys.
     */
    public static final String DOMAIN_LOGON_PASSWORD                      = "XManager.DomainLogon.Password";
    public static final String DOMAIN_LOGON_DOMAIN                        = "XManager.DomainLogon.Domain";

    // logon properties display types
    public static final String LOGON_PROPERTIES_USER_NAME                 = "XManager.LogonProperties.UserName";
    /**
     * The value writes DomainURL with URL in capitals, while the status connection keys write Url.
     */
    public static final String LOGON_PROPERTIES_DOMAIN_URL                = "XManager.LogonProperties.DomainURL";
    /**
     * This FipsMode key is separate from EDIT_PREFERENCES_FIPS_MODE, which ends in the same word
     * under EditPreferences.
     */
    public static final String LOGON_PROPERTIES_FIPS_MODE                 = "XManager.LogonProperties.FipsMode";
    public static final String LOGON_PROPERTIES_AUTH_TYPE                 = "XManager.LogonProperties.AuthType";

    // preferences dialog display types
    public static final String EDIT_PREFERENCES_EXCLUSIVE_SECTION_OPEN    = "XManager.EditPreferences.ExclusiveSectionOpen";   
    /**
     * The two empty-trash keys differ only in their last word, Exit or Logoff.
     */
    public static final String EDIT_PREFERENCES_AUTO_EMPTY_TRASH_AT_EXIT  = "XManager.EditPreferences.AutoEmptyTrashAtExit";
    public static final String EDIT_PREFERENCES_AUTO_EMPTY_TRASH_AT_LOGOFF = "XManager.EditPreferences.AutoEmptyTrashAtLogoff";
    public static final String EDIT_PREFERENCES_FIPS_MODE                  = "XManager.EditPreferences.FipsMode";
    public static final String EDIT_PREFERENCES_TOKEN_DISCONNECT           = "XManager.EditPreferences.TokenDisconnect";
    /**
     * AutoHideTasks and AutoHideDelay are two entries for the switch and the delay.
     */
    public static final String EDIT_PREFERENCES_AUTO_HIDE_TASKS            = "XManager.EditPreferences.AutoHideTasks";
    public static final String EDIT_PREFERENCES_AUTO_HIDE_DELAY            = "XManager.EditPreferences.AutoHideDelay";
    public static final String EDIT_PREFERENCES_PREFERRED_LANGUAGE         = "XManager.EditPreferences.PreferredLanguage";
    /**
     * The value keeps RXManager in capitals inside OnExitingRXManager.
     */
    public static final String EDIT_PREFERENCES_ON_EXITING_RX_MANAGER      = "XManager.EditPreferences.OnExitingRXManager";
    public static final String EDIT_PREFERENCES_ON_CLOSING_SESSION_WINDOW  = "XManager.EditPreferences.OnClosingSessionWindow";
    /**
     * The name says PREF_HELP, but the value spells out PreferredHelpLocation.
     */
    public static final String EDIT_PREFERENCES_PREF_HELP_LOCATION         = "XManager.EditPreferences.PreferredHelpLocation";
    public static final String EDIT_PREFERENCES_SECTION_VISIBILITY         = "XManager.EditPreferences.SectionVisibility";

    // confirmation dialog display types
    public static final String CONFIRM_SESSION_CLOSE_REMEMBER_CHOICE      = "XManager.ConfirmSessionClose.RememberChoice";
    /**
     * Each confirmation keeps its own RememberChoice key, so the two checkboxes can carry
     * different text.
     */
    public static final String CONFIRM_MANAGER_EXIT_REMEMBER_CHOICE       = "XManager.ConfirmManagerExit.RememberChoice";

    // host key dialog display types
    public static final String HOST_KEY_UNTRUSTED_ACTION                  = "XManager.HostKey.UntrustedAction";
    /**
     * The host key column values join Column to the field word, as in ColumnHostName, with no dot
     * between them.
     */
    public static final String HOST_KEY_TABLE                             = "XManager.HostKey.Table";
    public static final String HOST_KEY_COLUMN_HOST_NAME                  = "XManager.HostKey.ColumnHostName";
    public static final String HOST_KEY_COLUMN_TYPE                       = "XManager.HostKey.ColumnType";
    public static final String HOST_KEY_COLUMN_PUBLIC                     = "XManager.HostKey.ColumnPublic";
    public static final String HOST_KEY_COLUMN_FINGERPRINT                = "XManager.HostKey.ColumnFingerprint";
    /**
     * These values use a separate HostKeyImport segment, not HostKey.
     */
    public static final String HOST_KEY_IMPORT_HOST_NAME                  = "XManager.HostKeyImport.HostName";
    public static final String HOST_KEY_IMPORT_KEY_FILE_NAME              = "XManager.HostKeyImport.KeyFileName";

    // user key dialog display types
    public static final String USER_KEY_TABLE                             = "XManager.UserKey.Table";
    /**
     * The user key columns join Column to the field word, the same way as the host key columns.
     */
    public static final String USER_KEY_COLUMN_NAME                       = "XManager.UserKey.ColumnName";
    public static final String USER_KEY_COLUMN_TYPE                       = "XManager.UserKey.ColumnType";
    public static final String USER_KEY_COLUMN_LENGTH                     = "XManager.UserKey.ColumnLength";
    public static final String USER_KEY_COLUMN_FINGERPRINT                = "XManager.UserKey.ColumnFingerprint";

    //user key generate dialog display types
    public static final String USER_KEY_GENERATE_KEY_NAME                 = "XManager.UserKeyGenerate.KeyName";
    /**
     * The generate dialog fields sit under UserKeyGenerate, apart from the UserKeysGenerateDialog
     * page key.
     */
    public static final String USER_KEY_GENERATE_ALGORITHM                = "XManager.UserKeyGenerate.Algorithm";
    public static final String USER_KEY_GENERATE_BIT_LENGTH               = "XManager.UserKeyGenerate.BitLength";
    public static final String USER_KEY_GENERATE_PASSPHRASE               = "XManager.UserKeyGenerate.Passphrase";
    public static final String USER_KEY_GENERATE_RETYPE_PASSPHRASE        = "XManager.UserKeyGenerate.RetypePassphrase";
    /**
     * NoPassphrase here is separate from the import dialog's NoPassphrase key, which uses
     * UserKeyImport.
     */
    public static final String USER_KEY_GENERATE_NO_PASSPHRASE            = "XManager.UserKeyGenerate.NoPassphrase";

    //user key export dialog display types
    public static final String USER_KEY_EXPORT_FILENAME                   = "XManager.UserKeyExport.Filename";
    /**
     * Filename and Format are the two export entries. Filename writes name in lowercase.
     */
    public static final String USER_KEY_EXPORT_FORMAT                     = "XManager.UserKeyExport.Format";

    //user key import dialog display types
    public static final String USER_KEY_IMPORT_FILENAME                   = "XManager.UserKeyImport.Filename";
    /**
     * FilePassphrase and KeyPassphrase are separate entries, one for each passphrase field.
     */
    public static final String USER_KEY_IMPORT_FILE_PASSPHRASE            = "XManager.UserKeyImport.FilePassphrase";
    public static final String USER_KEY_IMPORT_KEY_NAME                   = "XManager.UserKeyImport.KeyName";
    public static final String USER_KEY_IMPORT_KEY_PASSPHRASE             = "XManager.UserKeyImport.KeyPassphrase";
    /**
     * The retype key is separate from the generate dialog's RetypePassphrase.
     */
    public static final String USER_KEY_IMPORT_RETYPE_KEY_PASSPHRASE      = "XManager.UserKeyImport.RetypeKeyPassphrase";
    public static final String USER_KEY_IMPORT_NO_PASSPHRASE              = "XManager.UserKeyImport.NoPassphrase";

    /**
     * This key has its own UserKeyDirectory segment, apart from the export and import groups
     * around it.
     */
    public static final String USER_KEY_DIRECTORY                         = "XManager.UserKeyDirectory.Directory";
    
    //user key import dialog pkcs11 settings
    public static final String USER_KEY_PKCS11_DESCRIPTION                = "XManager.UserKeyPKCS11.Description";
    /**
     * The value writes PKCS11 in capitals inside UserKeyPKCS11.
     */
    public static final String USER_KEY_PKCS11_LIBRARY                    = "XManager.UserKeyPKCS11.Library";
    /**
     * SlotID writes ID in capitals.
     */
    public static final String USER_KEY_PKCS11_SLOTID                     = "XManager.UserKeyPKCS11.SlotID";
    

    // trust keychain dialog display types
    public static final String CERTIFICATE_COLUMN_ISSUED_TO               = "XManager.Certificate.ColumnIssuedTo";
    /**
     * The certificate columns join Column to the field word, as the key tables above do.
     */
    public static final String CERTIFICATE_COLUMN_ISSUED_BY               = "XManager.Certificate.ColumnIssuedBy";
    public static final String CERTIFICATE_COLUMN_EXPIRATION_DATE         = "XManager.Certificate.ColumnExpirationDate";
    public static final String CERTIFICATE_COLUMN_ALIAS                   = "XManager.Certificate.ColumnAlias";

    /**
     * The pick user key columns are separate from the user key dialog columns, though both have
     * Name and Type.
     */
    public static final String PICK_USER_KEY_COLUMN_NAME                  = "XManager.PickUserKey.ColumnName";
    public static final String PICK_USER_KEY_COLUMN_TYPE                  = "XManager.PickUserKey.ColumnType";
    public static final String PICK_USER_KEY_COLUMN_SOURCE                = "XManager.PickUserKey.ColumnSource";
    /**
     * RememberKey is the one non-column key in this group.
     */
    public static final String PICK_USER_KEY_REMEMBER_KEY                 = "XManager.PickUserKey.RememberKey";

    //SOCKS proxies dialog display types
    public static final String SOCKS_PROXIES_TABLE                        = "XManager.SOCKSProxies.Table";
    /**
     * The value writes SOCKSProxies in capitals, unlike the SocksProxy keys under Client.SSH.
     */
    public static final String SOCKS_PROXIES_COLUMN_HOST_NAME             = "XManager.SOCKSProxies.ColumnHostName";
    /**
     * The value ends in ColumnPortVal, matching the name's PORT_VAL.
     */
    public static final String SOCKS_PROXIES_COLUMN_PORT_VAL              = "XManager.SOCKSProxies.ColumnPortVal";
    public static final String SOCKS_PROXIES_COLUMN_USER_NAME             = "XManager.SOCKSProxies.ColumnUserName";
    public static final String SOCKS_PROXIES_COLUMN_TYPE_NAME             = "XManager.SOCKSProxies.ColumnTypeName";

    // import/export definitions dialog display types
    public static final String DEFINITION_TRANSFER_AVAILABLE_ITEMS_IMPORT = "XManager.DefinitionTransfer.AvailableItems.Import";
    /**
     * Import and export variants add a trailing Import or Export segment, so one dialog field can
     * carry different text per direction.
     */
    public static final String DEFINITION_TRANSFER_AVAILABLE_ITEMS_EXPORT = "XManager.DefinitionTransfer.AvailableItems.Export";
    public static final String DEFINITION_TRANSFER_INCLUDE_REFERENCES_IMPORT
                                                                          = "XManager.DefinitionTransfer.IncludeReferences.Import";
    public static final String DEFINITION_TRANSFER_INCLUDE_REFERENCES_EXPORT
                                                                          = "XManager.DefinitionTransfer.IncludeReferences.Export";
    /**
     * StripPasswords and the next three keys have no direction suffix, so one entry serves both
     * dialogs.
     */
    public static final String DEFINITION_TRANSFER_STRIP_PASSWORDS        = "XManager.DefinitionTransfer.StripPasswords";
    public static final String DEFINITION_TRANSFER_TEMPLATE_NAME          = "XManager.DefinitionTransfer.TemplateName";
    public static final String DEFINITION_TRANSFER_AUTO_IMPORT_ON_LOAD    = "XManager.DefinitionTransfer.AutoImportOnLoad";
    /**
     * ImportFile has no Export counterpart in this class.
     */
    public static final String DEFINITION_TRANSFER_IMPORT_FILE             = "XManager.DefinitionTransfer.ImportFile";
    /**
     * PendingImports and PendingExports are plural and have no trailing direction segment.
     */
    public static final String DEFINITION_TRANSFER_PENDING_IMPORTS        = "XManager.DefinitionTransfer.PendingImports";
    public static final String DEFINITION_TRANSFER_PENDING_EXPORTS        = "XManager.DefinitionTransfer.PendingExports";
    /**
     * The column keys are ColumnName, ColumnType and ColumnReason, each followed by Import or
     * Export.
     */
    public static final String DEFINITION_TRANSFER_COLUMN_NAME_IMPORT     = "XManager.DefinitionTransfer.ColumnName.Import";
    public static final String DEFINITION_TRANSFER_COLUMN_TYPE_IMPORT     = "XManager.DefinitionTransfer.ColumnType.Import";
    public static final String DEFINITION_TRANSFER_COLUMN_REASON_IMPORT   = "XManager.DefinitionTransfer.ColumnReason.Import";
    public static final String DEFINITION_TRANSFER_COLUMN_NAME_EXPORT     = "XManager.DefinitionTransfer.ColumnName.Export";
    public static final String DEFINITION_TRANSFER_COLUMN_TYPE_EXPORT     = "XManager.DefinitionTransfer.ColumnType.Export";
    public static final String DEFINITION_TRANSFER_COLUMN_REASON_EXPORT   = "XManager.DefinitionTransfer.ColumnReason.Export";
    /**
     * The names say DELETE_DUP, but the values write DelDupClients and DelDupSessions.
     */
    public static final String DEFINITION_TRANSFER_DELETE_DUP_CLIENTS_IMPORT
                                                                          = "XManager.DefinitionTransfer.DelDupClients.Import";
    public static final String DEFINITION_TRANSFER_DELETE_DUP_SESSIONS_IMPORT
                                                                          = "XManager.DefinitionTransfer.DelDupSessions.Import";

    // conflict resolution dialog display types
    public final static String IMPORT_CONFLICT_EXISTING_NAME               = "XManager.ImportConflict.ExistingName";
    /**
     * The existing and import modification time keys are separate entries for the two sides of a
     * conflict.
     */
    public final static String IMPORT_CONFLICT_EXISTING_MODIFICATION_TIME  = "XManager.ImportConflict.ExistingModificationTime";
    public final static String IMPORT_CONFLICT_IMPORT_NAME                 = "XManager.ImportConflict.ImportName";
    public final static String IMPORT_CONFLICT_IMPORT_MODIFICATION_TIME    = "XManager.ImportConflict.ImportModificationTime";
    /**
     * Each resolution choice has its own key, including the All variants. This lets the
     * single-item and all-items forms of a choice carry different text.
     */
    public final static String IMPORT_CONFLICT_RESOLUTION_OVERWRITE        = "XManager.ImportConflict.Overwrite";
    /**
     * The resolution keys sit directly under ImportConflict, with no Resolution segment, though
     * the names carry RESOLUTION.
     */
    public final static String IMPORT_CONFLICT_RESOLUTION_OVERWRITE_ALL    = "XManager.ImportConflict.OverwriteAll";
    public final static String IMPORT_CONFLICT_RESOLUTION_DUPLICATE        = "XManager.ImportConflict.Duplicate";
    public final static String IMPORT_CONFLICT_RESOLUTION_DUPLICATE_ALL    = "XManager.ImportConflict.DuplicateAll";
    /**
     * Skip is the only resolution choice here without an All key.
     */
    public final static String IMPORT_CONFLICT_RESOLUTION_SKIP             = "XManager.ImportConflict.Skip";


  //trashcan settings dialog display types
    public static final String DEFINITION_TRASHCAN_ITEMS                    = "XManager.DefinitionTrashcan.Items";

    // pkiconfiguration dialog display types
    public static final String  PKI_CONFIGURATION_PKI_SERVER                 = "XManager.PkiConfig.PkiServer";


    /**
     * This holder class is initialized lazily. The JVM initializes it only when getInstance first
     * reads its field, and it runs that initialization once under its own lock. So every caller on
     * every thread gets the same object, with no synchronization written here.
     */
    private static class XManagerHelpHolder {
        /**
         * The bundle is looked up once, using the default locale in force at that first call.
         * Because the instance is final and cached, a later change of default locale never reaches
         * it. The base name is the same as this class's fully qualified name, so moving or
         * renaming the class leaves this string behind unless it is changed too. If no bundle is
         * found, getBundle throws MissingResourceException. Thrown inside class initialization, it
         * surfaces as ExceptionInInitializerError on the first call and as NoClassDefFoundError on
         * every later call, so the failure lasts for the life of the class loader.
         */
        private static final XManagerHelp instance = new XManagerHelp(ResourceBundle.getBundle("com.meldavex.rx.xmanager.help.XManagerHelp"));
    }

    /**
     * Always returns the one instance built by the holder. Only the first call pays for loading
     * the bundle.
     */
    public static XManagerHelp getInstance() {
        // Code that only reads the constants never reaches this line, since reading a compile-time
        // constant does not initialize even this class; such code never loads the bundle.
        return XManagerHelpHolder.instance;
    }

    /**
     * This is protected so a subclass can supply its own bundle. Such an instance is separate from
     * the one getInstance returns, and nothing here stops more than one from being made.
     */
    protected XManagerHelp(ResourceBundle bundle) {
        // The bundle is passed unchanged to the HelpBundle constructor, with no check here. The
        // holder's bundle is never null, because getBundle throws instead of returning null.
        super(bundle);
    }
}
