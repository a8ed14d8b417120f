/*
 * Base for workers that start a client through an interactive shell login, such as the rlogin and
 * telnet workers. It adds no steps of its own; it only narrows the client starter proxy to
 * ShellStarterProxy, both in its property descriptor and in its getter.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.client.ShellStarterProxy;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.util.UUID;

public abstract class StartClientViaShellWorker extends StartClientWorker {
    /**
     * Descriptor for the clientStarterProxy property typed as ShellStarterProxy, so code bound to
     * this class sees the narrower type. The field itself is in StartClientWorker.
     */
    @SkipPropertyCheck
    public static final Property<StartClientViaShellWorker, ShellStarterProxy> CLIENT_STARTER_PROXY = Property.get(StartClientViaShellWorker.class, ShellStarterProxy.class, "clientStarterProxy");

    protected StartClientViaShellWorker(String sessionName, boolean widgetSession, AWTBeanEditor awtBeanEditor,
                                  UUID definitionSessionId, UUID instanceSessionId, SessionLocation sessionLocation,
                                  int defaultScreenNumber, UserPrompter userPrompter, NodeForUserFactory nodeFactory,
                                  XClientElement xClientDefinition, UUID xClientInstanceId, HostTypeElement rmlHostType,
                                  String remoteWMCharset, boolean userAuth) {
        super(sessionName, widgetSession, awtBeanEditor, definitionSessionId, instanceSessionId, sessionLocation,
                defaultScreenNumber, userPrompter, nodeFactory, xClientDefinition, xClientInstanceId, rmlHostType,
                remoteWMCharset, userAuth);
    }

    /**
     * Before a starter exists, this returns null because the base field is null. A stored proxy of
     * any other type would throw ClassCastException.
     */
    @Override
    public ShellStarterProxy getClientStarterProxy() {
        return (ShellStarterProxy) super.getClientStarterProxy();
    }
}
