/*
 * Holds the state shared by key, button and motion events: a timestamp, a pointer-location record
 * and a source device ID. The location record covers the root window and root coordinates, the
 * event and child windows, event-relative coordinates and the modifier/button state. Subclasses
 * build their core wire event from getRawData, getRawRoot and getRawTime. Their XInput2 events
 * come from getXI2DeviceEvent or getXI2RawDeviceEvent, which add modifier, group, button-mask and
 * valuator data for a given device. A source ID of 0 means the delivering device is also reported
 * as the source.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseDeviceEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawButtonPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawButtonReleaseEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawKeyPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawKeyReleaseEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawMotionEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.PointerLocationData;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.KeyButtonPointerData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2QueryDeviceRequest;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2QueryPointerRequest;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.awt.Point;
import java.util.Set;

import lombok.val;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class KeyButtonPointerEvent extends XEvent {

   /**
    * Starts at 0 unless a constructor supplies a value; setTime or setTimeToServer can change it
    * later.
    */
   protected int time;

   @NotNull
   protected final PointerLocationData data;
   /**
    * A value of 0 is never written to the wire. Both XI2 builders substitute the delivering
    * device's ID for it.
    */
   protected int sourceDeviceID;

   /**
    * Starts from nothing but the root window: time 0, source device 0, and a location record built
    * from that root.
    */
   public KeyButtonPointerEvent(EventCode opcode, short detail, Window root) {
      super(opcode, detail);
      time = 0;
      data = new PointerLocationData(root);
      sourceDeviceID = 0;
   }

   /**
    * Builds a PointerLocationData of its own from the given one instead of storing the caller's
    * reference.
    */
   public KeyButtonPointerEvent(EventCode opcode, short detail, int time, PointerLocationData data, int sourceDeviceID) {
      super(opcode, detail);
      this.time = time;
      this.data = new PointerLocationData(data);
      this.sourceDeviceID = sourceDeviceID;
   }

   /**
    * Used when the fields come from decoded SendEvent data. The raw state bits pass through Mask,
    * and the server is needed to resolve the root window. The source device stays 0.
    */
   public KeyButtonPointerEvent(XServer x, EventCode opcode, short detail, @NotNull KeyButtonPointerData pData) {
      super(opcode, detail);
      time = pData.timestamp;
      data = new PointerLocationData(x, pData.root, new Point(pData.rootX, pData.rootY), pData.event, pData.sameScreen,
            new Point(pData.eventX, pData.eventY), pData.child, new Mask(pData.state).get());
      sourceDeviceID = 0;
   }

   public int getTime() {
      return time;
   }

   public void setTime(int time) {
      this.time = time;
   }

   /**
    * The runtime class must match exactly. After the base fields come the source device, the time
    * and the full location record.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      KeyButtonPointerEvent that = (KeyButtonPointerEvent) o;

      if (sourceDeviceID != that.sourceDeviceID) return false;
      if (time != that.time) return false;
      if (!data.equals(that.data)) return false;

      return true;
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + time;
      result = 31 * result + data.hashCode();
      result = 31 * result + sourceDeviceID;
      return result;
   }

   /**
    * Adds the root window's own origin to the root-relative coordinate. For example, a root at x
    * 100 with rootX 20 gives 120.
    */
   public int getAbsoluteRootX() {
      return getRoot().getX() + getRootX();
   }

   public short getRootX() {
      return data.getRootX();
   }

   public int getAbsoluteRootY() {
      return getRoot().getY() + getRootY();
   }

   public short getRootY() {
      return data.getRootY();
   }

   /**
    * Null when the location record has no event window.
    */
   @Nullable
   public XID getEvent() {
      return data.getEventID();

   }

   /**
    * A missing event or child window is written as window 0.
    */
   protected RawPOINTERLOCATION getRawData() {
      XID e=data.getEventID();
      XID c=data.getChildID();

      return new RawPOINTERLOCATION(new RawWINDOW(e==null ? 0 : e.value()), new RawWINDOW(c==null ? 0 : c.value()),
                                 getRootX(), getRootY(), getEventX(), getEventY(), getState().get());
   }

   public short getEventX() {
      return data.getEventX();

   }

   public short getEventY() {
      return data.getEventY();
   }

   protected RawWINDOW getRawRoot() {
      return new RawWINDOW(data.getRootID().value());
   }

   protected RawTIMESTAMP getRawTime() {
      return new RawTIMESTAMP(getTime());
   }

   public Window getRoot() {
      return data.getRootWindow();
   }

   public Point getRootLocation() {
      return data.getRootLocation();
   }

   public Mask getState() {
      return data.getState();
   }

   public boolean isSameScreen() {
      return data.isSameScreen();
   }

   /**
    * When calcChild is true, the location record works out the child itself and pChild is ignored.
    * Otherwise pChild is stored, and it may be null.
    */
   public void setForEventWindow(Window pWin, @Nullable Window pChild, boolean calcChild) {
      if (calcChild) data.setEventWindow(pWin);
      else data.setEventWindow(pWin, pChild);
   }

   public void setRootLocation(Point pt) {
      data.setRootLocation(pt);
   }

   public void setRootXY(HotSpot hs) {
      data.setRootLocationFromSpot(hs);

   }

   public void setSourceDeviceID(int id) {
      sourceDeviceID = id;

   }

   public void setState(Set<ModifierKeyOrButton> state) {
      data.setState(state);
   }

   /**
    * Takes the server's current time through the root window, so the root must already be attached
    * to a server.
    */
   public void setTimeToServer() {
      val timeStamp = getRoot().getServer().getGlobals().getCurrentTime();
      time = timeStamp.getTimestamp();
   }

   /**
    * Builds the common XI2 device-event body, whose length field counts the variable parts. The
    * client index and sequence are left at 0, because subclasses copy every field into their own
    * raw class with real values.
    */
   protected RawXInput2BaseDeviceEvent getXI2DeviceEvent(XInput2EventCode eventCode, @NotNull DeviceInt device) {
      val keyInfo = getXI2ModifierKeyInfo();
      val groupInfo = getXI2GroupInfo();
      val buttonInfo = getXI2ButtonMask();

      RawSETofNUMBER_MASK valuatorInfoMask;
      RawFP3232[] valuatorInfoMaskValueList;

      // Only motion carries valuator data. The assert holds only when assertions are enabled;
      // without them, a device with no valuator reaches getValuator unchecked.
      if (eventCode == XInput2EventCode.Motion) {
         assert device.hasValuator();
         valuatorInfoMask = XInput2QueryDeviceRequest.getValuatorMask(device.getValuator());
         valuatorInfoMaskValueList = XInput2QueryDeviceRequest.getValuatorData(device.getValuator(), valuatorInfoMask);
      }
      else {
         valuatorInfoMask = RawSETofNUMBER_MASK.empty();
         valuatorInfoMaskValueList = RawFP3232.EMPTY_LIST;
      }

      // These counts drive the size formula below. For example, a baseSize of 84 bytes gives lenGE
      // = (84 - 32 + 3) / 4 = 13, and the +3 rounds a partial word up, so 85 bytes gives 14.
      int buttonsLen = buttonInfo.pMaskLen;
      int valuatorsLen = valuatorInfoMask.pMaskLen;
      int axisValuesLen = valuatorInfoMaskValueList.length;

      // size of the RawXInput2BaseDeviceEvent in X bytes
      int baseSize = 32 + 16 + 16 + 8 + (4 + 4 * buttonsLen + XByteBuffer.pad(4 * buttonsLen))
            + (4 + 4 * valuatorsLen + XByteBuffer.pad(4 * valuatorsLen)) + (8 * axisValuesLen);

      // length in 4-byte units beyond the standard 32-byte event
      int lenGE = (baseSize - 32 + 3) / 4;

      // The anonymous subclass reports the XI2 event code passed in. Flags are sent as 0, and the
      // source ID falls back to the device when sourceDeviceID is 0.
      val baseEv = new RawXInput2BaseDeviceEvent(0, // client index
            isSendEvent(), 0, // sequence
            OpCode.XINPUT.asByte(), lenGE, // standard XGE header
            eventCode.ordinal(), // xinput type
            new RawDEVICE_ID(device.getIntegerID()) /* deviceID */, getRawTime(), // time
            getDetail(), // detail (wire keycode or button#)
            getRawRoot(), //
            getRawData().event, // event
            getRawData().child, // child
            RawFP1616.build(getRawData().rootX), // rootX
            RawFP1616.build(getRawData().rootY), // rootY
            RawFP1616.build(getRawData().winX), // eventX
            RawFP1616.build(getRawData().winY), // eventY
            buttonsLen, valuatorsLen,
            new RawDEVICE_ID(sourceDeviceID == 0 ? device.getIntegerID() : sourceDeviceID) /* sourceID */, 0, keyInfo,
            groupInfo, buttonInfo, valuatorInfoMask, valuatorInfoMaskValueList) {
         @NotNull
         @Override
         public Enum getXgeEventCode() {
            return eventCode;
         }
      };

      return baseEv;
   }

   /**
    * The XI2 raw event of this key, button or motion event at the given time: the detail, and for
    * motion the axis values of the device's valuator, given both as values and as raw values.
    */
   @NotNull
   public IRawEvent getXI2RawDeviceEvent(int clientIndex, long sequence, @NotNull DeviceInt device, int rawTime) {
      // The XI2 raw event type is derived from the core type. Any type other than the four key and
      // button cases goes to the default branch and is sent as a raw motion event.
      final XInput2EventCode rawType = XInput2EventCode.getXI2RawType(getType());
      final boolean motion = rawType == XInput2EventCode.RawMotion;
      // Valuator mask and values are read only for raw motion; every other raw type sends an empty
      // mask and no axis values.
      final RawSETofNUMBER_MASK valuators = motion ? XInput2QueryDeviceRequest.getValuatorMask(device.getValuator())
            : RawSETofNUMBER_MASK.empty();
      final RawFP3232[] axisValues = motion ? XInput2QueryDeviceRequest.getValuatorData(device.getValuator(), valuators)
            : RawFP3232.EMPTY_LIST;
      // length in 4-byte units beyond the standard 32-byte event: the mask and both value lists
      final int length = valuators.pMaskLen + 4 * axisValues.length;
      final byte extension = OpCode.XINPUT.asByte();
      final RawDEVICE_ID deviceID = new RawDEVICE_ID(device.getIntegerID());
      final RawTIMESTAMP time = new RawTIMESTAMP(rawTime);
      // Raw motion always sends detail 0; key and button events send the stored detail, meaning
      // the keycode or button number.
      final int detail = motion ? 0 : getDetail();
      final RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceDeviceID == 0 ? device.getIntegerID() : sourceDeviceID);
      // No flags are ever set on raw events built here.
      final RawSETofEVENT flags = new RawSETofEVENT(0);
      final int type = rawType.ordinal();
      // Each branch passes the same axisValues array as both the valuator values and the raw
      // values. For example, a one-word mask with two axes gives length 1 + 4 * 2 = 9.
      switch (rawType) {
         case RawKeyPress:
            return new RawXInput2RawKeyPressEvent(clientIndex, isSendEvent(), sequence, extension, length, type, deviceID,
                  time, detail, sourceID, valuators.pMaskLen, flags, valuators, axisValues, axisValues);
         case RawKeyRelease:
            return new RawXInput2RawKeyReleaseEvent(clientIndex, isSendEvent(), sequence, extension, length, type, deviceID,
                  time, detail, sourceID, valuators.pMaskLen, flags, valuators, axisValues, axisValues);
         case RawButtonPress:
            return new RawXInput2RawButtonPressEvent(clientIndex, isSendEvent(), sequence, extension, length, type, deviceID,
                  time, detail, sourceID, valuators.pMaskLen, flags, valuators, axisValues, axisValues);
         case RawButtonRelease:
            return new RawXInput2RawButtonReleaseEvent(clientIndex, isSendEvent(), sequence, extension, length, type,
                  deviceID, time, detail, sourceID, valuators.pMaskLen, flags, valuators, axisValues, axisValues);
         default:
            return new RawXInput2RawMotionEvent(clientIndex, isSendEvent(), sequence, extension, length, type, deviceID,
                  time, detail, sourceID, valuators.pMaskLen, flags, valuators, axisValues, axisValues);
      }
   }

   /**
    * The mask is a single 4-byte word, and only its first byte is filled, from the state after
    * applyXI2ButtonMaskToState. The other three bytes stay 0.
    */
   protected final RawSETofNUMBER_MASK getXI2ButtonMask() {
      byte[] m = new byte[4];

      int maskedState = XInput2QueryPointerRequest.applyXI2ButtonMaskToState(getState().get());
      m[0] = (byte) maskedState;

      val buttonInfo = RawSETofNUMBER_MASK.build(m);
      return buttonInfo;
   }

   /**
    * Only the low 8 bits of the state are turned into the modifier set passed on for the XI2
    * modifier record.
    */
   protected final RawMODIFIER_INFO getXI2ModifierKeyInfo() {
      val modKeys = Enumerations.toEnumSet(ModifierKeyOrButton.class, getState().get() & 0xff);

      val keyInfo = XInput2QueryPointerRequest.getModifierInfo(modKeys, null);
      return keyInfo;
   }

   /**
    * The group record is built from null, so it never depends on this event's state.
    */
   protected final RawGROUP_INFO getXI2GroupInfo() {
      val groupInfo = XInput2QueryPointerRequest.getGroupInfo(null);
      return groupInfo;
   }

   public int getSourceDeviceID() {
      return sourceDeviceID;
   }
}
