/*
 * Broadcasts each ServerManagerListener event to every listener returned by getListeners, in that
 * order, passing the same server; a listener that throws stops delivery to the rest.
 */
package com.meldavex.rx.session;

class ServerManagerListenerList extends AbstractListenerList<ServerManagerListener>
{
	void fireServerAdded(final XServerEndPoint server)
	{
		for ( final ServerManagerListener listener : getListeners() )
			listener.serverAdded(server);
	}

	void fireServerRemoved(final XServerEndPoint server)
	{
		for ( final ServerManagerListener listener : getListeners() )
			listener.serverRemoved(server);
	}

	void fireInputServerChanged(final XServerEndPoint server)
	{
		for ( final ServerManagerListener listener : getListeners() )
			listener.inputServerChanged(server);
	}
}
