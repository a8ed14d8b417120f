/*
 * Local server strategy that asks for a local server whatever the owner or current server list.
 */
package com.meldavex.rx.session;

import java.util.List;

public class AlwaysMaintainLocalServerStrategy implements LocalServerStrategy
{
   public boolean isLocalServerNeeded(SessionUser owner, List<XServerEndPoint> servers)
   {
      return true;
   }
}
