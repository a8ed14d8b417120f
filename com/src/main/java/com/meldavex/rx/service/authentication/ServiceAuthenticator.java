/*
 * Process authenticator whose peer login yields a ServiceForPeer.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.ipc.ProcessAuthenticator;

public interface ServiceAuthenticator extends ProcessAuthenticator<ServiceForPeer> {
}
