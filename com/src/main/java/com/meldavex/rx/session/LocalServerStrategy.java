/*
 * Policy that decides, from a user and the current endpoints, whether a local server is needed.
 */
package com.meldavex.rx.session;

import java.util.List;

public interface LocalServerStrategy {

    public boolean isLocalServerNeeded(SessionUser user, List<XServerEndPoint> endPoints);

}
