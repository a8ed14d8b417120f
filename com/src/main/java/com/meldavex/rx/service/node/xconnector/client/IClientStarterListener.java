package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;

/**
 * Interface for the mechanism by which an exec service provides progress information while processing.
 */
public interface IClientStarterListener extends Service
{
    /**
     * This method is called by the exec service to inform any running clients of the current status.  In cases
     * where the server does not wish to provide any substantial progress information, all messages provided
     * here will be of type {@code RXInfo}.  Servers that perform more complicated actions
     * may wish to share more detailed progress messages, such as connection or authentication messages.
     *
     *
     * @param message Progress information pertinent to the action being taken by the exec service.
     */
    void progress(RXMsg message) throws InvocationException;
}
