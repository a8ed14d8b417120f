/*
 * Per-user identifiable state that holds the display order for eight kinds of definitions: nodes,
 * clients, XDMCP, launch groups, sessions, color schemes, font collections and trusted hosts. Each
 * order is a `ModelOrder` created over the repository's mutable list of that type, using the same
 * executors. The state has no other data beyond its id. Each order is exposed both as a getter and
 * as a bean property constant.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.state.ModelOrder;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

import java.util.UUID;

public class XAdminState extends AbstractIdentifiableModel {

    /**
     * Property constants share the field names below, so bindings by name reach the matching
     * order.
     */
    public static final Property<XAdminState, ModelOrder<NodeDefinition>> NODE_DEFINITION_ORDER =
                    Property.get(XAdminState.class, ModelOrder.class, "nodeDefinitionOrder");
    public static final Property<XAdminState, ModelOrder<ClientDefinition>> CLIENT_DEFINITION_ORDER =
                    Property.get(XAdminState.class, ModelOrder.class, "clientDefinitionOrder");
    public static final Property<XAdminState, ModelOrder<XDMCPDefinition>> XDMCP_DEFINITION_ORDER =
                    Property.get(XAdminState.class, ModelOrder.class, "xdmcpDefinitionOrder");
    public static final Property<XAdminState, ModelOrder<LaunchGroupDefinition>> LAUNCH_GROUP_DEFINITION_ORDER =
                    Property.get(XAdminState.class, ModelOrder.class, "launchGroupDefinitionOrder");
    public static final Property<XAdminState, ModelOrder<SessionDefinition>> SESSION_DEFINITION_ORDER =
                    Property.get(XAdminState.class, ModelOrder.class, "sessionDefinitionOrder");
    public static final Property<XAdminState, ModelOrder<ColorScheme>> COLOR_SCHEME_ORDER =
                    Property.get(XAdminState.class, ModelOrder.class, "colorSchemeOrder");
    public static final Property<XAdminState, ModelOrder<FontCollectionDefinition>> FONT_COLLECTION_DEFINITION_ORDER =
                    Property.get(XAdminState.class, ModelOrder.class, "fontCollectionDefinitionOrder");

    public static final Property<XAdminState, ModelOrder<TrustedHost>> TRUSTED_HOST_ORDER =
                    Property.get(XAdminState.class, ModelOrder.class, "trustedHostOrder");

    /**
     * Each order field is assigned once in the constructor and never replaced, so a listener on an
     * order keeps seeing the same object for the state's lifetime.
     */
    private final ModelOrder<NodeDefinition> nodeDefinitionOrder;
    private final ModelOrder<ClientDefinition> clientDefinitionOrder;
    private final ModelOrder<XDMCPDefinition> xdmcpDefinitionOrder;
    private final ModelOrder<LaunchGroupDefinition> launchGroupDefinitionOrder;
    private final ModelOrder<SessionDefinition> sessionDefinitionOrder;
    private final ModelOrder<ColorScheme> colorSchemeOrder;
    private final ModelOrder<FontCollectionDefinition> fontCollectionDefinitionOrder;
    private final ModelOrder<TrustedHost> trustedHostOrder;

    /**
     * The id passed to the superclass identifies this state in the repository map. Each of the
     * eight orders is created from the repository's list for its type, so every order follows the
     * definitions currently in that repository. All of them share the same executors.
     */
    public XAdminState(UUID id, TaskExecutors executors, ModelRepository repository) {
        super(id);
        nodeDefinitionOrder = ModelOrder.create(executors, repository.getMutableList(NodeDefinition.class));
        clientDefinitionOrder = ModelOrder.create(executors, repository.getMutableList(ClientDefinition.class));
        xdmcpDefinitionOrder = ModelOrder.create(executors, repository.getMutableList(XDMCPDefinition.class));
        launchGroupDefinitionOrder = ModelOrder.create(executors, repository.getMutableList(LaunchGroupDefinition.class));
        sessionDefinitionOrder = ModelOrder.create(executors, repository.getMutableList(SessionDefinition.class));
        colorSchemeOrder = ModelOrder.create(executors, repository.getMutableList(ColorScheme.class));
        fontCollectionDefinitionOrder = ModelOrder.create(executors, repository.getMutableList(FontCollectionDefinition.class));
        trustedHostOrder = ModelOrder.create(executors, repository.getMutableList(TrustedHost.class));
    }

    /**
     * Node definitions are ordered over the repository's `NodeDefinition` list.
     */
    public final ModelOrder<NodeDefinition> getNodeDefinitionOrder() {
        return nodeDefinitionOrder;
    }

    public final ModelOrder<ClientDefinition> getClientDefinitionOrder() {
        return clientDefinitionOrder;
    }

    public final ModelOrder<XDMCPDefinition> getXdmcpDefinitionOrder() {
        return xdmcpDefinitionOrder;
    }

    public final ModelOrder<LaunchGroupDefinition> getLaunchGroupDefinitionOrder() {
        return launchGroupDefinitionOrder;
    }

    /**
     * Session definitions are ordered over the repository's `SessionDefinition` list.
     */
    public final ModelOrder<SessionDefinition> getSessionDefinitionOrder() {
        return sessionDefinitionOrder;
    }

    public final ModelOrder<ColorScheme> getColorSchemeOrder() {
        return colorSchemeOrder;
    }

    public final ModelOrder<FontCollectionDefinition> getFontCollectionDefinitionOrder() {
        return fontCollectionDefinitionOrder;
    }

    /**
     * Trusted hosts are ordered over the repository's `TrustedHost` list, with the same executors
     * as the other orders.
     */
    public final ModelOrder<TrustedHost> getTrustedHostOrder(){
        return trustedHostOrder;
    }

}
