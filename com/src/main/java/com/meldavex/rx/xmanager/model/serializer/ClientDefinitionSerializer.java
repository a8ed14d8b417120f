/*
 * Converts client definitions between the editable ClientDefinition model and the
 * XClientSettings/XClientElement form, in both directions. serialize writes the shared fields, the
 * application command list and the settings block for the active connection type only. deserialize
 * fills a new or existing model: it reuses command entries in place and calls the update method
 * for each connection type, replacing absent blocks with default-created elements. SSH algorithm
 * lists are rebuilt by createAlgorithmList so that each enum constant appears exactly once.
 * References in both directions go through the ReferenceMap held by the base class, and the
 * injected factories supply the default SSH element.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.identifiable.definition.AlgorithmType;
import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.CipherElement;
import com.meldavex.rx.identifiable.definition.CipherType;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.ElementFactories;
import com.meldavex.rx.identifiable.definition.ElementFactory;
import com.meldavex.rx.identifiable.definition.HostAuthElement;
import com.meldavex.rx.identifiable.definition.HostAuthType;
import com.meldavex.rx.identifiable.definition.KexElement;
import com.meldavex.rx.identifiable.definition.KexType;
import com.meldavex.rx.identifiable.definition.LocalExecConfigElement;
import com.meldavex.rx.identifiable.definition.MacElement;
import com.meldavex.rx.identifiable.definition.MacType;
import com.meldavex.rx.identifiable.definition.RexecConfigElement;
import com.meldavex.rx.identifiable.definition.RloginConfigElement;
import com.meldavex.rx.identifiable.definition.RshConfigElement;
import com.meldavex.rx.identifiable.definition.ShellLoginElement;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.identifiable.definition.SshAlgorithmElement;
import com.meldavex.rx.identifiable.definition.SshConfigElement;
import com.meldavex.rx.identifiable.definition.TelnetConfigElement;
import com.meldavex.rx.identifiable.definition.UserAuthElement;
import com.meldavex.rx.identifiable.definition.UserAuthType;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.xmanager.model.client.Algorithm;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.CommandSettings;
import com.meldavex.rx.xmanager.model.client.LocalExecConnectionSettings;
import com.meldavex.rx.xmanager.model.client.LoginCommandList;
import com.meldavex.rx.xmanager.model.client.RExecConnectionSettings;
import com.meldavex.rx.xmanager.model.client.RLoginConnectionSettings;
import com.meldavex.rx.xmanager.model.client.RshConnectionSettings;
import com.meldavex.rx.xmanager.model.client.SSHConnectionSettings;
import com.meldavex.rx.xmanager.model.client.TelnetConnectionSettings;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.NamedReference;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

/**
 * Serializer for ClientDefinitions
 */
public class ClientDefinitionSerializer extends AbstractMutableModelSerializer<ClientDefinition, XClientSettings>
{
    /**
     * Supplies the default SshConfigElement used when a stored client has no SSH block. It is read
     * only during deserialization.
     */
    private final ElementFactories factories;

    /**
     * The references map and subject go to the base class. factories is kept here because
     * updateSshSettings needs it.
     */
    public ClientDefinitionSerializer(final ReferenceMap references, final ElementFactories factories, final Subject subject){
        super(ClientDefinition.class, XClientSettings.class, references, subject);
        this.factories = factories;
    }

    @Override
    public XClientSettings serialize(final ClientDefinition model) {
        final XClientSettings settings = new XClientSettings();
        final XClientElement element = new XClientElement();

        settings.setElement(element);

        updateSettings(model, settings);

        element.setUser(model.getUser());
        element.setHost(model.getHost());
        // The host type is stored as an id plus a name, and deserialize turns it back into a model
        // reference through the ReferenceMap.
        element.setHostTypeRef(new DefinitionRefElement(model.getHostType().getId(), model.getHostType().getName()));

        final AppCommandsElement commandsElement = new AppCommandsElement();
        commandsElement.setSingleCommand(model.getCommandList().isSingleCommand());
        // Each command becomes a prompt/response pair, with the model's command text stored as the
        // response. deserialize and createShellLoginElement map it the same way.
        for(final CommandSettings commandModel : model.getCommandList().getCommands()) {
            final ShellPromptElement commandElement = new ShellPromptElement();
            commandElement.setPrompt(commandModel.getPrompt());
            commandElement.setResponse(commandModel.getCommand());
            commandElement.setOptional(commandModel.isOptional());

            commandsElement.getCommands().add(commandElement);
        }
        element.setCommands(commandsElement);
        // A null xauth command stands for "no alternate command". deserialize derives
        // useAlternateXauthCommand from whether this value is null, so the alternate text is not
        // stored while the flag is off.
        if(model.getCommandList().isUseAlternateXauthCommand()){
            commandsElement.setXauthCommand(model.getCommandList().getAlternateXauthCommand());
        }else{
            commandsElement.setXauthCommand(null);
        }

        element.setConnectionType(model.getConnectionType());
        // Only the block for the active connection type is set here. On deserialize, the update
        // methods replace any missing block with a default-created element.
        switch(model.getConnectionType()){
        case TELNET:
            serializeTelnetSettings(model, element);
            break;
        case REXEC:{
            final RexecConfigElement rexecElement = new RexecConfigElement();
            rexecElement.setPassword(model.getRexecSettings().getPassword());

            element.setRexecConfig(rexecElement);
            break;
        }
        case RLOGIN:
            serializeRLoginSettings(model, element);
            break;
        // The rsh and local exec blocks have no fields to copy, so they are written empty.
        case RSH:{
            final RshConfigElement rshElement = new RshConfigElement();
            element.setRshConfig(rshElement);
            break;
        }
        case SSH:
            serializeSshSettings(model, element);
            break;
        case LOCAL_EXEC:{
            final LocalExecConfigElement execElement = new LocalExecConfigElement();
            element.setLocalExecConfig(execElement);
            break;
        }
        }

        element.setDefaultSessionRef(new DefinitionRefElement(model.getDefaultSession().getId(), model.getDefaultSession().getName()));

        element.setStartNewSession(model.isStartNewSession());
        element.setAutoStart(model.isAutoStart());
        element.setPromptExtensionsRequired(model.isPromptExtensionsRequired());

        return settings;
    }

    /**
     * A null shell login records that the host type override is off, and deserialize sets the flag
     * back from its presence. When the override is off, the login list is not written at all.
     */
    private void serializeTelnetSettings(final ClientDefinition model, final XClientElement element) {
        final TelnetConfigElement telnetElement = new TelnetConfigElement();
        telnetElement.setNeverCloseConnection(model.getTelnetSettings().isNeverCloseConnection());

        if(model.getTelnetSettings().isOverrideHostTypeSettings()){
            telnetElement.setShellLogin(createShellLoginElement(model.getTelnetSettings().getLoginCommandList()));
        }else{
            telnetElement.setShellLogin(null);
        }

        telnetElement.setPort(model.getTelnetSettings().getPort());

        telnetElement.setPassword(model.getTelnetSettings().getPassword());

        element.setTelnetConfig(telnetElement);
    }

    private void serializeRLoginSettings(final ClientDefinition model, final XClientElement element) {
        final RloginConfigElement rloginElement = new RloginConfigElement();
        rloginElement.setNeverCloseConnection(model.getRloginSettings().isNeverCloseConnection());

        if(model.getRloginSettings().isOverrideHostTypeSettings()){
            rloginElement.setShellLogin(createShellLoginElement(model.getRloginSettings().getLoginCommandList()));
        }else{
            rloginElement.setShellLogin(null);
        }

        rloginElement.setPassword(model.getRloginSettings().getPassword());

        element.setRloginConfig(rloginElement);
    }

    /**
     * Each of the five algorithm lists is copied in model order with its enabled flag.
     * createAlgorithmList keeps that order when reading it back.
     */
    private void serializeSshSettings(final ClientDefinition model, final XClientElement element) {
        final SshConfigElement sshElement = new SshConfigElement();
        final SSHConnectionSettings sshSettings = model.getSshSettings();

        sshElement.setCompress(sshSettings.isCompressionEnabled());
        sshElement.setPort(sshSettings.getPort());
        sshElement.setTunnelX11(sshSettings.isX11ForwardingEnabled());

        for(int index = 0; index < sshSettings.getKexMethods().size(); index++){
            final Algorithm<KexType> algorithmModel = sshSettings.getKexMethods().get(index);
            final KexElement algorithmElement = new KexElement(algorithmModel.getType(), algorithmModel.isEnabled());
            sshElement.getKexAlgorithms().add(algorithmElement);
        }

        for(int index = 0; index < sshSettings.getUserAuthMethods().size(); index++){
            final Algorithm<UserAuthType> algorithmModel = sshSettings.getUserAuthMethods().get(index);
            final UserAuthElement algorithmElement = new UserAuthElement(algorithmModel.getType(), algorithmModel.isEnabled());
            sshElement.getUserAuthMethods().add(algorithmElement);
        }

        for(int index = 0; index < sshSettings.getCiphers().size(); index++){
            final Algorithm<CipherType> algorithmModel = sshSettings.getCiphers().get(index);
            final CipherElement algorithmElement = new CipherElement(algorithmModel.getType(), algorithmModel.isEnabled());
            sshElement.getCipherAlgorithms().add(algorithmElement);
        }

        for(int index = 0; index < sshSettings.getMacs().size(); index++){
            final Algorithm<MacType> algorithmModel = sshSettings.getMacs().get(index);
            final MacElement algorithmElement = new MacElement(algorithmModel.getType(), algorithmModel.isEnabled());
            sshElement.getMacAlgorithms().add(algorithmElement);
        }

        for(int index = 0; index < sshSettings.getHostAuthMethods().size(); index++){
            final Algorithm<HostAuthType> algorithmModel = sshSettings.getHostAuthMethods().get(index);
            final HostAuthElement algorithmElement = new HostAuthElement(algorithmModel.getType(), algorithmModel.isEnabled());
            sshElement.getHostAuthMethods().add(algorithmElement);
        }

        sshElement.setAlwaysPromptForUserKey(sshSettings.isAlwaysPromptForUserKey());
        sshElement.setUseCertForX509Auth(sshSettings.isUseCertForX509Auth());

        sshElement.setQuietMode(sshSettings.isQuietMode());

        sshElement.setUseRwebProxy(sshSettings.isUseRwebProxy());
        sshElement.setRwebProxyHost(sshSettings.getRwebProxyHost());
        final Integer port = sshSettings.getRwebProxyPort();
        // A missing rweb proxy port is written as 0.
        sshElement.setRwebProxyPort(port == null ? 0 : port.intValue());
        // A nil-id socks reference is left unset. deserialize turns the resulting null into an
        // empty NamedReference.
        if(!sshSettings.getSocksProxyRef().isNilId()){
            sshElement.setSocksProxyRef(new DefinitionRefElement(sshSettings.getSocksProxyRef().getId(), sshSettings.getSocksProxyRef().getName()));
        }

        element.setSshConfig(sshElement);
    }

    @Override
    public ClientDefinition deserialize(final XClientSettings identifiable) {
        // The model is constructed with the stored id, then filled by the two-argument form.
        final ClientDefinition model = new ClientDefinition(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(final XClientSettings identifiable, final ClientDefinition model) {
        final XClientElement element = identifiable.getElement();
        // The base-class update runs before any client-specific field is copied.
        updateModel(identifiable, model);

        model.setUser(element.getUser());
        model.setHost(element.getHost());
        model.setHostType(getReferences().createReference(element.getHostTypeRef()));

        final AppCommandsElement commandsElement = element.getCommands();
        final ApplicationCommandList commandsModel = model.getCommandList();

        commandsModel.setSingleCommand(commandsElement.isSingleCommand());
        int commandIndex = 0;
        // Commands are reconciled by position: existing CommandSettings objects are updated in
        // place, extra ones are appended, and surplus ones are removed from the end. Example: the
        // model holds 3 commands and the element holds 1, so the first is overwritten and the loop
        // below removes the other two.
        for(final ShellPromptElement commandElement : commandsElement.getCommands()) {
            final CommandSettings commandModel;
            if(commandIndex < commandsModel.getCommands().size()){
                commandModel = commandsModel.getCommands().get(commandIndex);
            }else{
                commandModel = new CommandSettings();
                commandsModel.getCommands().add(commandModel);
            }

            commandModel.setPrompt(commandElement.getPrompt());
            commandModel.setCommand(commandElement.getResponse());
            commandModel.setOptional(commandElement.isOptional());

            commandIndex++;
        }
        while(commandIndex < commandsModel.getCommands().size()){
            commandsModel.getCommands().remove(commandsModel.getCommands().size() - 1);
        }
        // This is the inverse of serialize: a non-null xauth command turns the alternate command
        // on. When it is null, the flag is cleared and the previously held alternate text is left
        // as it was.
        if(commandsElement.getXauthCommand() != null){
            commandsModel.setUseAlternateXauthCommand(true);
            commandsModel.setAlternateXauthCommand(commandsElement.getXauthCommand());
        }else{
            commandsModel.setUseAlternateXauthCommand(false);
        }

        final ConnectionType type = element.getConnectionType();

        // First pass: every connection type except the active one is updated from its block. The
        // active one is applied in the switch below, so for each of the six types its update
        // method runs exactly once.
        if(type != ConnectionType.TELNET){
            updateTelnetSettings(element.getTelnetConfig(), model.getTelnetSettings());
        }

        if(type != ConnectionType.REXEC){
            updateRExecSettings(element.getRexecConfig(), model.getRexecSettings());
        }

        if(type != ConnectionType.RLOGIN){
            updateRLoginSettings(element.getRloginConfig(), model.getRloginSettings());
        }

        if(type != ConnectionType.RSH){
            updateRshSettings(element.getRshConfig(), model.getRshSettings());
        }

        if(type != ConnectionType.SSH){
            // The default SSH element comes from the injected factory rather than from a static
            // create method.
            updateSshSettings(element.getSshConfig(), model.getSshSettings(), factories.getSshConfigElementFactory());
        }

        if(type != ConnectionType.LOCAL_EXEC){
            updateLocalExecSettings(element.getLocalExecConfig(), model.getLocalExecSettings());
        }

        //Copy the currently active protocol settings
        model.setConnectionType(element.getConnectionType());
        switch(type){
        case TELNET:
            updateTelnetSettings(element.getTelnetConfig(), model.getTelnetSettings());
            break;

        case REXEC:
            updateRExecSettings(element.getRexecConfig(), model.getRexecSettings());
            break;

        case RLOGIN:
            updateRLoginSettings(element.getRloginConfig(), model.getRloginSettings());
            break;

        case RSH:
            updateRshSettings(element.getRshConfig(), model.getRshSettings());
            break;

        case SSH:
            updateSshSettings(element.getSshConfig(), model.getSshSettings(), factories.getSshConfigElementFactory());
            break;

        case LOCAL_EXEC:
            updateLocalExecSettings(element.getLocalExecConfig(), model.getLocalExecSettings());
            break;
        }

        // The default session reference is rebuilt through the ReferenceMap, in the same way as
        // the host type.
        model.setDefaultSession(getReferences().createReference(element.getDefaultSessionRef()));

        model.setStartNewSession(element.isStartNewSession());
        model.setAutoStart(element.isAutoStart());
        model.setPromptExtensionsRequired(element.isPromptExtensionsRequired());
    }

    /**
     * Shared by the telnet and rlogin writers. It is the inverse of updateLoginCommandList: each
     * command is stored as the response of a prompt element, followed by the command prompt and
     * prompt timeout.
     */
    private static ShellLoginElement createShellLoginElement(final LoginCommandList model){
        final ShellLoginElement element = new ShellLoginElement();

        for(final CommandSettings commandModel : model.getCommands()) {
            final ShellPromptElement commandElement = new ShellPromptElement();
            commandElement.setPrompt(commandModel.getPrompt());
            commandElement.setResponse(commandModel.getCommand());
            commandElement.setOptional(commandModel.isOptional());

            element.getLoginPrompts().add(commandElement);
        }

        element.setCommandPrompt(model.getCommandPrompt());
        element.setPromptTimeout(model.getPromptTimeout());

        return element;
    }

    /**
     * A null element is replaced by TelnetConfigElement.create(), so a client stored without a
     * telnet block receives that element's values.
     */
    private static void updateTelnetSettings(TelnetConfigElement element, final TelnetConnectionSettings model) {
        if(element == null){
            element = TelnetConfigElement.create();
        }

        model.setNeverCloseConnection(element.isNeverCloseConnection());

        // The override flag follows whether a shell login is present. An existing login list is
        // updated in place; otherwise a new one is filled first and then attached. When the
        // override is off, the model's list is kept untouched.
        if(element.getShellLogin() != null){
            model.setOverrideHostTypeSettings(true);
            LoginCommandList loginCommandList = model.getLoginCommandList();
            if(loginCommandList != null){
                updateLoginCommandList(element.getShellLogin(), loginCommandList);
            }else{
                loginCommandList = new LoginCommandList();
                updateLoginCommandList(element.getShellLogin(), loginCommandList);

                model.setLoginCommandList(loginCommandList);
            }
        }else{
            model.setOverrideHostTypeSettings(false);
        }

        model.setPort(element.getPort());

        model.setPassword(element.getPassword());
    }

    private static void updateRExecSettings(RexecConfigElement element, final RExecConnectionSettings model) {
        if(element == null){
            element = RexecConfigElement.create();
        }

        model.setPassword(element.getPassword());
    }

    /**
     * Same steps as the telnet update, except that rlogin carries no port.
     */
    private static void updateRLoginSettings(RloginConfigElement element, final RLoginConnectionSettings model) {
        if(element == null){
            element = RloginConfigElement.create();
        }

        model.setNeverCloseConnection(element.isNeverCloseConnection());

        if(element.getShellLogin() != null){
            model.setOverrideHostTypeSettings(true);
            LoginCommandList loginCommandList = model.getLoginCommandList();
            if(loginCommandList != null){
                updateLoginCommandList(element.getShellLogin(), loginCommandList);
            }else{
                loginCommandList = new LoginCommandList();
                updateLoginCommandList(element.getShellLogin(), loginCommandList);

                model.setLoginCommandList(loginCommandList);
            }
        }else{
            model.setOverrideHostTypeSettings(false);
        }

        model.setPassword(element.getPassword());
    }

    private static void updateRshSettings(RshConfigElement element, final RshConnectionSettings model) {

    }

    /**
     * Unlike the telnet and rlogin updates, this one is an instance method, because the socks
     * reference needs getReferences().
     */
    private void updateSshSettings(@Nullable SshConfigElement element, final SSHConnectionSettings model, final ElementFactory<SshConfigElement> sshConfigElementFactory) {
        if(element == null){
            element = sshConfigElementFactory.create();
        }

        model.setCompressionEnabled(element.isCompress());
        model.setPort(element.getPort());
        model.setX11ForwardingEnabled(element.isTunnelX11());

        // Each algorithm list is replaced by a newly built list rather than being updated in
        // place.
        model.setKexMethods(createAlgorithmList(element.getKexAlgorithms(), KexType.class));
        model.setCiphers(createAlgorithmList(element.getCipherAlgorithms(), CipherType.class));
        model.setMacs(createAlgorithmList(element.getMacAlgorithms(), MacType.class));
        model.setUserAuthMethods(createAlgorithmList(element.getUserAuthMethods(), UserAuthType.class));
        model.setHostAuthMethods(createAlgorithmList(element.getHostAuthMethods(), HostAuthType.class));

        model.setAlwaysPromptForUserKey(element.isAlwaysPromptForUserKey());
        model.setUseCertForX509Auth(element.isUseCertForX509Auth());

        model.setQuietMode(element.isQuietMode());

        model.setUseRwebProxy(element.isUseRwebProxy());
        model.setRwebProxyHost(element.getRwebProxyHost());
        model.setRwebProxyPort(element.getRwebProxyPort());
        // A null socks reference yields an empty NamedReference, so the model gets a non-null
        // reference here.
        final ModelReference<SocksProxyDefinition> socksRef = element.getSocksProxyRef() == null ? new NamedReference<SocksProxyDefinition>() : getReferences().createReference(element.getSocksProxyRef());
        model.setSocksProxyRef(socksRef);
    }

    private static void updateLocalExecSettings(LocalExecConfigElement element, final LocalExecConnectionSettings model) {

    }

    /**
     * Builds a list that holds each constant of enumType exactly once. Element entries come first,
     * in their stored order and with their enabled flag; a repeated constant keeps only its first
     * entry, and an element whose enum value is null is skipped because EnumSet.remove returns
     * false. Constants missing from the elements follow in declaration order. Example: constants
     * A, B, C and elements [B on, A off, B off] give [B on, A off, C off].
     */
    public static <EnumType extends Enum> OrderableList<Algorithm<EnumType>> createAlgorithmList(final List<? extends SshAlgorithmElement<EnumType>> algorithmElements, final Class<EnumType> enumType){
        final Set<EnumType> types = EnumSet.allOf(enumType);

        final MutableArrayList<Algorithm<EnumType>> algorithms = new MutableIdentityArrayList<Algorithm<EnumType>>("ClientDefinitionSerializer.algorithms");
        for(final SshAlgorithmElement<EnumType> algorithmElement : algorithmElements){
            final AlgorithmType<EnumType> type = algorithmElement.getAlgorithm();

            // remove returning true both marks the constant as seen and rejects later duplicates.
            if(types.remove(type.getEnumValue())){
                final Algorithm<EnumType> algorithm = new Algorithm<EnumType>(algorithmElement.getAlgorithm(), algorithmElement.isEnabled());
                algorithms.add(algorithm);
            }
        }

        // Types missing from the elements are appended as disabled
        for(final EnumType type : types){
            // The enum constant itself is passed as the algorithm type, through an unchecked cast.
            final Algorithm<EnumType> algorithm = new Algorithm<EnumType>((AlgorithmType<EnumType>) type, false);
            algorithms.add(algorithm);
        }

        return algorithms;
    }

    /**
     * Uses the same positional reconciliation as the application commands: entries are reused by
     * index, new ones are appended, and trailing surplus is removed. The command prompt and prompt
     * timeout are copied last.
     */
    private static void updateLoginCommandList(final ShellLoginElement element, final LoginCommandList model) {
        int loginCommandIndex = 0;
        for(final ShellPromptElement commandElement : element.getLoginPrompts()) {
            final CommandSettings commandModel;
            if(loginCommandIndex < model.getCommands().size()){
                commandModel = model.getCommands().get(loginCommandIndex);
            }else{
                commandModel = new CommandSettings();
                model.getCommands().add(commandModel);
            }

            commandModel.setPrompt(commandElement.getPrompt());
            commandModel.setCommand(commandElement.getResponse());
            commandModel.setOptional(commandElement.isOptional());

            loginCommandIndex++;
        }
        // Removing from the end shrinks the list until its size equals the number of prompts read.
        // Example: 4 existing entries and 2 prompts means two removals.
        while(loginCommandIndex < model.getCommands().size()){
            model.getCommands().remove(model.getCommands().size() - 1);
        }

        model.setCommandPrompt(element.getCommandPrompt());
        model.setPromptTimeout(element.getPromptTimeout());
    }
}
