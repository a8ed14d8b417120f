/*
 * Holds the admin tool's help identifiers as string constants. It also exposes a single, lazily
 * created HelpBundle built from the XAdminHelp resource bundle, which XAdminAppController
 * registers with the help manager.
 */
package com.meldavex.rx.xadmin.help;

import com.meldavex.rx.help.HelpBundle;

import java.util.ResourceBundle;

public class XAdminHelp extends HelpBundle
{

    /**
     * Identifiers with the XAdminPage prefix name whole help pages; those with the XAdmin prefix
     * name individual fields, columns and navigation entries. The string values are the
     * identifiers, so renaming a constant leaves them unchanged, but editing the text changes
     * which entry is meant.
     */
    public static final String HELP_TOPICS_PAGE = "XAdminPage.HelpTopics";

    /**
     * Pages for reaching support, alongside the help-topics page above.
     */
    public static final String SUPPORT_WEB_PAGE = "XAdminPage.SupportWebSite";
    public static final String CONTACTING_SUPPORT_PAGE = "XAdminPage.ContactSupport";

    /**
     * Page identifiers for the domain views and for the new-user and preferences dialogs.
     */
    public static final String DOMAIN_COMPOSITION_HELP = "XAdminPage.DomainComposition";
    public static final String DOMAIN_STATUS_HELP = "XAdminPage.DomainStatus";
    public static final String DOMAIN_AUTHENTICATION_HELP = "XAdminPage.DomainAuthentication";
    public static final String NEW_USER_ACCOUNT_DIALOG_HELP = "XAdminPage.NewUserAccountDialog";
    public static final String PREFERENCES_DIALOG_HELP = "XAdminPage.PreferencesDialog";

    /**
     * Page for the LDAP configuration dialog; the field-level LDAP identifiers appear further down
     * under the LdapConfig prefix.
     */
    public static final String LDAP_CONFIGURATION_DIALOG_HELP = "XAdminPage.LdapConfigurationDialog";

    /**
     * One page identifier for each settings panel: color schemes, keyboard maps, font collections,
     * trusted hosts and SOCKS proxies.
     */
    public static final String COLOR_SCHEME_PANEL_HELP = "XAdminPage.ColorSchemePanel";
    public static final String KEYBOARD_MAPS_PANEL_HELP = "XAdminPage.KeyboardMapsPanel";
    public static final String FONT_COLLECTION_PANEL_HELP = "XAdminPage.FontCollectionPanel";
    public static final String TRUSTED_HOSTS_PANEL_HELP = "XAdminPage.TrustedHostsPanel";
    public static final String SOCKS_PROXY_PANEL_HELP = "XAdminPage.SocksProxyPanel";

    /**
     * Navigation entries share the XAdmin.Navigation prefix. Each has a matching panel page above
     * except the X clients, XDMCP connections, launch groups and session definitions entries.
     */
    public static final String NAVIGATION_X_CLIENTS = "XAdmin.Navigation.XClients";
    public static final String NAVIGATION_XDMCP_CONNECTIONS = "XAdmin.Navigation.XDMCPConnections";
    public static final String NAVIGATION_LAUNCH_GROUPS = "XAdmin.Navigation.LaunchGroups";
    public static final String NAVIGATION_SESSION_DEFINITIONS = "XAdmin.Navigation.SessionDefinitions";
    public static final String NAVIGATION_COLOR_SCHEMES = "XAdmin.Navigation.ColorSchemes";
    public static final String NAVIGATION_KEYBOARD_MAPS = "XAdmin.Navigation.KeyboardMaps";
    public static final String NAVIGATION_FONT_COLLECTIONS = "XAdmin.Navigation.FontCollections";
    public static final String NAVIGATION_TRUSTED_HOST_KEYS = "XAdmin.Navigation.TrustedHostKeys";
    public static final String NAVIGATION_SOCKS_PROXIES = "XAdmin.Navigation.SocksProxies";

    /**
     * Node detail fields. This value ends in HostName even though the constant's name says host
     * and port, so a search by text must use the value.
     */
    public static final String NODE_HOST_AND_PORT = "XAdmin.Node.HostName";
    public static final String NODE_ALTERNATE_ADDRESSES = "XAdmin.Node.AlternateAddresses";
    public static final String NODE_STATE = "XAdmin.Node.State";
    public static final String NODE_LOAD = "XAdmin.Node.Load";
    public static final String NODE_MEMORY_CONSUMPTION = "XAdmin.Node.MemoryConsumption";
    public static final String NODE_HOST_OS = "XAdmin.Node.HostOs";
    public static final String NODE_PERFORMANCE_FACTOR = "XAdmin.Node.PerformanceFactor";
    public static final String NODE_PARTICIPATE = "XAdmin.Node.Participate";
    public static final String NODE_SESSIONS_ON_NODE = "XAdmin.Node.SessionsOnNode";
    public static final String NODE_CONNECTORS_ON_NODE = "XAdmin.Node.ConnectorsOnNode";
    public static final String NODE_LIST_ENTRY = "XAdmin.Node.NodeListEntry";
    public static final String NODE_PUBLIC_KEY = "XAdmin.Node.PublicKey";
    public static final String NODE_MD5_FINGERPRINT = "XAdmin.Node.MD5Fingerprint";
    public static final String NODE_SHA1_FINGERPRINT = "XAdmin.Node.SHA1Fingerprint";
    public static final String NODE_PROCESS_ID = "XAdmin.Node.ProcessID";

    /**
     * Host field on the node status view, kept separate from the node detail field above.
     */
    public static final String NODE_STATUS_HOST_AND_PORT = "XAdmin.Node.Status.HostName";

    /**
     * Column identifiers for the session table. The NODE_STATUS variants below cover a subset of
     * the same columns, seen from a node's status view: name, owner, state and the two counts.
     */
    public static final String SESSION_COLUMN_SESSION_NAME = "XAdmin.Session.Column.SessionName";
    public static final String SESSION_COLUMN_SESSION_ID = "XAdmin.Session.Column.SessionID";
    public static final String SESSION_COLUMN_OWNER = "XAdmin.Session.Column.Owner";
    public static final String SESSION_COLUMN_LOCATION = "XAdmin.Session.Column.Location";
    public static final String SESSION_COLUMN_STATE = "XAdmin.Session.Column.State";
    public static final String SESSION_COLUMN_X_DISPLAY = "XAdmin.Session.Column.XDisplay";
    public static final String SESSION_COLUMN_NODE = "XAdmin.Session.Column.Node";
    public static final String SESSION_COLUMN_CLIENT_COUNT = "XAdmin.Session.Column.ClientCount";
    public static final String SESSION_COLUMN_SERVER_COUNT = "XAdmin.Session.Column.ServerCount";

    public static final String NODE_STATUS_SESSION_COLUMN_SESSION_NAME = "XAdmin.Node.Status.Session.Column.SessionName";
    public static final String NODE_STATUS_SESSION_COLUMN_OWNER = "XAdmin.Node.Status.Session.Column.Owner";
    public static final String NODE_STATUS_SESSION_COLUMN_STATE = "XAdmin.Node.Status.Session.Column.State";
    public static final String NODE_STATUS_SESSION_COLUMN_CLIENT_COUNT = "XAdmin.Node.Status.Session.Column.ClientCount";
    public static final String NODE_STATUS_SESSION_COLUMN_SERVER_COUNT = "XAdmin.Node.Status.Session.Column.ServerCount";

    /**
     * Session detail fields that sit outside the table columns.
     */
    public static final String SESSION_TIME_IN_STATE = "XAdmin.Session.TimeInState";
    public static final String SESSION_UPTIME = "XAdmin.Session.Uptime";
    public static final String SESSION_CLIENT_CONNECTORS = "XAdmin.Session.ClientConnectors";
    public static final String SESSION_JOINED_SERVERS = "XAdmin.Session.JoinedServers";

    /**
     * Connector columns as listed within a session, keyed by location.
     */
    public static final String SESSION_STATUS_CONNECTOR_COLUMN_LOCATION = "XAdmin.Session.Status.Connector.Column.Location";
    public static final String SESSION_STATUS_CONNECTOR_COLUMN_ENDPOINT = "XAdmin.Session.Status.Connector.Column.Endpoint";
    public static final String SESSION_STATUS_CONNECTOR_COLUMN_CLIENT_COUNT = "XAdmin.Session.Status.Connector.Column.ClientCount";

    /**
     * The same connector columns seen from a node, where the session name replaces the location.
     */
    public static final String NODE_STATUS_CONNECTOR_COLUMN_SESSION_NAME = "XAdmin.Node.Status.Connector.Column.SessionName";
    public static final String NODE_STATUS_CONNECTOR_COLUMN_ENDPOINT = "XAdmin.Node.Status.Connector.Column.Endpoint";
    public static final String NODE_STATUS_CONNECTOR_COLUMN_CLIENT_COUNT = "XAdmin.Node.Status.Connector.Column.ClientCount";

    /**
     * Columns for the servers joined to a session.
     */
    public static final String SESSION_STATUS_SERVER_COLUMN_LOCATION = "XAdmin.Session.Status.Server.Column.Location";
    public static final String SESSION_STATUS_SERVER_COLUMN_USERNAME = "XAdmin.Session.Status.Server.Column.UserName";
    public static final String SESSION_STATUS_SERVER_COLUMN_COMPRESSION = "XAdmin.Session.Status.Server.Column.Compression";
    public static final String SESSION_STATUS_SERVER_COLUMN_INPUT_ENABLED = "XAdmin.Session.Status.Server.Column.InputEnabled";
    public static final String SESSION_STATUS_SERVER_COLUMN_LATENCY = "XAdmin.Session.Status.Server.Column.Latency";
    public static final String SESSION_STATUS_SERVER_COLUMN_BANDWIDTH = "XAdmin.Session.Status.Server.Column.Bandwidth";

    /**
     * Domain-wide setting fields.
     */
    public static final String DOMAIN_LOAD_SCHEME = "XAdmin.Domain.LoadScheme";
    public static final String DOMAIN_FIPS_MODE = "XAdmin.Domain.FipsMode";
    public static final String DOMAIN_REGISTERED_NODES = "XAdmin.Domain.RegisteredNodes";
    public static final String DOMAIN_AUTHENTICATION_PROVIDER = "XAdmin.Domain.AuthenticationProvider";
    public static final String DOMAIN_AUTO_POPULATE_USERS = "XAdmin.Domain.AutoPopulateUsers";
    public static final String DOMAIN_PKI_SERVER = "XAdmin.Domain.PkiServer";

    /**
     * The user account list and its columns.
     */
    public static final String USER_ACCOUNT_LIST = "XAdmin.UserAccount.UserAccountList";
    public static final String USER_COLUMN_USER_NAME = "XAdmin.UserAccount.Column.UserName";
    public static final String USER_COLUMN_LAST_LOGON = "XAdmin.UserAccount.Column.LastLogon";
    public static final String USER_COLUMN_ADMINISTRATOR = "XAdmin.UserAccount.Column.Administrator";

    /**
     * These three carry the XManager.DomainAddUser prefix, unlike the XAdmin identifiers around
     * them.
     */
    public static final String DOMAIN_ADD_USER_NAME = "XManager.DomainAddUser.UserName";
    public static final String DOMAIN_ADD_NEW_PASSWORD = "XManager.DomainAddUser.NewPassword";
    public static final String DOMAIN_ADD_RETYPE_PASSWORD = "XManager.DomainAddUser.RetypePassword";

    /**
     * Fields of the logon test.
     */
    public static final String LOGON_TEST_USER_NAME = "XAdmin.LogonTest.UserName";
    public static final String LOGON_TEST_PASSWORD = "XAdmin.LogonTest.Password";

    /**
     * Field identifiers for the LDAP configuration dialog named by the page identifier above.
     */
    public static final String LDAP_CONFIG_HOST = "XAdmin.LdapConfig.LdapHost";
    public static final String LDAP_CONFIG_PORT = "XAdmin.LdapConfig.LdapPort";
    public static final String LDAP_CONFIG_ANONYMOUS_SSL = "XAdmin.LdapConfig.AnonymousSsl";
    public static final String LDAP_CONFIG_USER_SEARCH_BASE = "XAdmin.LdapConfig.UserSearchBase";
    public static final String LDAP_CONFIG_DN_SCHEMA = "XAdmin.LdapConfig.DistinguishedNameSchema";
    public static final String LDAP_CONFIG_UID_ATTRIBUTE = "XAdmin.LdapConfig.UidAttribute";

    /**
     * Identifiers for the authenticated-search option and its user and password fields.
     */
    public static final String LDAP_CONFIG_AUTHENTICATED_SEARCH = "XAdmin.LdapConfig.AuthenticatedSearch";
    public static final String LDAP_CONFIG_AUTHENTICATED_SEARCH_USER = "XAdmin.LdapConfig.AuthenticatedSearchUser";
    public static final String LDAP_CONFIG_AUTHENTICATED_SEARCH_PASSWORD = "XAdmin.LdapConfig.AuthenticatedSearchPassword";

    /**
     * Single-field configurations: Windows authentication here and PAM below.
     */
    public static final String WINDOWS_AUTH_CONFIG_DOMAIN = "XAdmin.WindowsAuthConfig.DomainName";

    public static final String PAM_CONFIG_SERVICE_NAME = "XAdmin.PamConfig.ServiceName";

    /**
     * Fields of the edit-preferences dialog.
     */
    public static final String EDIT_PREFERENCES_AUTO_EMPTY_TRASH_AT_LOGOFF = "XAdmin.EditPreferences.AutoEmptyTrashAtLogoff";
    public static final String EDIT_PREFERENCES_AUTO_HIDE_TASKS = "XAdmin.EditPreferences.AutoHideTasks";
    public static final String EDIT_PREFERENCES_AUTO_HIDE_DELAY = "XAdmin.EditPreferences.AutoHideDelay";
    public static final String EDIT_PREFERENCES_PREFERRED_LANGUAGE = "XAdmin.EditPreferences.PreferredLanguage";

    /**
     * Holder idiom: the JVM initializes this nested class, and so reads the resource bundle, only
     * on the first getInstance call. It runs that initialization once even when several threads
     * make that first call at the same time.
     */
    private static class XAdminHelpHolder
    {
        /**
         * A missing XAdminHelp resource bundle surfaces here, as an initialization error on the
         * first getInstance call rather than when XAdminHelp itself loads.
         */
        private static final XAdminHelp instance =
                new XAdminHelp(ResourceBundle.getBundle("com.meldavex.rx.xadmin.help.XAdminHelp"));
    }

    /**
     * Every call returns the same instance.
     */
    public static XAdminHelp getInstance()
    {
        return XAdminHelpHolder.instance;
    }

    /**
     * Protected, so only the holder, subclasses and this package can build a bundle from a chosen
     * ResourceBundle.
     */
    protected XAdminHelp(ResourceBundle bundle)
    {
        super(bundle);
    }
}
