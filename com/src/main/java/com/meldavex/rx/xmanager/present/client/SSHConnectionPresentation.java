/*
 * Builds the presentation model for the advanced SSH connection settings. Each SSH property of the
 * settings bean is bound to a check box, the port field, the SOCKS proxy combo or one of five
 * algorithm list presentations, and all of them are gated by the shared editable flag. The two
 * user-key check boxes are also gated by whether the public-key entry in the user-auth list is
 * enabled; AlgorithmBean works this out by listening to that list. restoreDefaults overwrites
 * every field from a fresh SSH config element made by the clients model's factory.
 * SelectSocksProxyCommand opens the SOCKS proxy dialog and copies the chosen proxy into the combo.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.StartWithNullObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.AlgorithmType;
import com.meldavex.rx.identifiable.definition.CipherType;
import com.meldavex.rx.identifiable.definition.HostAuthType;
import com.meldavex.rx.identifiable.definition.KexType;
import com.meldavex.rx.identifiable.definition.MacType;
import com.meldavex.rx.identifiable.definition.SshConfigElement;
import com.meldavex.rx.identifiable.definition.UserAuthType;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.client.Algorithm;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.ClientsModel;
import com.meldavex.rx.xmanager.model.client.SSHConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.NamedReference;
import com.meldavex.rx.xmanager.model.serializer.ClientDefinitionSerializer;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsDialogPresentation;
import com.meldavex.rx.xmanager.present.keys.UserKeySourcesDialogPresentation;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsDialogComponent;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsDialogComponentBuilder;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsPresentation;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SSHConnectionPresentation extends ConnectionSettingsPresentation<SSHConnectionSettings> {
    
    /**
     * Checked only in the constructor: rweb mode decides whether proxyListPresentation exists, and
     * rweb edit mode helps gate the use-rweb-proxy check box.
     */
    private final ApplicationType applicationType;

    /**
     * Supplies the rweb proxy list, the SOCKS proxy reference list, the element factories used by
     * restoreDefaults, and the references searched by SelectSocksProxyCommand.
     */
    private final Bean<? extends ClientsModel> clientsModel;
    
    /**
     * These five bean properties are kept so restoreDefaults can replace each whole list; the
     * matching AlgorithmListPresentation fields below wrap the same values.
     */
    private final MutableValue<OrderableList<Algorithm<KexType>>> kexMethods;
    
    private final MutableValue<OrderableList<Algorithm<CipherType>>> ciphers;
    
    private final MutableValue<OrderableList<Algorithm<MacType>>> macs;
    
    private final MutableValue<OrderableList<Algorithm<UserAuthType>>> userAuthMethods;
    
    private final MutableValue<OrderableList<Algorithm<HostAuthType>>> hostAuthMethods;
    
    private final AlgorithmListPresentation<KexType> kexMethodsPresentation;
    
    private final AlgorithmListPresentation<CipherType> cipherPresentation;
    
    private final AlgorithmListPresentation<MacType> macPresentation;
    
    private final AlgorithmListPresentation<UserAuthType> userAuthMethodsPresentation;
    
    private final AlgorithmListPresentation<HostAuthType> hostAuthMethodsPresentation;
    
    /**
     * Stays null unless the application type is in rweb mode.
     */
    private final RWebProxyListPresentation proxyListPresentation;
    
    private final ComboComponent<ModelReference<SocksProxyDefinition>> socksProxyCombo;
            
    private final CheckComponent alwaysPromptForUserKeyCheckBox;
    
    private final CheckComponent useCertForX509AuthCheckBox;
    
    private final CheckComponent compressionCheckBox;
    
    private final NumericField portField;
    
    private final CheckComponent quietModeCheckBox;
    
    private final CheckComponent x11ForwardingCheckBox;
    
    private final CheckComponent useRwebProxyCheckBox;
    
    /**
     * The rweb proxy host and port get no component here and are kept only so restoreDefaults can
     * reset them.
     */
    private final MutableValue<String> rwebProxyHost;
    
    private final MutableValue<Integer> rwebProxyPort;
    
    private final Command<TrustedHostsDialogPresentation> editTrustedHostsCommand;
    
    private final Command<UserKeySourcesDialogPresentation> editUserKeySourcesCommand;
    
    private final Command<Void> selectSocksProxyCommand;
    
    private final SocksProxyConfsDialogComponent socksProxyConfsDialog;

    public SSHConnectionPresentation(ApplicationType applicationType,
                                     TaskExecutors executors,
                                     Bean<? extends ClientsModel> clientsModel,
                                     Bean<SSHConnectionSettings> bean,
                                     Value<Boolean> editable,
                                     Bean<ApplicationCommandList> appCommandList,
                                     Bean<ClientPanePreferences> preferences,
                                     Command<TrustedHostsDialogPresentation> editTrustedHostsCommand,
                                     Command<UserKeySourcesDialogPresentation> editUserKeySourcesCommand,
                                     SocksProxyConfsDialogComponentBuilder socksProxyDialogBuilder,
                                     Value<String> defaultXAuthCommand,
                                     Command<Void> closeCommand) {
        // The argument after preferences is the negation of the X11 forwarding property, so it is
        // true exactly when X11 forwarding is off; x11ForwardingCheckBox below edits that same
        // property.
        super(executors, bean, editable, appCommandList, preferences, Expression.not(bean.getProperty(SSHConnectionSettings.X11_FORWARDING_ENABLED)), defaultXAuthCommand, closeCommand);
        this.applicationType = applicationType;
        this.clientsModel = clientsModel;
        this.editTrustedHostsCommand = editTrustedHostsCommand;
        this.editUserKeySourcesCommand = editUserKeySourcesCommand;
        // The dialog is bound to the SOCKS_PROXY_REF property, the same property that
        // socksProxyCombo edits, so both write one setting.
        this.socksProxyConfsDialog = socksProxyDialogBuilder.
                setSelectedProxy(bean.getMutableProperty(SSHConnectionSettings.SOCKS_PROXY_REF)).
                build();
        // The dialog's own open command is wrapped so that, after the dialog returns, the combo is
        // set to the chosen proxy; the wrapper is enabled only while editable is true.
        this.selectSocksProxyCommand = new SelectSocksProxyCommand(socksProxyConfsDialog.getOpenCommand(), editable);
        this.kexMethods = bean.getMutableProperty(SSHConnectionSettings.KEX_METHODS);
        this.ciphers = bean.getMutableProperty(SSHConnectionSettings.CIPHERS);
        this.macs = bean.getMutableProperty(SSHConnectionSettings.MACS);
        this.userAuthMethods = bean.getMutableProperty(SSHConnectionSettings.USER_AUTH_METHODS);
        this.hostAuthMethods = bean.getMutableProperty(SSHConnectionSettings.HOST_AUTH_METHODS);
        this.kexMethodsPresentation = new AlgorithmListPresentation<KexType>(kexMethods, editable);
        this.cipherPresentation = new AlgorithmListPresentation<CipherType>(ciphers, editable);
        this.macPresentation = new AlgorithmListPresentation<MacType>(macs, editable);
        this.userAuthMethodsPresentation = new AlgorithmListPresentation<UserAuthType>(userAuthMethods, editable);
        this.hostAuthMethodsPresentation = new AlgorithmListPresentation<HostAuthType>(hostAuthMethods, editable);
        // Outside rweb mode no proxy list presentation is built, which is why its getter is marked
        // @Nullable.
        if(applicationType.isRwebMode()) {
            proxyListPresentation = new RWebProxyListPresentation(clientsModel.getProperty(ClientsModel.RWEB_PROXY_LIST), 
                    bean.getMutableProperty(SSHConnectionSettings.USE_RWEB_PROXY), 
                    bean.getMutableProperty(SSHConnectionSettings.RWEB_PROXY_HOST), 
                    bean.getMutableProperty(SSHConnectionSettings.RWEB_PROXY_PORT), 
                    editable);
        } else {
            proxyListPresentation = null;
        }
        
        // The indirect list is created from the value holding the user-auth list, not from a
        // single list instance, and AlgorithmBean listens to it for changes.
        IndirectObservableList<Algorithm<UserAuthType>> userAuthMethodList = IndirectObservableList.create(userAuthMethods);
        // Tracks the first user-auth entry whose type is PUBLIC_KEY, or null when the list has
        // none.
        Bean<Algorithm<UserAuthType>> publicKeyAuth = AlgorithmBean.getInstance(userAuthMethodList, UserAuthType.PUBLIC_KEY);
        Value<Boolean> publicKeyAuthEnabled = publicKeyAuth.getProperty(Algorithm.ENABLED);
        
        // Both user-key check boxes are enabled only when editing is allowed and the public-key
        // entry is enabled; disabling public-key auth in the list greys them out.
        this.alwaysPromptForUserKeyCheckBox = CheckComponent.create(bean.getMutableProperty(SSHConnectionSettings.ALWAYS_PROMPT_FOR_USER_KEY), Expression.and(editable, publicKeyAuthEnabled));
        this.useCertForX509AuthCheckBox = CheckComponent.create(bean.getMutableProperty(SSHConnectionSettings.USE_CERT_FOR_X509_AUTH), Expression.and(editable, publicKeyAuthEnabled));
        this.compressionCheckBox = CheckComponent.create(bean.getMutableProperty(SSHConnectionSettings.COMPRESSION_ENABLED), editable);
        // Port input is limited to 65535, the highest TCP port number.
        this.portField = NumericField.create(bean.getMutableProperty(SSHConnectionSettings.PORT), 65535, editable);
        this.quietModeCheckBox = CheckComponent.create(bean.getMutableProperty(SSHConnectionSettings.QUIET_MODE), editable);
        this.x11ForwardingCheckBox = CheckComponent.create(bean.getMutableProperty(SSHConnectionSettings.X11_FORWARDING_ENABLED), editable);
       
        MutableValue<Boolean> useRwebProxy = bean.getMutableProperty(SSHConnectionSettings.USE_RWEB_PROXY);
        Value<Boolean> rwebEditMode = ImmutableValue.create(applicationType.isRwebEditMode());
        // Enabled when editable and either rweb edit mode is on or the box is already checked.
        // With rweb edit mode off, a checked box stays enabled, but once it is unchecked
        // useRwebProxy becomes false and the box turns disabled, so it cannot be checked again.
        this.useRwebProxyCheckBox = CheckComponent.create(useRwebProxy, Expression.and(editable, Expression.or(rwebEditMode, useRwebProxy)));
        this.rwebProxyHost = bean.getMutableProperty(SSHConnectionSettings.RWEB_PROXY_HOST);
        this.rwebProxyPort = bean.getMutableProperty(SSHConnectionSettings.RWEB_PROXY_PORT);
        
        // The combo's choices come from the clients model's SOCKS proxy reference list, wrapped in
        // StartWithNullObservableList.
        StartWithNullObservableList<SocksProxyDefinition> socksProxyRefs =
            new StartWithNullObservableList<SocksProxyDefinition>(
                    IndirectObservableList.create(
                            clientsModel.getProperty(ClientsModel.SOCKS_PROXY_REF_LIST)));
        this.socksProxyCombo = ComboComponent.create(
           bean.getMutableProperty(SSHConnectionSettings.SOCKS_PROXY_REF), 
           socksProxyRefs,
           editable);
    }
    
    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public AlgorithmListPresentation<CipherType> getCipherPresentation() {
        return cipherPresentation;
    }

    public AlgorithmListPresentation<HostAuthType> getHostAuthMethodsPresentation() {
        return hostAuthMethodsPresentation;
    }

    public Command<TrustedHostsDialogPresentation> getEditTrustedHostsCommand() {
        return editTrustedHostsCommand;
    }
    
    public Command<UserKeySourcesDialogPresentation> getEditUserKeySourcesCommand() {
        return editUserKeySourcesCommand;
    }
    
    /**
     * This is the same dialog whose open command is wrapped by selectSocksProxyCommand.
     */
    public DialogComponent<SocksProxyConfsPresentation> getEditSocksProxiesDialog() {
        return socksProxyConfsDialog;
    }
    
    /**
     * Returns the wrapping command rather than the dialog's raw open command, so opening the proxy
     * editor from here also updates the combo selection.
     */
    public Command<Void> getEditSocksProxiesCommand() {
        return selectSocksProxyCommand;
    }
    
    public AlgorithmListPresentation<KexType> getKexMethodsPresentation() {
        return kexMethodsPresentation;
    }

    public AlgorithmListPresentation<MacType> getMacPresentation() {
        return macPresentation;
    }

    public AlgorithmListPresentation<UserAuthType> getUserAuthMethodsPresentation() {
        return userAuthMethodsPresentation;
    }

    @Nullable
    public RWebProxyListPresentation getProxyListPresentation() {
        return proxyListPresentation;
    }

    
    public CheckComponent getAlwaysPromptForUserKeyCheckBox() {
        return alwaysPromptForUserKeyCheckBox;
    }

    public CheckComponent getUseCertForX509AuthCheckBox() {
        return useCertForX509AuthCheckBox;
    }

    public CheckComponent getCompressionCheckBox() {
        return compressionCheckBox;
    }

    public NumericField getPortField() {
        return portField;
    }

    public CheckComponent getQuietModeCheckBox() {
        return quietModeCheckBox;
    }

    public CheckComponent getUseRwebProxyCheckBox() {
        return useRwebProxyCheckBox;
    }
    
    public CheckComponent getX11ForwardingCheckBox() {
        return x11ForwardingCheckBox;
    }
    
    public ComboComponent<ModelReference<SocksProxyDefinition>> getSocksProxyCombo() {
        return socksProxyCombo;
    }

    /**
     * The superclass defaults are restored first, then every SSH-specific field is overwritten
     * from one freshly created config element.
     */
    @Override
    protected void restoreDefaults(){
        super.restoreDefaults();
        // Needs a non-null clients model value; each call creates a new config element to read
        // default values from.
        SshConfigElement config = clientsModel.getValue().getElementFactories().getSshConfigElementFactory().create();
        
        // These writes go through the components, which are bound to the bean properties, so the
        // bean and the widgets stay in step.
        getPortField().setValue(config.getPort());
        getCompressionCheckBox().setValue(config.isCompress());
        getX11ForwardingCheckBox().setValue(config.isTunnelX11());
        
        // Each algorithm list is replaced as a whole with a list built from the config's
        // algorithms for that enum type.
        kexMethods.setValue(ClientDefinitionSerializer.createAlgorithmList(config.getKexAlgorithms(), KexType.class));
        ciphers.setValue(ClientDefinitionSerializer.createAlgorithmList(config.getCipherAlgorithms(), CipherType.class));
        macs.setValue(ClientDefinitionSerializer.createAlgorithmList(config.getMacAlgorithms(), MacType.class));
        userAuthMethods.setValue(ClientDefinitionSerializer.createAlgorithmList(config.getUserAuthMethods(), UserAuthType.class));
        hostAuthMethods.setValue(ClientDefinitionSerializer.createAlgorithmList(config.getHostAuthMethods(), HostAuthType.class));
        
        getAlwaysPromptForUserKeyCheckBox().setValue(config.isAlwaysPromptForUserKey());
        getUseCertForX509AuthCheckBox().setValue(config.isUseCertForX509Auth());
        getQuietModeCheckBox().setValue(config.isQuietMode());

        useRwebProxyCheckBox.setValue(config.isUseRwebProxy());
        rwebProxyHost.setValue(config.getRwebProxyHost());
        rwebProxyPort.setValue(config.getRwebProxyPort());
        
        // The SOCKS selection is reset to a newly constructed NamedReference rather than to null.
        socksProxyCombo.setValue(new NamedReference<SocksProxyDefinition>());
    }
    
    /**
     * Opens the SOCKS proxy dialog and selects the chosen proxy in the combo.
     */
    private class SelectSocksProxyCommand extends AbstractVoidCommand {
        private final Command<SocksProxyConfsPresentation> editCommand;
        
        SelectSocksProxyCommand(Command<SocksProxyConfsPresentation> editSocksProxyCommand, Value<Boolean> enabled) {
            super(enabled);
            this.editCommand = editSocksProxyCommand;
        }

        @Override
        protected void executeImpl() {
            // The dialog's presentation is read right after its open command returns; its
            // selection may be null, and that case is handled below.
            SocksProxyConfsPresentation socksPresentation = editCommand.execute();
            SocksProxyDefinition proxyDefinition = socksPresentation.getSelection().getValue();
            
            // The dialog yields a proxy definition, but the combo holds references, so the
            // matching reference is looked up by id in the clients model's list.
            ObservableList<ModelReference<SocksProxyDefinition>> socksProxyRefList = 
                SSHConnectionPresentation.this.clientsModel
                    .getProperty(ClientsModel.SOCKS_PROXY_REF_LIST)
                        .getValue();
            for (ModelReference<SocksProxyDefinition> modelReference : socksProxyRefList) {
                // If nothing was selected, or no reference has that id, the combo keeps its
                // current value. Only the first reference with a matching id is used.
                if (proxyDefinition != null && modelReference.getId().equals(proxyDefinition.getId())) {
                    SSHConnectionPresentation.this.socksProxyCombo.setValue(modelReference);
                    break;
                }
            }   
        }
    }
    
    /**
     * Value tracking the first algorithm of the given type in an observable list.
     */
    private static class AlgorithmBean<Type extends Enum> extends AbstractValue<Algorithm<Type>> {

        /**
         * Wrapping the value in BeanHolder lets callers read Algorithm properties, such as
         * ENABLED, from whichever algorithm is currently tracked.
         */
        public static <Type extends Enum> Bean<Algorithm<Type>> getInstance(ObservableList<Algorithm<Type>> list, AlgorithmType type) {
            return BeanHolder.create(Algorithm.class, new AlgorithmBean<Type>(list, type));
        }
        
        private final ObservableList<Algorithm<Type>> list;

        /**
         * Held in a field, so this bean keeps the listener it registers through WeakListListener
         * reachable for as long as the bean itself is.
         */
        private final ListListener<Algorithm<Type>> listListener = new MyListListener();

        private final AlgorithmType type;

        /**
         * The tracked entry, or null while the list holds no entry of the wanted type.
         */
        private Algorithm<Type> value;

        private AlgorithmBean(ObservableList<Algorithm<Type>> list, AlgorithmType type) {
            this.list = list;
            WeakListListener.add(list, listListener);
            this.type = type;
            this.value = find();
        }

        @Override
        public Algorithm<Type> getValue() {
            return value;
        }

        private void setValue(Algorithm<Type> value) {
            // A change event fires only when AbstractBean.equals sees a difference. The old value
            // is saved first so the event carries both the old and the new value.
            if (!AbstractBean.equals(this.value, value)) {
                Algorithm<Type> temp = this.value;
                this.value = value;
                fireValueChange(temp, this.value);
            }
        }

        /**
         * Scans the list from the start and returns the first entry of the wanted type, or null
         * when there is none.
         */
        private Algorithm<Type> find() {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType().equals(type)) {
                    return list.get(i);
                }
            }
            return null;
        }

        private class MyListListener implements ListListener<Algorithm<Type>> {
            public void added(int index, Algorithm<Type> elementAdded) {
                // A newly added entry is adopted only while nothing is tracked, for example after
                // the last PUBLIC_KEY entry was removed and then one was added back.
                if (value == null && elementAdded.getType().equals(type)) {
                    setValue(elementAdded);
                }
            }

            public void replaced(int index, Algorithm<Type> elementAdded, Algorithm<Type> elementRemoved) {
                // If nothing is tracked, the new element is adopted when its type matches. If the
                // tracked element was the one replaced (compared by identity), the list is scanned
                // again.
                if (value == null && elementAdded.getType().equals(type)) {
                    setValue(elementAdded);
                } else if (value == elementRemoved) {
                    setValue(find());
                }
            }

            /**
             * A bulk replacement, such as swapping in a whole new list, always causes a full
             * rescan.
             */
            public void replaced(List<Algorithm<Type>> elementsAdded, List<Algorithm<Type>> elementsRemoved) {
                setValue(find());
            }

            /**
             * A move leaves the tracked object itself unchanged, so nothing is refreshed.
             */
            public void moved(int oldIndex, int newIndex) {
            }

            public void removed(int index, Algorithm<Type> elementRemoved) {
                // A fresh scan is needed only when the removed element is the tracked object
                // itself; this is an identity comparison.
                if (value == elementRemoved) {
                    setValue(find());
                }
            }
        }
    }
}
