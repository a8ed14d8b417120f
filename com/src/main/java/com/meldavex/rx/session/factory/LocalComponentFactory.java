package com.meldavex.rx.session.factory;

import com.meldavex.rx.service.node.location.NodeLocation;

/**
 * Top-level interface for the component (service) factories. This is a
 * functional interface which only requires the implementation of one method:
 * {@link #getNodeLocation()}.
 */
public interface LocalComponentFactory {
	/**
	 * Get the node location associated with this factory.
	 *
	 * @return the node location associated with this factory.
	 */
	NodeLocation getNodeLocation();
}
