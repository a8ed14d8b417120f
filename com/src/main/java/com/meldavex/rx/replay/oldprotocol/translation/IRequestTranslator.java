package com.meldavex.rx.replay.oldprotocol.translation;

import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;

/**
 * Interface defining the API for an object that can translate requests.
 *
 */
public interface IRequestTranslator {

	/**
	 * @return The factory that defines the older source format for the request subject to transformation
	 */
	IRequestFactory getOldFactory();

	/**
	 * @return The factory that defines the new output format for the transformed request
	 */
	IRequestFactory getNewFactory();

	/**
	 * Transform the request from the old format to the new format.
	 *
	 * @param rawRequest Old format
	 *
	 * @return New format
	 */
	RawRequest translate(RawRequest rawRequest);
}
