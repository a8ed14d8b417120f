/*
 * Exposes a fixed array of packet models as an observable list, with size and get reading the
 * array directly.
 */
package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.model.list.AbstractObservableList;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;

public class ReadOnlyPacketList extends AbstractObservableList<BasePacketModel> {
  private final BasePacketModel[] packetModelArray;

  /**
   * The array reference is stored as given, not copied.
   */
  public ReadOnlyPacketList(BasePacketModel[] packetModelArray) {
    this.packetModelArray = packetModelArray;
  }

  @Override
  public int size() {
    return packetModelArray.length;
  }

  @Override
  public BasePacketModel get(int index) {
    return packetModelArray[index];
  }
}
