/*
 * Binds the fields of one XDMCP definition bean to editing components for a definition form. Each
 * component writes through a mutable property of the bean and is enabled only while the
 * definition's READONLY flag is false. The public checkbox also requires the admin flag. The
 * default-session combo offers the clients model's session references behind a leading null entry.
 * The name field is shared with a BasicNamedDefinitionPresentation, which supplies the focus
 * strategy.
 */
package com.meldavex.rx.xmanager.present.xdmcp;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.StartWithNullObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.ClientsModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.present.command.BasicNamedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.command.NamedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.command.SelectAndFocusNameStrategy;

import java.util.UUID;

/**
 * The presentation used for the XDMCPDefinitionPresentation component.
 */
public class XDMCPDefinitionPresentation implements NamedDefinitionPresentation {

    private final Value<UUID> id;
    private final CheckComponent isPublic;
    private final TextField name;
    private final ComboComponent<XDMCPType> xdmcpTypeCombo;
    private final TextField xdmcpHost;
    private final TextField xdmcpBroadcastAddress;
    private final NumericField xdmcpTimeout;
    private final ComboComponent<ModelReference<SessionDefinition>> defaultSessionCombo;
    private final CheckComponent autoStartCheckBox;
    private final NamedDefinitionPresentation namedDefinitionPresentation;

    /**
     * Constructor.
     *
     * @param clientsModel our model
     * @param definitionBean the XDMCPDefinition we're working on
     * @param admin true if current user is an admin.
     */
    public XDMCPDefinitionPresentation(
        final Bean<? extends ClientsModel> clientsModel,
        final Bean<XDMCPDefinition> definitionBean,
        final Value<Boolean> admin) {

        // Derived once and shared by all the editable components, so a change to READONLY on the
        // bean enables or disables the whole form together.
        final Value<Boolean> editable = Expression.not(definitionBean.getProperty(XDMCPDefinition.READONLY));

        // The id is exposed as a plain Value rather than as a component, so this form offers no
        // way to edit it.
        id = definitionBean.getProperty(ClientDefinition.ID);
        // Needs both an editable definition and admin rights; for example, a non-admin sees this
        // checkbox disabled even on an editable definition.
        isPublic = CheckComponent.create(definitionBean.getMutableProperty(XDMCPDefinition.PUBLIC),
            Expression.and(editable, admin));
        name = TextField.create(definitionBean.getMutableProperty(XDMCPDefinition.NAME), editable);
        // The combo offers exactly these three types, in this order: broadcast, direct, indirect.
        xdmcpTypeCombo = ComboComponent.create(definitionBean.getMutableProperty(XDMCPDefinition.XDMCP_TYPE),
            new XDMCPType[] { XDMCPType.BROADCAST, XDMCPType.DIRECT, XDMCPType.INDIRECT }, editable);
        xdmcpHost = TextField.create(definitionBean.getMutableProperty(XDMCPDefinition.XDMCP_HOST), editable);

        xdmcpBroadcastAddress =
            TextField.create(definitionBean.getMutableProperty(XDMCPDefinition.XDMCP_BROADCAST_ADDRESS), editable);

        xdmcpTimeout = NumericField.create(definitionBean.getMutableProperty(XDMCPDefinition.XDMCP_TIMEOUT), null,
            editable);

        // The choices are the clients model's session references, read through
        // IndirectObservableList and wrapped in StartWithNullObservableList so that a null entry
        // comes ahead of them.
        final ObservableList<ModelReference<SessionDefinition>> sessionDefinitionRefs =
            new StartWithNullObservableList<SessionDefinition>(IndirectObservableList.create(
                clientsModel.getProperty(ClientsModel.SESSION_DEFINITION_REF_LIST)));

        defaultSessionCombo = ComboComponent.create(
            definitionBean.getMutableProperty(XDMCPDefinition.DEFAULT_SESSION), sessionDefinitionRefs, editable);

        autoStartCheckBox = CheckComponent.create(definitionBean.getMutableProperty(XDMCPDefinition.AUTO_START),
            editable);
        // Only the name field is handed over. getFocusNameStrategy delegates to this object, so
        // focusing and selecting the name acts on that field.
        namedDefinitionPresentation = new BasicNamedDefinitionPresentation(name);
    }

    /**
     * @return id.
     */
    public Value<UUID> getId() {
        return id;
    }

    /**
     * @return isPublic.
     */
    public CheckComponent getPublic() {
        return isPublic;
    }

    /**
     * @return name.
     */
    public TextField getName() {
        return name;
    }

    /**
     * @return xdmcpTypeCombo.
     */
    public ComboComponent<XDMCPType> getXdmcpTypeCombo() {
        return xdmcpTypeCombo;
    }

    /**
     * @return xdmcpHost
     */
    public TextField getXdmcpHost() {
        return xdmcpHost;
    }

    /**
     * @return xdmcpBroadcastAddress.
     */
    public TextField getXdmcpBroadcastAddress() {
        return xdmcpBroadcastAddress;
    }

    /**
     * @return xdmcpTimeout.
     */
    public NumericField getXdmcpTimeout() {
        return xdmcpTimeout;
    }

    /**
     * @return defaultSessionCombo.
     */
    public ComboComponent<ModelReference<SessionDefinition>> getDefaultSessionCombo() {
        return defaultSessionCombo;
    }

    /**
     * @return autoStartCheckBox.
     */
    public CheckComponent getAutoStartCheckBox() {
        return autoStartCheckBox;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SelectAndFocusNameStrategy getFocusNameStrategy() {
        // Delegates to the presentation built around the name field in the constructor.
        return namedDefinitionPresentation.getFocusNameStrategy();
    }
}
