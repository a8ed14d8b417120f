/*
 * Represents one block of a device hierarchy change as a flat record: a type code and a length
 * shared by every block, plus the fields of all four variants. The @IF annotations choose which
 * fields belong to a block by its type: 1 for add, 2 for remove, 3 for attach and 4 for detach.
 * The add name is sized by nameLen. Fields that the type does not use are still stored and still
 * compared by equals and hashCode. debugString prints the type and length, then only the fields of
 * the matching variant.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The various types of RawXIHierarchyChangeInfo blocks that define the individual hierarchy changes.
 * The type and length fields are common to all blocks; the remaining fields depend on the type.
 * union {
 * struct {
 * uint16_t    name_len;
 * uint8_t     send_core;
 * uint8_t     enable;
 * char        name[1];
 * } add;
 * struct {
 * uint16_t    deviceid;
 * uint8_t     return_mode;
 * pad         2
 * deviceid_t  return_pointer;
 * deviceid_t  return_keyboard;
 * } remove;
 * struct {
 * uint16_t    deviceid;
 * uint16_t    new_master;
 * } attach;
 * struct {
 * uint16_t    deviceid;
 * pad         2
 * } detach; ...
 */
@DataTypeProtocol
public class RawXIHierarchyChangeInfo implements Serializable
{
  /**
   * Shared zero-length array that debugString decodes when name is null, so a missing name prints
   * as an empty string.
   */
  private final static byte EMPTY_BYTES[] = new byte[0];
  @CARD16
  public final int type;
  @CARD16
  public final int length;

  @IF("that.type == 1") //Add
  @CARD16
  public final int nameLen;
  @IF("that.type == 1") //Add
  @CARD8
  public final int sendCore;
  @IF("that.type == 1") //Add
  @CARD8
  public final int enable;
  /**
   * Only add blocks carry the name; its byte count comes from nameLen, not from the array, and
   * other types may leave it null.
   */
  @Nullable
  @IF("that.type == 1") //Add
  @BYTE_ARRAY("that.nameLen")
  public final byte[] name;

  /**
   * Encoded for types 2 and 3. Detach uses its own detachDeviceID field.
   */
  @IF("that.type == 2 || that.type == 3") //Remove, Attach
  @CARD16
  public final int deviceID;
  /**
   * The Remove group is encoded as deviceID (CARD16), returnMode (CARD8), one pad byte, then returnPointer and
   * returnKeyboard (CARD16 each).
   */
  @IF("that.type == 2") //Remove
  @CARD8
  public final int returnMode;
  @IF("that.type == 2") //Remove
  @PAD8
  private final static int pad1 = 0;
  @IF("that.type == 2") //Remove
  @CARD16
  public final int returnPointer;
  @IF("that.type == 2") //Remove
  @CARD16
  public final int returnKeyboard;

  @IF("that.type == 3") //Attach
  @CARD16
  public final int newMaster;

  /**
   * Detach keeps its device in this separate field, so debugString reads detachDeviceID rather
   * than deviceID for that type.
   */
  @IF("that.type == 4") //Detach
  @CARD16
  public final int detachDeviceID;
  @IF("that.type == 4") //Detach
  @PAD16
  private final static int pad2 = 0;

  /**
   * Takes the fields of every variant and stores them as given without range checks. Because
   * fields outside the chosen type still count in equals and hashCode, two blocks of the same type
   * match only when those fields agree too.
   */
  public RawXIHierarchyChangeInfo(int type, int length, int nameLen, int sendCore, int enable, @Nullable byte[] name,
                                  int returnMode, int returnPointer, int returnKeyboard, int deviceID, int newMaster,
                                  int detachDeviceID)
  {
    this.type = type;
    this.length = length;
    this.nameLen = nameLen;
    this.sendCore = sendCore;
    this.enable = enable;
    this.name = name;
    this.returnMode = returnMode;
    this.returnPointer = returnPointer;
    this.returnKeyboard = returnKeyboard;
    this.deviceID = deviceID;
    this.newMaster = newMaster;
    this.detachDeviceID = detachDeviceID;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RawXIHierarchyChangeInfo that = (RawXIHierarchyChangeInfo) o;

    if (detachDeviceID != that.detachDeviceID) return false;
    if (deviceID != that.deviceID) return false;
    if (enable != that.enable) return false;
    if (length != that.length) return false;
    if (nameLen != that.nameLen) return false;
    if (newMaster != that.newMaster) return false;
    if (returnKeyboard != that.returnKeyboard) return false;
    if (returnMode != that.returnMode) return false;
    if (returnPointer != that.returnPointer) return false;
    if (sendCore != that.sendCore) return false;
    if (type != that.type) return false;
    // The name is compared last; Arrays.equals matches by contents and treats two null names as
    // equal.
    return Arrays.equals(name, that.name);

  }

  @Override
  public int hashCode()
  {
    int result = type;
    result = 31 * result + length;
    result = 31 * result + nameLen;
    result = 31 * result + sendCore;
    result = 31 * result + enable;
    result = 31 * result + (name != null ? Arrays.hashCode(name) : 0);
    result = 31 * result + returnMode;
    result = 31 * result + returnPointer;
    result = 31 * result + returnKeyboard;
    result = 31 * result + deviceID;
    result = 31 * result + newMaster;
    result = 31 * result + detachDeviceID;
    return result;
  }

  public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
  {
    protocolDebugBuilder.enumeration("type", type, ChangeHierarchyType.class);
    protocolDebugBuilder.decimal("length", length);
    // The case is chosen by indexing ChangeHierarchyType.values() with the raw type, so type must
    // be a valid ordinal of that enum. A negative or larger value throws
    // ArrayIndexOutOfBoundsException after type and length have already been printed.
    switch (ChangeHierarchyType.values()[type])
    {
      case XIAddMaster:
        protocolDebugBuilder.decimal("send-core", sendCore);
        protocolDebugBuilder.decimal("enable", enable);
        // new String decodes the name bytes with the platform default charset; nameLen itself is
        // not printed.
        protocolDebugBuilder.string("name", new String(name != null ? name : EMPTY_BYTES));
        break;
      case XIRemoveMaster:
        protocolDebugBuilder.decimal("device-id", deviceID);
        // returnMode is shown through ChangeHierarchyAttachType, while the two return devices are
        // printed as plain decimal ids.
        protocolDebugBuilder.enumeration("return-mode", returnMode, ChangeHierarchyAttachType.class);
        protocolDebugBuilder.decimal("return-pointer", returnPointer);
        protocolDebugBuilder.decimal("return-keyboard", returnKeyboard);
        break;
      case XIAttachSlave:
        protocolDebugBuilder.decimal("device-id", deviceID);
        protocolDebugBuilder.decimal("new-master", newMaster);
        break;
      case XIDetachSlave:
        protocolDebugBuilder.decimal("device-id", detachDeviceID);
        break;
    }
  }
}
