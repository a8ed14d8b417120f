/*
 * Callbacks for servers being added or removed and for input-server changes.
 */
package com.meldavex.rx.session;

interface ServerManagerListener
{
	void serverAdded(final XServerEndPoint server);

	void serverRemoved(final XServerEndPoint server);

	void inputServerChanged(final XServerEndPoint server);
}
