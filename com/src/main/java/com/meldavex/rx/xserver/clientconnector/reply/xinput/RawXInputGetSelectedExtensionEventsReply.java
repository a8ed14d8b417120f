/*
 * Represents the reply to XInput GetSelectedExtensionEvents. It holds two counts and two int
 * lists, and the annotations tie each list to one count: thisClientList to thisClient and
 * allClientList to allClients. The constructor stores all four values as given. equals and
 * hashCode compare the counts and then the list contents, and the debug printer writes both counts
 * followed by both lists.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol( value = OpCode.XINPUT,
                minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
                minorOpcode = "XInputGetSelectedExtensionEvents")
public class RawXInputGetSelectedExtensionEventsReply extends RawXInputReply {
  @INT16
  public final int thisClient;
  @INT16
  public final int allClients;

  /**
   * Static, so it holds no per-reply state and is left out of equals and hashCode.
   */
  @PAD32(5)
  private static final int pad = 0;

  @OBJECT_ARRAY(value = "that.thisClient", rawType = WireTypeEnum.CARD32)
  public final int[] thisClientList;

  @OBJECT_ARRAY(value = "that.allClients", rawType = WireTypeEnum.CARD32)
  public final int[] allClientList;

  /**
   * The last argument is named allClientsList but is stored in allClientList; thisClient's list
   * comes before allClients' list in the argument order.
   */
  public RawXInputGetSelectedExtensionEventsReply(   int clientIndex,
                                                  long sequence,
                                                   int thisClient,
                                                   int allClients,
                                                   int[] thisClientList,
                                                   int[] allClientsList) {
    super(clientIndex, sequence);

    this.thisClient = thisClient;
    this.allClients = allClients;
    this.thisClientList = thisClientList;
    this.allClientList = allClientsList;
  }

  @Override
  public XInputOpCode getMinorOpCode() {
    return XInputOpCode.XInputGetSelectedExtensionEvents;
  }

  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
    t.decimal("thisClient count", thisClient);
    t.decimal("allClients count", allClients);
    t.array("thisClient list", thisClientList);
    t.array("allClient list", allClientList);
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;

    RawXInputGetSelectedExtensionEventsReply that = (RawXInputGetSelectedExtensionEventsReply) obj;

    // The counts are checked before the arrays, so mismatched counts return false without scanning
    // list contents; Arrays.equals treats two null lists as equal and a null list and a non-null
    // list as unequal.
    if (allClients != that.allClients) return false;
    if (thisClient != that.thisClient) return false;
    //noinspection RedundantIfStatement
    if (!Arrays.equals(allClientList, that.allClientList)) return false;
    if (!Arrays.equals(thisClientList, that.thisClientList)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + thisClient;
    result = 31 * result + allClients;
    // The null checks give 0 for an absent list, which matches equals counting two null lists as
    // equal.
    result = 31 * result + (thisClientList != null ? Arrays.hashCode(thisClientList) : 0);
    result = 31 * result + (allClientList != null ? Arrays.hashCode(allClientList) : 0);
    return result;
  }
}
