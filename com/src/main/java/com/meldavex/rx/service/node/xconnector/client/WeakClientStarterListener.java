/*
 * Forwards progress messages to a listener held only through a weak reference, so that listener
 * can be garbage collected while this exported service still exists. create picks a shell or exec
 * subclass when the listener implements the matching interface, and this base class otherwise.
 * register exports the service and adds it to a source; the first progress call after the listener
 * has been collected unregisters from that source and unexports.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.rmi2.AbstractService;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.client.exec.IExecStarterListener;
import com.meldavex.rx.service.node.xconnector.client.exec.WeakExecStarterListener;
import com.meldavex.rx.service.node.xconnector.client.shell.IShellStarterListener;
import com.meldavex.rx.service.node.xconnector.client.shell.WeakShellStarterListener;

import java.lang.ref.WeakReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a weak link for client starter progress listeners.  This prevents GUI objects from being kept
 * in memory if the main application loses references to it.
 */
public class WeakClientStarterListener extends AbstractService implements IClientStarterListener
{
    private static final Logger logger = LogManager.getLogger();

    public static WeakClientStarterListener create(InvocationEndPoint endPoint, IClientStarterListener clientListener)
    {
        // The shell check comes first, so a listener implementing both the shell and exec
        // interfaces gets the shell wrapper.
        if (clientListener instanceof IShellStarterListener)
        {
            return new WeakShellStarterListener(endPoint, (IShellStarterListener)clientListener);
        }
        else if (clientListener instanceof IExecStarterListener)
        {
            return new WeakExecStarterListener(endPoint, (IExecStarterListener)clientListener);
        }

        return new WeakClientStarterListener(endPoint, clientListener);
    }

    private final WeakReference<IClientStarterListener> listenerReference;
    /**
     * Non-null exactly while registered, so it makes repeated register calls, and unregister calls
     * while unregistered, do nothing.
     */
    @Nullable
    private ClientStarterForUser source;

    protected WeakClientStarterListener(InvocationEndPoint endPoint, IClientStarterListener clientStarterListener)
    {
        super(endPoint);
        listenerReference = new WeakReference<IClientStarterListener>(clientStarterListener);
    }

    @Override
    public void progress(RXMsg message) throws InvocationException
    {
        IClientStarterListener realListener = getListener();

        if (realListener != null)
        {
            realListener.progress(message);
        }
        else
        {
            // Reaching here means the weak reference was cleared, so the message is dropped and
            // the service detaches itself.
            unregister();
        }
    }

    public void register(ClientStarterForUser source) throws InvocationException
    {
        // A register call while already registered is ignored, even when it names a different
        // source.
        if (this.source == null)
        {
            export();
            try
            {
                source.addStarterListener(this);
                this.source = source;
            }
            catch (InvocationException e)
            {
                // Undoing the export on failure leaves the object unexported and unregistered, so
                // register can be tried again.
                unexport();
                throw e;
            }
        }
    }

    public void unregister()
    {
        if (source != null)
        {
            try
            {
                // Failure to remove is only logged; the local state below is cleared regardless,
                // so the object never stays exported after unregister.
                source.removeStarterListener(this);
            }
            catch (InvocationException e)
            {
                // Ignored
                logger.debug("Failed to unregister WeakClientStarterListener", e);
            }

            source = null;
            unexport();
        }
    }

    protected IClientStarterListener getListener()
    {
        return listenerReference.get();
    }

    public boolean isRegistered()
    {
        return source != null;
    }
}
