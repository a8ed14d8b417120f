/*
 * Implemented by each decoded XIM message; runRequest carries out its effect, often sending a
 * reply.
 */
package com.meldavex.rx.xclients.rxaime.protocol.request;

public interface IXimRequest {

	void runRequest();
}
