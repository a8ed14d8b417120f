/*
 * Describes one X client definition: the remote user and host, the host type, the command to run,
 * and the connection type with a config for each supported protocol. It also holds a default
 * session reference and three start-up flags, all marshalled as the x-client XML type. create
 * fills every field with defaults, and addEntry wraps the element into a settings file entry. The
 * overrides for reference fix-up, UUID munging and name de-tokenizing each act on the default
 * session reference, and munging also touches the SSH SOCKS proxy reference. equals and hashCode
 * cover every field declared here plus the superclass state.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.template.util.TemplateGenerator;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "x-client")
public class XClientElement extends DefinitionElement
{
  public static final String LOCAL_NAME = "x-client";

  /**
   * Passing three nulls yields SSH, no edit mode, and whatever SshConfigElement.create does with a
   * null FIPS flag.
   */
  public static XClientElement create()
  {
    return create(null, null, null);
  }

  public static XClientElement create(@Nullable ConnectionType connectionType, @Nullable Boolean fipsMode, @Nullable Boolean isRWebEditMode)
  {
    // A null flag counts as false, so only Boolean.TRUE turns on edit mode; a null connection type
    // falls back to SSH.
    boolean rWebEditMode = isRWebEditMode != null && isRWebEditMode;
    ConnectionType connType = connectionType == null ? ConnectionType.SSH : connectionType;
    XClientElement definition = new XClientElement();
    definition.setId(UUID.randomUUID());
    // The display name comes from the resource string table, while user and host start as empty
    // strings.
    definition.setName(getResourceString("XClientsP_VALUE_NewXClientTitle"));
    definition.setUser(""); //$NON-NLS-1$
    definition.setHost(""); //$NON-NLS-1$
    definition.setHostTypeRef(HostTypeElement.createNewLinuxRef());

    // Builds single-command mode with one shell prompt entry that carries the %prompt% token.
    AppCommandsElement commands = new AppCommandsElement();
    commands.setSingleCommand(true);
    commands.getCommands().add(new ShellPromptElement("%prompt%", "", false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    definition.setCommands(commands);

    definition.setConnectionType(connType);
    // Every protocol config is created whatever the connection type, so changing connectionType
    // later still finds its config present; only the SSH config receives the FIPS flag.
    definition.setTelnetConfig(TelnetConfigElement.create());
    definition.setRloginConfig(RloginConfigElement.create());
    definition.setRexecConfig(RexecConfigElement.create());
    definition.setRshConfig(RshConfigElement.create());
    definition.setSshConfig(SshConfigElement.create(fipsMode));
    definition.setLocalExecConfig(LocalExecConfigElement.create());

    // In edit mode the default session points at a fixed UUID and the client auto-starts.
    // Otherwise the reference holds new UUID(0, 0), which mungeUUID then leaves alone. In both
    // cases the reference gets an empty name.
    definition.setDefaultSessionRef(new DefinitionRefElement(rWebEditMode ? UUID.fromString("67038131-483b-4f80-9336-a37715e02f99") : new UUID(0, 0), "")); //$NON-NLS-1$ //$NON-NLS-2$
    definition.setStartNewSession(false);
    definition.setAutoStart(rWebEditMode);
    definition.setPromptExtensionsRequired(true);
    return definition;
  }

  @XmlElement(name = "user", required = true)
  private String user;

  @XmlElement(name = "host", required = true)
  private String host;

  @XmlElement(name = "host-type-ref", required = true)
  private DefinitionRefElement hostTypeRef;

  @XmlElement(name = "commands", required = true)
  private AppCommandsElement commands;

  @XmlElement(name = "connection-type", required = true)
  private ConnectionType connectionType;

  /**
   * The protocol configs are optional in the XML, unlike the fields above, so a loaded element may
   * have any of them null; equals and hashCode handle null for each one.
   */
  @XmlElement(name = "telnet-config", required = false)
  private TelnetConfigElement telnetConfig;

  @XmlElement(name = "rlogin-config", required = false)
  private RloginConfigElement rloginConfig;

  @XmlElement(name = "rexec-config", required = false)
  private RexecConfigElement rexecConfig;

  @XmlElement(name = "rsh-config", required = false)
  private RshConfigElement rshConfig;

  @XmlElement(name = "ssh-config", required = false)
  private SshConfigElement sshConfig;

  @XmlElement(name = "local-exec-config", required = false)
  private LocalExecConfigElement localExecConfig;

  @XmlElement(name = "default-session-ref", required = true)
  private DefinitionRefElement defaultSessionRef;

  @XmlElement(name = "start-new-session", required = true)
  private boolean startNewSession;

  @XmlElement(name = "auto-start", required = true)
  private boolean autoStart;

  @XmlElement(name = "prompt-extensions-required", required = true)
  private boolean promptExtensionsRequired;

  public XClientElement()
  {
  }

  /**
   * Wraps this element in a new XClientEntry stamped with the given lastModified and appends it to
   * the settings file's X client list. Nothing checks for an existing entry with the same id, so
   * calling this twice adds two entries.
   */
  @Override
  public void addEntry(SettingsFile settingsFile, long lastModified)
  {
    settingsFile.getXClients().add(XClientEntry.create(this, lastModified));
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public DefinitionRefElement getHostTypeRef()
  {
    return hostTypeRef;
  }

  public void setHostTypeRef(DefinitionRefElement hostTypeRef)
  {
    this.hostTypeRef = hostTypeRef;
  }

  public AppCommandsElement getCommands()
  {
    return commands;
  }

  public void setCommands(AppCommandsElement commands)
  {
    this.commands = commands;
  }

  public ConnectionType getConnectionType()
  {
    return connectionType;
  }

  public void setConnectionType(ConnectionType connectionType)
  {
    this.connectionType = connectionType;
  }

  public TelnetConfigElement getTelnetConfig()
  {
    return telnetConfig;
  }

  public void setTelnetConfig(TelnetConfigElement telnetConfig)
  {
    this.telnetConfig = telnetConfig;
  }

  public RloginConfigElement getRloginConfig()
  {
    return rloginConfig;
  }

  public void setRloginConfig(RloginConfigElement rloginConfig)
  {
    this.rloginConfig = rloginConfig;
  }

  public RexecConfigElement getRexecConfig()
  {
    return rexecConfig;
  }

  public void setRexecConfig(RexecConfigElement rexecConfig)
  {
    this.rexecConfig = rexecConfig;
  }

  public RshConfigElement getRshConfig()
  {
    return rshConfig;
  }

  public void setRshConfig(RshConfigElement rshConfig)
  {
    this.rshConfig = rshConfig;
  }

  public SshConfigElement getSshConfig()
  {
    return sshConfig;
  }

  public void setSshConfig(SshConfigElement sshConfig)
  {
    this.sshConfig = sshConfig;
  }

  public LocalExecConfigElement getLocalExecConfig()
  {
    return localExecConfig;
  }

  public void setLocalExecConfig(LocalExecConfigElement localExecConfig)
  {
    this.localExecConfig = localExecConfig;
  }

  public DefinitionRefElement getDefaultSessionRef()
  {
    return defaultSessionRef;
  }

  public void setDefaultSessionRef(DefinitionRefElement defaultSessionRef)
  {
    this.defaultSessionRef = defaultSessionRef;
  }

  public boolean isStartNewSession()
  {
    return startNewSession;
  }

  public void setStartNewSession(boolean startNewSession)
  {
    this.startNewSession = startNewSession;
  }

  public boolean isAutoStart()
  {
    return autoStart;
  }

  public void setAutoStart(boolean autoStart)
  {
    this.autoStart = autoStart;
  }

  public boolean isPromptExtensionsRequired()
  {
    return promptExtensionsRequired;
  }

  public void setPromptExtensionsRequired(boolean promptExtensionsRequired)
  {
    this.promptExtensionsRequired = promptExtensionsRequired;
  }

  @Override
  public void fixUpReferences(UUID oldUUID, UUID newUUID, String newName)
  {
    // Only the default session reference is handed to fixReference with the old id, new id and new
    // name; the host type reference and the SOCKS proxy reference are not.
    fixReference(defaultSessionRef, oldUUID, newUUID, newName);
  }

  @Override
  public void mungeUUID(UUID principalUUID)
  {
    // The superclass munges its own state first; then each reference is munged with
    // SettingsFile.mungeUUID against the principal's UUID.
    super.mungeUUID(principalUUID);

    // Munge the default session UUID
    if (defaultSessionRef.getId().compareTo(new UUID(0, 0)) != 0)
    {
      defaultSessionRef.setId(SettingsFile.mungeUUID(defaultSessionRef.getId(), principalUUID));
    }
    
    // Munge the SOCKS proxy settings
    if (sshConfig != null && sshConfig.getSocksProxyRef() != null &&
        sshConfig.getSocksProxyRef().getId().compareTo(new UUID(0, 0)) != 0)
    {
      sshConfig.getSocksProxyRef().setId(SettingsFile.mungeUUID(sshConfig.getSocksProxyRef().getId(), principalUUID));
    }
  }

  @Override
  public void deTokenizeName()
  {
    super.deTokenizeName();

    // After the superclass handles its own name, the default session reference's name goes through
    // TemplateGenerator.translateName, so defaultSessionRef must be set.
    defaultSessionRef.setName(TemplateGenerator.translateName(defaultSessionRef.getName()));
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    XClientElement that = (XClientElement) o;

    // Compares every field declared here, null-safe for objects; connectionType is an enum, so ==
    // is enough.
    return (commands != null ? commands.equals(that.commands) : that.commands == null) &&
        (host != null ? host.equals(that.host) : that.host == null) &&
        (hostTypeRef != null ? hostTypeRef.equals(that.hostTypeRef) : that.hostTypeRef == null) &&
        (rexecConfig != null ? rexecConfig.equals(that.rexecConfig) : that.rexecConfig == null) &&
        (rloginConfig != null ? rloginConfig.equals(that.rloginConfig) : that.rloginConfig == null) &&
        (rshConfig != null ? rshConfig.equals(that.rshConfig) : that.rshConfig == null) &&
        (sshConfig != null ? sshConfig.equals(that.sshConfig) : that.sshConfig == null) &&
        (telnetConfig != null ? telnetConfig.equals(that.telnetConfig) : that.telnetConfig == null) &&
        (localExecConfig != null ? localExecConfig.equals(that.localExecConfig) : that.localExecConfig == null) &&
        (user != null ? user.equals(that.user) : that.user == null) &&
        (defaultSessionRef != null ? defaultSessionRef.equals(that.defaultSessionRef) : that.defaultSessionRef == null) &&
        connectionType == that.connectionType &&
        startNewSession == that.startNewSession &&
        autoStart == that.autoStart &&
        promptExtensionsRequired == that.promptExtensionsRequired;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + (user != null ? user.hashCode() : 0);
    result = 31 * result + (host != null ? host.hashCode() : 0);
    result = 31 * result + (hostTypeRef != null ? hostTypeRef.hashCode() : 0);
    result = 31 * result + (commands != null ? commands.hashCode() : 0);
    result = 31 * result + (connectionType != null ? connectionType.hashCode() : 0);
    result = 31 * result + (telnetConfig != null ? telnetConfig.hashCode() : 0);
    result = 31 * result + (rloginConfig != null ? rloginConfig.hashCode() : 0);
    result = 31 * result + (rexecConfig != null ? rexecConfig.hashCode() : 0);
    result = 31 * result + (rshConfig != null ? rshConfig.hashCode() : 0);
    result = 31 * result + (sshConfig != null ? sshConfig.hashCode() : 0);
    result = 31 * result + (localExecConfig != null ? localExecConfig.hashCode() : 0);
    result = 31 * result + (defaultSessionRef != null ? defaultSessionRef.hashCode() : 0);
    // Booleans contribute 1 or 0, which keeps the hash consistent with the field-by-field equals.
    result = 31 * result + (startNewSession ? 1 : 0);
    result = 31 * result + (autoStart ? 1 : 0);
    result = 31 * result + (promptExtensionsRequired ? 1 : 0);
    return result;
  }

}
