/*
 * Holds a mutable change counter, starting at zero, for one pair of server ID and screen number,
 * which are fixed at creation.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

import java.util.UUID;

/*
* We track change numbers per screen number
*/

public class ChangeNumData {
   private final UUID serverID;
   private final int screenNum;
   private int changeNum;

   ChangeNumData(UUID serverID, int screenNum) {
      this.serverID = serverID;
      this.screenNum = screenNum;
      changeNum = 0;
   }

   public int getChangeNum() {
      return changeNum;
   }

   public void setChangeNum(int changeNum) {
      this.changeNum = changeNum;
   }

   /**
    * Both parts must match, and serverID is compared with equals, so a null argument returns
    * false.
    */
   public boolean matches(UUID pServerID, int pScreenNum) {
      return serverID.equals(pServerID) && screenNum == pScreenNum;
   }
}
