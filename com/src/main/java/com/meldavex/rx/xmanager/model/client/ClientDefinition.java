/*
 * Holds the editable definition of a client connection: host, host type reference, user, password,
 * command lists, default session and start-up flags, plus one settings object per connection
 * protocol. Each setter changes its field only when the new value differs, then fires a property
 * change carrying the old and new value, keyed by the Property constants at the top. All six
 * protocol settings objects live as long as the definition. connectionType only chooses which one
 * getConnectionSettings returns, and changing it also fires an event for that derived value.
 * equals and hashCode cover every field.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.IHasDefaultSession;
import com.meldavex.rx.xmanager.model.host.HostType;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.NamedReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class ClientDefinition extends AbstractIdentifiableModel implements IHasDefaultSession {

	// Property descriptors tie each bean property name to its value type. The setters pass them to
	// firePropertyChange to say which property changed.
	public static final Property<ClientDefinition, String> HOST = Property.get(ClientDefinition.class, String.class, "host");
	public static final Property<ClientDefinition, ModelReference<HostType>> HOST_TYPE = Property.get(ClientDefinition.class, ModelReference.class, "hostType");
	@SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
	public static final Property<ClientDefinition, ConnectionType> CONNECTION_TYPE = Property.get(ClientDefinition.class, ConnectionType.class, "connectionType");
	// A derived property with no field named connectionSettings: its value comes from
	// getConnectionSettings, and only setConnectionType fires it.
	@SkipPropertyCheck
	public static final Property<ClientDefinition, ConnectionSettings> CONNECTION_SETTINGS = Property.get(ClientDefinition.class, ConnectionSettings.class, "connectionSettings");
	public static final Property<ClientDefinition, TelnetConnectionSettings> TELNET_SETTINGS = Property.get(ClientDefinition.class, TelnetConnectionSettings.class, "telnetSettings");
	public static final Property<ClientDefinition, RLoginConnectionSettings> RLOGIN_SETTINGS = Property.get(ClientDefinition.class, RLoginConnectionSettings.class, "rloginSettings");
	public static final Property<ClientDefinition, RExecConnectionSettings> REXEC_SETTINGS = Property.get(ClientDefinition.class, RExecConnectionSettings.class, "rexecSettings");
	public static final Property<ClientDefinition, RshConnectionSettings> RSH_SETTINGS = Property.get(ClientDefinition.class, RshConnectionSettings.class, "rshSettings");
	public static final Property<ClientDefinition, SSHConnectionSettings> SSH_SETTINGS = Property.get(ClientDefinition.class, SSHConnectionSettings.class, "sshSettings");
	public static final Property<ClientDefinition, LocalExecConnectionSettings> LOCAL_EXEC_SETTINGS = Property.get(ClientDefinition.class, LocalExecConnectionSettings.class, "localExecSettings");
	public static final Property<ClientDefinition, String> USER = Property.get(ClientDefinition.class, String.class, "user");
	public static final Property<ClientDefinition, ApplicationCommandList> COMMAND_LIST = Property.get(ClientDefinition.class, ApplicationCommandList.class, "commandList");
	public static final Property<ClientDefinition, ModelReference<SessionDefinition>> DEFAULT_SESSION = Property.get(ClientDefinition.class, ModelReference.class, "defaultSession");
	public static final Property<ClientDefinition, Boolean> START_NEW_SESSION = Property.get(ClientDefinition.class, Boolean.class, "startNewSession");
	public static final Property<ClientDefinition, Boolean> AUTO_START = Property.get(ClientDefinition.class, Boolean.class, "autoStart");
	public static final Property<ClientDefinition, Boolean> PROMPT_EXTENSIONS_REQUIRED = Property.get(ClientDefinition.class, Boolean.class, "promptExtensionsRequired");
	// The descriptors below have package access, matching their package-private getters and
	// setters.
	@SuppressWarnings("WeakerAccess")
	static final Property<ClientDefinition, String> PASSWORD = Property.get(ClientDefinition.class, String.class, "password");
	static final Property<ClientDefinition, Boolean> OVERRIDE_HOST_TYPE = Property.get(ClientDefinition.class, Boolean.class, "overrideHostType");
	static final Property<ClientDefinition, LoginCommandList> LOGIN_COMMAND_LIST = Property.get(ClientDefinition.class, LoginCommandList.class, "loginCommandList");
	static final Property<ClientDefinition, Boolean> NEVER_CLOSE_CONNECTION = Property.get(ClientDefinition.class, Boolean.class, "neverCloseConnection");

	@NotNull
	private String host = "";
	@NotNull
	private ModelReference<HostType> hostType = new NamedReference<>();
	@NotNull
	private ConnectionType connectionType = ConnectionType.SSH;
	// Each protocol settings object is created once with a back-reference to this definition and
	// is final. Values entered for an inactive protocol therefore survive a change of
	// connectionType.
	@NotNull
	private final TelnetConnectionSettings telnetSettings = new TelnetConnectionSettings(this);
	@NotNull
	private final RLoginConnectionSettings rloginSettings = new RLoginConnectionSettings(this);
	@NotNull
	private final RExecConnectionSettings rexecSettings = new RExecConnectionSettings(this);
	@NotNull
	private final RshConnectionSettings rshSettings = new RshConnectionSettings(this);
	@NotNull
	private final SSHConnectionSettings sshSettings = new SSHConnectionSettings(this);
	@NotNull
	private final LocalExecConnectionSettings localExecSettings = new LocalExecConnectionSettings(this);
	@NotNull
	private String user = "";
	@NotNull
	private final ApplicationCommandList commandList = new ApplicationCommandList();
	@NotNull
	private ModelReference<SessionDefinition> defaultSession = new NamedReference<>();
	private boolean startNewSession = false;
	@NotNull
	private String password = "";
	private boolean overrideHostType;
	// The only field with no non-null default. Null means there is no login command list, and
	// equals and hashCode handle null explicitly.
	private LoginCommandList loginCommandList = null;
	private boolean neverCloseConnection;
	private boolean autoStart;
    private boolean promptExtensionsRequired;

    /**
	 * Instantiates a new ClientDefinition.
	 * @param id the id of the ClientDefinition.
	 */
	public ClientDefinition(UUID id) {
		super(id, "");
	}

	@NotNull
	public final String getHost() {
		return host;
	}

	// Fires HOST only when the inherited two-argument equals reports a difference. The old value
	// is kept in temp because the field is overwritten before the event. Every setter here follows
	// the same compare, assign, fire order.
	public final void setHost(@NotNull String host) {
		if (!equals(this.host, host)) {
			String temp = this.host;
			this.host = host;
			firePropertyChange(HOST, temp, this.host);
		}
	}

	@NotNull
	public final ModelReference<HostType> getHostType() {
		return hostType;
	}

	public final void setHostType(@NotNull ModelReference<HostType> hostType) {
		if (!equals(this.hostType, hostType)) {
			ModelReference<HostType> temp = this.hostType;
			this.hostType = hostType;
			firePropertyChange(HOST_TYPE, temp, this.hostType);
		}
	}

	@NotNull
	public final ConnectionType getConnectionType() {
		return connectionType;
	}

	// Enum constants are compared by identity, so the events fire only for a real change of type.
	public final void setConnectionType(@NotNull ConnectionType connectionType) {
		if (this.connectionType != connectionType) {
			ConnectionType oldType = this.connectionType;
			// Must be read before the assignment, because getConnectionSettings derives its result
			// from connectionType. For example, going from SSH to TELNET fires CONNECTION_TYPE
			// (SSH, TELNET) and then CONNECTION_SETTINGS (sshSettings, telnetSettings).
			ConnectionSettings oldSettings = getConnectionSettings();
			this.connectionType = connectionType;
			firePropertyChange(CONNECTION_TYPE, oldType, this.connectionType);
			firePropertyChange(CONNECTION_SETTINGS, oldSettings, getConnectionSettings());
		}
	}

	// Maps the current connection type to its settings object, one case per protocol. The default
	// branch throws for any constant not listed.
	@NotNull
	public final ConnectionSettings getConnectionSettings() {
		switch (connectionType) {
			case TELNET:
				return telnetSettings;
			case RLOGIN:
				return rloginSettings;
			case REXEC:
				return rexecSettings;
			case RSH:
				return rshSettings;
			case SSH:
				return sshSettings;
			case LOCAL_EXEC:
				return getLocalExecSettings();
			default:
				throw new RuntimeException("connectionType not handled or null");
		}
	}

	@NotNull
	public final TelnetConnectionSettings getTelnetSettings() {
		return telnetSettings;
	}

	@NotNull
	public final RLoginConnectionSettings getRloginSettings() {
		return rloginSettings;
	}

	@NotNull
	public final RExecConnectionSettings getRexecSettings() {
		return rexecSettings;
	}

	@NotNull
	public final RshConnectionSettings getRshSettings() {
		return rshSettings;
	}

	@NotNull
	public final SSHConnectionSettings getSshSettings() {
		return sshSettings;
	}

	@NotNull
	public final LocalExecConnectionSettings getLocalExecSettings() {
		return localExecSettings;
	}

	@NotNull
	public final String getUser() {
		return user;
	}

	public final void setUser(@NotNull String user) {
		if (!equals(this.user, user)) {
			String temp = this.user;
			this.user = user;
			firePropertyChange(USER, temp, this.user);
		}
	}

	@NotNull
	public final ApplicationCommandList getCommandList() {
		return commandList;
	}

	@NotNull
	final String getPassword() {
		return password;
	}

	// Like its getter and descriptor, this is package-private, so only code in this package can
	// read or change the password.
	final void setPassword(@NotNull String password) {
		if (!equals(this.password, password)) {
			String temp = this.password;
			this.password = password;
			firePropertyChange(PASSWORD, temp, this.password);
		}
	}

	final boolean isOverrideHostType() {
		return overrideHostType;
	}

	final void setOverrideHostType(boolean overrideHostType) {
		if (this.overrideHostType != overrideHostType) {
			boolean temp = this.overrideHostType;
			this.overrideHostType = overrideHostType;
			firePropertyChange(OVERRIDE_HOST_TYPE, temp, this.overrideHostType);
		}
	}

	@Nullable
	final LoginCommandList getLoginCommandList() {
		return loginCommandList;
	}

	// A null argument is accepted and clears the login command list; an event fires only if the
	// old value differed.
	final void setLoginCommandList(@Nullable LoginCommandList loginCommandList) {
		if (!equals(this.loginCommandList, loginCommandList)) {
			CommandList temp = this.loginCommandList;
			this.loginCommandList = loginCommandList;
			firePropertyChange(LOGIN_COMMAND_LIST, temp, this.loginCommandList);
		}
	}

	final boolean isNeverCloseConnection() {
		return neverCloseConnection;
	}

	final void setNeverCloseConnection(boolean neverCloseConnection) {
		if (this.neverCloseConnection != neverCloseConnection) {
			boolean temp = this.neverCloseConnection;
			this.neverCloseConnection = neverCloseConnection;
			firePropertyChange(NEVER_CLOSE_CONNECTION, temp, this.neverCloseConnection);
		}
	}

	// True only when the type is SSH and the SSH settings have the rweb proxy flag set. For every
	// other type the flag on sshSettings is ignored.
	public final boolean isSshRWebConnected() {
		return getConnectionType() == ConnectionType.SSH && getSshSettings().isUseRwebProxy();
	}

	@NotNull
	@Override
	public final ModelReference<SessionDefinition> getDefaultSession() {
		return defaultSession;
	}

	@Override
	public final void setDefaultSession(@NotNull ModelReference<SessionDefinition> defaultSession) {
		if (!equals(this.defaultSession, defaultSession)) {
			ModelReference<SessionDefinition> temp = this.defaultSession;
			this.defaultSession = defaultSession;
			firePropertyChange(DEFAULT_SESSION, temp, this.defaultSession);
		}
	}

	public final boolean isStartNewSession() {
		return startNewSession;
	}

	public final void setStartNewSession(boolean startNewSession) {
		if (this.startNewSession != startNewSession) {
			boolean temp = this.startNewSession;
			this.startNewSession = startNewSession;
			firePropertyChange(START_NEW_SESSION, temp, this.startNewSession);
		}
	}

	public final boolean isAutoStart() {
		return autoStart;
	}

	public final void setAutoStart(boolean autoStart) {
		if (this.autoStart != autoStart) {
			boolean temp = this.autoStart;
			this.autoStart = autoStart;
			firePropertyChange(AUTO_START, temp, this.autoStart);
		}
	}

    public boolean isPromptExtensionsRequired() {
        return promptExtensionsRequired;
    }

    public final void setPromptExtensionsRequired(boolean promptExtensionsRequired) {
        if (this.promptExtensionsRequired != promptExtensionsRequired) {
            boolean temp = this.promptExtensionsRequired;
            this.promptExtensionsRequired = promptExtensionsRequired;
            firePropertyChange(PROMPT_EXTENSIONS_REQUIRED, temp, this.promptExtensionsRequired);
        }
    }

    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		ClientDefinition that = (ClientDefinition) obj;

		//noinspection SimplifiableIfStatement
		if (neverCloseConnection != that.neverCloseConnection) {
			return false;
		}
		if (overrideHostType != that.overrideHostType) {
			return false;
		}
		if (startNewSession != that.startNewSession) {
			return false;
		}
		if (connectionType != that.connectionType) {
			return false;
		}
		if (autoStart != that.autoStart) {
			return false;
		}
        if (promptExtensionsRequired != that.promptExtensionsRequired) {
            return false;
        }
		if (!commandList.equals(that.commandList)) {
			return false;
		}
		if (!defaultSession.equals(that.defaultSession)) {
			return false;
		}
		if (!host.equals(that.host)) {
			return false;
		}
		if (!hostType.equals(that.hostType)) {
			return false;
		}
		if (!localExecSettings.equals(that.localExecSettings)) {
			return false;
		}
		if (!password.equals(that.password)) {
			return false;
		}
		if (!rexecSettings.equals(that.rexecSettings)) {
			return false;
		}
		if (!rloginSettings.equals(that.rloginSettings)) {
			return false;
		}
		if (!rshSettings.equals(that.rshSettings)) {
			return false;
		}
		if (!sshSettings.equals(that.sshSettings)) {
			return false;
		}
		if (!telnetSettings.equals(that.telnetSettings)) {
			return false;
		}
		if (!user.equals(that.user)) {
			return false;
		}
		// Null-safe: two null login command lists count as equal, and null never equals a non-null
		// list.
		return !(loginCommandList != null ? !loginCommandList.equals(that.loginCommandList) : that.loginCommandList != null);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + host.hashCode();
		result = 31 * result + hostType.hashCode();
		result = 31 * result + connectionType.hashCode();
		result = 31 * result + telnetSettings.hashCode();
		result = 31 * result + rloginSettings.hashCode();
		result = 31 * result + rexecSettings.hashCode();
		result = 31 * result + rshSettings.hashCode();
		result = 31 * result + sshSettings.hashCode();
		result = 31 * result + localExecSettings.hashCode();
		result = 31 * result + user.hashCode();
		result = 31 * result + commandList.hashCode();
		result = 31 * result + defaultSession.hashCode();
		result = 31 * result + (startNewSession ? 1 : 0);
		result = 31 * result + password.hashCode();
		result = 31 * result + (overrideHostType ? 1 : 0);
		result = 31 * result + (loginCommandList != null ? loginCommandList.hashCode() : 0);
		result = 31 * result + (neverCloseConnection ? 1 : 0);
		result = 31 * result + (autoStart ? 1 : 0);
        result = 31 * result + (promptExtensionsRequired ? 1 : 0);
		return result;
	}
}
