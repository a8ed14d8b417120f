/*
 * Abstract base for workers that start an X client through an exec-style starter. It hands all of
 * its constructor arguments to StartClientWorker and narrows the client starter proxy to
 * ExecStarterProxy, leaving runImpl to subclasses.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.client.ExecStarterProxy;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.util.UUID;

public abstract class StartClientViaExecWorker extends StartClientWorker
{
    /**
     * Descriptor for the "clientStarterProxy" property, typed to ExecStarterProxy for this class.
     */
    @SkipPropertyCheck
    public static final Property<StartClientViaExecWorker, ExecStarterProxy> CLIENT_STARTER_PROXY =
        Property.get(StartClientViaExecWorker.class, ExecStarterProxy.class, "clientStarterProxy");

    protected StartClientViaExecWorker(String taskName, boolean sessionWasAlreadyRunning, AWTBeanEditor editor,
                                    UUID sessionDefinitionId, UUID sessionInstanceId, SessionLocation sessionLocation, int sessionScreen,
                                    UserPrompter userPrompter, NodeForUserFactory nodeForUserFactory, XClientElement clientDefinition,
                                    HostTypeElement hostType, String safeProtocol, boolean userAuthPossibleAtRuntime, UUID clientInstanceId)
    {
        // The argument order differs from this constructor: clientInstanceId comes last here but
        // is passed to the superclass right after clientDefinition.
        super(taskName, sessionWasAlreadyRunning, editor, sessionDefinitionId, sessionInstanceId,
              sessionLocation, sessionScreen, userPrompter, nodeForUserFactory,
              clientDefinition, clientInstanceId, hostType, safeProtocol, userAuthPossibleAtRuntime);
    }

    /**
     * The cast holds only if the superclass's starter proxy is an ExecStarterProxy; any other type
     * throws ClassCastException here.
     */
    @Override
    public ExecStarterProxy getClientStarterProxy()
    {
        return (ExecStarterProxy)super.getClientStarterProxy();
    }
}
