/*
 * Holds the shared state of an input device: its id, name, device classes, properties, feedbacks,
 * grab and freeze state, idle timer and keyboard state listener. Input goes through
 * processInputProc, which freezeThaw points at the enqueueing processor while frozen and at
 * realInputProc otherwise. Grabs move through several steps: checkDeviceGrabs walks the focus
 * trace and then the sprite trace to activate a passive grab, and subclasses supply activateGrab
 * and deactivateGrab. deliverGrabbedEvent sends events to the grabbing client and may freeze the
 * device, keeping the event in savedEvent. checkGrabForSyncs sets the freeze state of this device
 * and its paired device, then has InputInfo recompute freezes.
 */
package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.FocusClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.InputDeviceClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.ProximityClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorClass;
import com.meldavex.rx.xserver.dix.device.eventprocessor.EnqueueEvent;
import com.meldavex.rx.xserver.dix.device.eventprocessor.IEventProcessor;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructure;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructureType;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.inputevent.handling.QueuedEvent;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.xevent.ButtonPressEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.MotionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.sync.SyncIdleTimer;
import com.meldavex.rx.xserver.extensions.sync.SyncIdleTimerImpl;
import com.meldavex.rx.xserver.extensions.sync.SyncIdleTimerNoOp;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XI2DeviceUse;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.IXKeyboardStateListener;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.XKeyboardStateListenerNoOp;
import com.meldavex.rx.xserver.protocol.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for input devices.
 * <p>
 * Java: equals() and hashCode() cover the device's fields; don't forget to account for
 * newly added fields!
 */
public abstract class DeviceInt implements Serializable {
   public static final Logger logger = LogManager.getLogger();

   /**
    * Processor for the unfrozen state; freezeThaw(false) copies it back into processInputProc.
    */
   @NotNull
   protected IEventProcessor realInputProc;

   /**
    * Built in the constructor as an EnqueueEvent bound to this device; freezeThaw(true) routes
    * input here so events are queued instead of processed.
    */
   @NotNull
   protected final IEventProcessor enqueueInputProc;

   /**
    * Points to realInputProc or enqueueInputProc, depending on whether the device is frozen */
   @NotNull
   protected IEventProcessor processInputProc;

   /**
    * true if Device is being created */
   protected final boolean startup;   // Java: immutable

   /**
    * true if Device has been initialized */
   protected boolean initted;

   /**
    * the active grab on this Device */
   @Nullable
   protected Grab grab;

   /**
    * true if the Device is frozen */
   protected boolean frozen;

   /**
    * grab/freeze state of the Device */
   @NotNull
   protected DeviceState state;

   /**
    * event (or other) grab on another Device */
   @Nullable
   protected Grab other;

   /**
    * the event saved when the Device was grabbed */
   @Nullable
   protected QueuedEvent savedEvent;

   /**
    * access to type atom */
   @Nullable // java: when initting it's null
   protected Atom type;

   /**
    * name of Device */
   @NotNull
   protected String name;

   /**
    * id for Device */
   protected final byte id;

   /**
    * the activating key of an active grab */
   protected int activatingKey;

   /**
    * the activating grab came from a passive grab */
   protected boolean fromPassiveGrab;

   /**
    * Backs findDeviceProperty, deleteDeviceProperty, changeDeviceProperty and
    * listDeviceProperties; it is created empty and never replaced.
    */
   @NotNull
   private final DevicePropertyList deviceProperties;

   /**
    * The device classes are null when the device lacks them. The hasX methods test for null and
    * the getX methods assert non-null, so callers check hasX first. getNumClasses and getClasses
    * count and collect them in the order key, valuator, button, focus, proximity.
    */
   @Nullable
   protected KeyClass key;

   @Nullable
   protected ValuatorClass valuator;

   @Nullable
   protected ButtonClass button;

   @Nullable
   protected FocusClass focus;

   /**
    * Final and set to null by the constructor, so it is always null in this class and never
    * counted by getNumClasses.
    */
   @Nullable
   protected final ProximityClass proximity;

   /**
    * Feedbacks in the order they were added; addFeedbackStructure numbers each one per type,
    * findFeedbackStructure searches by type and that number, and closeDevice empties the list.
    */
   @NotNull
   protected final List<FeedbackStructure> feedbackClasses;

   /**
    * May be null, so it is left out of equals and hashCode; getServerSprite asserts that it is
    * set.
    */
   @OmitFromEqualsAndHashCode // java: null in just-initialized device
   protected final Sprite serverSprite;

   /**
    * Registry shared by all devices; it also supplies the device count that fixes the id at
    * construction, and it is left out of equals and hashCode.
    */
   @OmitFromEqualsAndHashCode
   @NotNull
   protected final InputInfo inputInfo;

   /**
    * Shared by reference with the constructor's caller, unlike grabTime, which is stored as a new
    * TimeStamp.
    */
   @NotNull
   protected final TimeStamp currentTime;

   /**
    * time of last grab or ungrab */
   @OmitFromEqualsAndHashCode
   @NotNull
   private TimeStamp grabTime;

   /**
    * Master or Slave */

   @NotNull
   private XI2DeviceUse use;

   /**
    * idle counter for device's idle time. */
   @NotNull
   protected SyncIdleTimer idleTimer;

   /**
    * Keyboard event state tracking for keyboard feedback */
   @NotNull
   protected IXKeyboardStateListener stateListener;

   /**
    * Left out of equals and hashCode, which compare pairedDeviceID instead; setPairedDevice keeps
    * both in step and uses 0 when there is no pair.
    */
   @OmitFromEqualsAndHashCode
   @Nullable
   private DeviceInt pairedDevice;

   /** Java: helper for equals/hashCode on pairedDevice. */
   private int pairedDeviceID;

   /**
    * Builds an ungrabbed, unfrozen, uninitialised floating slave with no device classes, an empty
    * name, and the no-op idle timer and state listener. The id is 2 plus the device count from
    * InputInfo, cast to byte: a count of 3 gives id 5, and a count of 126 gives the byte -128,
    * which getIntegerID reads back as 128.
    */
   public DeviceInt(boolean autoStart, @NotNull TimeStamp currentTime, Sprite serverSprite,
                    @NotNull InputInfo inputInfo) {
      this.name = "";  // Java: default to empty name instead of null
      this.type = null;

      this.id = (byte) (2 + inputInfo.getNumDevices()); // todo: subtract CorePointer/CoreKeyboard instances?
      this.startup = autoStart;

      this.frozen = false;
      this.other = null;
      this.state = DeviceState.NotGrabbed;
      this.savedEvent = null;
      this.grab = null;
      // Kept as its own TimeStamp instance, separate from currentTime.
      this.grabTime = new TimeStamp(currentTime);
      this.fromPassiveGrab = false;
      this.deviceProperties = new DevicePropertyList();

      this.key = null;
      this.valuator = null;
      this.button = null;
      this.focus = null;
      this.proximity = null;

      this.feedbackClasses = new LinkedList<>();
      this.initted = false;
      this.activatingKey = 0;

      // Bound to this device, so frozen input is queued against it.
      this.enqueueInputProc = new EnqueueEvent(this);

      this.serverSprite = serverSprite;
      this.inputInfo = inputInfo;
      this.currentTime = currentTime;

      this.use = XI2DeviceUse.FloatingSlave;

      // These no-op instances remain until registerIdleTimeCounter or setStateListener installs
      // others.
      this.idleTimer = SyncIdleTimerNoOp.INSTANCE;
      this.stateListener = XKeyboardStateListenerNoOp.INSTANCE;

      this.pairedDevice = null;
      this.pairedDeviceID = 0;
   }

   public int getActivatingKey() {
      return activatingKey;
   }

   public void setActivatingKey(int code) {
      this.activatingKey = code;
   }

   public boolean hasButton() {
      return button != null;
   }

   @NotNull
   public ButtonClass getButton() {
      // Callers must check hasButton first; with assertions disabled this returns null instead of
      // failing.
      assert button != null;
      return button;
   }

   @NotNull
   public TimeStamp getCurrentTime() {
      return currentTime;
   }

   public boolean hasFocus() {
      return focus != null;
   }

   @NotNull
   public FocusClass getFocus() {
      assert focus != null;
      return focus;
   }

   @Nullable
   public Grab getGrab() {
      return grab;
   }

   @NotNull
   public final TimeStamp getGrabTime() {
      return grabTime;
   }

   public byte getId() {
      return id;
   }

   /** Down-casts byte to int without sign extension. */
   public int getIntegerID() {
      // The mask keeps ids above 127 positive; a stored byte of -128 returns 128.
      return Mask.BYTE_MASK & id;
   }

   @NotNull
   public InputInfo getInputInfo() {
      return inputInfo;
   }

   @NotNull
   public IEventProcessor getInputProc() {
      // Returns whichever processor freezeThaw last selected.
      return processInputProc;
   }

   public boolean hasKey() {
      return key != null;
   }

   @NotNull
   public KeyClass getKey() {
      assert key != null;
      return key;
   }

   public boolean hasOtherGrab() {
      return other != null;
   }

   @NotNull
   public Grab getOther() {
      assert other != null;
      return other;
   }

   public void setOther(@Nullable Grab grab) {
      this.other = grab;
   }

   @Nullable
   public DeviceInt getPairedDevice() {
      return pairedDevice;
   }

   public void setPairedDevice(@Nullable DeviceInt pairedDevice) {
      this.pairedDevice = pairedDevice;
      // Storing the id lets equals and hashCode compare pairings without comparing the paired
      // device itself.
      this.pairedDeviceID = (pairedDevice == null) ? 0: pairedDevice.getIntegerID();
   }

   @Nullable
   public QueuedEvent getSavedEvent() {
      return savedEvent;
   }

   public void setSavedEvent(@Nullable QueuedEvent event) {
      this.savedEvent = event;
   }

   @NotNull
   public Sprite getServerSprite() {
      assert serverSprite != null;
      return serverSprite;
   }

   @NotNull
   public DeviceState getState() {
      return state;
   }

   public void setState(@NotNull DeviceState state) {
      this.state = state;
   }

   public boolean hasValuator() {
      return valuator != null;
   }

   @NotNull
   public ValuatorClass getValuator() {
      assert valuator != null;
      return valuator;
   }

   public boolean isFromPassiveGrab() {
      return fromPassiveGrab;
   }

   public boolean isFrozen() {
      return frozen;
   }

   /**
    * Always throws in this class; the message says only the primary pointing device has a motion
    * notify filter.
    */
   public Set<Event> getMotionNotifyFilter() {
      throw new RuntimeException("device is not the primary pointing device, has no motion notify filter set");
   }

   /**
    * Counts the non-null classes, so a device with only key and button returns 2. Because
    * proximity is always null here, the result is at most 4.
    */
   public byte getNumClasses() {
      byte count = 0;

      if (key != null) {
         count += 1;
      }
      if (valuator != null) {
         count += 1;
      }
      if (button != null) {
         count += 1;
      }
      if (focus != null) {
         count += 1;
      }
      if (proximity != null) {
         count += 1;
      }

      return count;
   }

   /**
    * Fills an array sized by getNumClasses in the fixed order key, valuator, button, focus,
    * proximity. With only key and focus set, index 0 holds key and index 1 holds focus.
    */
   public InputDeviceClass[] getClasses() {
      int count = 0;
      int i = 0;

      count = getNumClasses();
      InputDeviceClass[] classes = new InputDeviceClass[count];

      if (key != null) {
         classes[i++] = key;
      }
      if (valuator != null) {
         classes[i++] = valuator;
      }
      if (button != null) {
         classes[i++] = button;
      }
      if (focus != null) {
         classes[i++] = focus;
      }
      if (proximity != null) {
         classes[i] = proximity;
      }

      return classes;
   }

   @NotNull
   public String getName() {
      return name;
   }

   public void setName(@NotNull String name) {
      this.name = name;
   }

   @Nullable
   public Atom getType() {
      return type;
   }

   public void setAtom(Atom atom) {
      this.type = atom;
   }

   @NotNull
   public XI2DeviceUse getUse() {
      return use;
   }

   public void setUse(@NotNull XI2DeviceUse use) {
      this.use = use;
   }

   public void setStateListener(@NotNull IXKeyboardStateListener stateListener) {
      this.stateListener = stateListener;
   }

   /** Finds a property on a device.
    *
    * @param propId the ID of the property to find
    * @return the property
    */
   public Property findDeviceProperty(Atom propId) {
      return deviceProperties.find(propId);
   }

   /** Deletes a property from a device. */
   public void deleteDeviceProperty(Atom propId) {
      deviceProperties.deleteProperty(propId);
   }

   /** Modify value and type of a device property
    * @param data the new property data
    * @param sendEvent whether a property event is sent
    */
   public final void changeDeviceProperty(@NotNull Atom propAtom, @NotNull Atom propType, @NotNull DataFormat format,
                                          @NotNull PropertyMode mode, Object data, boolean sendEvent) {
      deviceProperties.changeProperty(propAtom, propType, format, mode, data, sendEvent);
   }

   /**
    * List all the device properties.
    *
    * @return all device properties
    * */
   public List<Atom> listDeviceProperties() {
      // Builds a new list of property names in the property list's iteration order, so changing
      // the result does not alter the device's properties.
      List<Atom> result = new ArrayList<>();
      for (Property prop : deviceProperties) {
         result.add(prop.getPropertyName());
      }
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      // Requires the same concrete class, then compares primitives and enums, then non-null
      // fields, then nullable fields, where null matches only null. serverSprite, inputInfo,
      // grabTime and pairedDevice are skipped, and a pairing is compared by id.
      if (this == obj) return true;
      if (obj == null || getClass() != obj.getClass()) return false;

      DeviceInt that = (DeviceInt) obj;

      if (activatingKey != that.activatingKey) return false;
      if (fromPassiveGrab != that.fromPassiveGrab) return false;
      if (frozen != that.frozen) return false;
      if (id != that.id) return false;
      if (initted != that.initted) return false;
      if (pairedDeviceID != that.pairedDeviceID) return false;
      if (startup != that.startup) return false;
      if (state != that.state) return false;
      if (use != that.use) return false;
      if (!currentTime.equals(that.currentTime)) return false;
      if (!deviceProperties.equals(that.deviceProperties)) return false;
      if (!enqueueInputProc.equals(that.enqueueInputProc)) return false;
      if (!feedbackClasses.equals(that.feedbackClasses)) return false;
      if (!idleTimer.equals(that.idleTimer)) return false;
      if (!name.equals(that.name)) return false;
      if (!processInputProc.equals(that.processInputProc)) return false;
      if (!realInputProc.equals(that.realInputProc)) return false;
      if (!stateListener.equals(that.stateListener)) return false;
      if (button != null ? !button.equals(that.button) : that.button != null) return false;
      if (focus != null ? !focus.equals(that.focus) : that.focus != null) return false;
      if (grab != null ? !grab.equals(that.grab) : that.grab != null) return false;
      if (key != null ? !key.equals(that.key) : that.key != null) return false;
      if (other != null ? !other.equals(that.other) : that.other != null) return false;
      if (proximity != null ? !proximity.equals(that.proximity) : that.proximity != null) return false;
      if (savedEvent != null ? !savedEvent.equals(that.savedEvent) : that.savedEvent != null) return false;
      if (type != null ? !type.equals(that.type) : that.type != null) return false;
      if (valuator != null ? !valuator.equals(that.valuator) : that.valuator != null) return false;

      return true;
   }

   @Override
   public int hashCode() {
      // Combines the fields that equals compares in a multiply-by-31 chain, so equal devices hash
      // equally; here the id is sign-extended, unlike getIntegerID.
      int result = realInputProc.hashCode();
      result = 31 * result + enqueueInputProc.hashCode();
      result = 31 * result + processInputProc.hashCode();
      result = 31 * result + (startup ? 1 : 0);
      result = 31 * result + (initted ? 1 : 0);
      result = 31 * result + (grab != null ? grab.hashCode() : 0);
      result = 31 * result + (frozen ? 1 : 0);
      result = 31 * result + state.hashCode();
      result = 31 * result + (other != null ? other.hashCode() : 0);
      result = 31 * result + (savedEvent != null ? savedEvent.hashCode() : 0);
      result = 31 * result + (type != null ? type.hashCode() : 0);
      result = 31 * result + name.hashCode();
      result = 31 * result + (int) id;
      result = 31 * result + activatingKey;
      result = 31 * result + (fromPassiveGrab ? 1 : 0);
      result = 31 * result + deviceProperties.hashCode();
      result = 31 * result + (key != null ? key.hashCode() : 0);
      result = 31 * result + (valuator != null ? valuator.hashCode() : 0);
      result = 31 * result + (button != null ? button.hashCode() : 0);
      result = 31 * result + (focus != null ? focus.hashCode() : 0);
      result = 31 * result + (proximity != null ? proximity.hashCode() : 0);
      result = 31 * result + feedbackClasses.hashCode();
      result = 31 * result + currentTime.hashCode();
      result = 31 * result + use.hashCode();
      result = 31 * result + idleTimer.hashCode();
      result = 31 * result + stateListener.hashCode();
      result = 31 * result + pairedDeviceID;
      return result;
   }

   /**
    * Activate a grab initiated from dispatch.c with either a key or
    * button press
    * */
   public abstract void activateGrab(Grab grab, TimeStamp activateTime, boolean autoGrab);

   /**
    * Appends the given feedback structure to the Device's feedback list,
    * giving it the next free id among feedbacks of the same type. */
   public final void addFeedbackStructure(FeedbackStructure fbs) {
      // Takes the highest id among feedbacks of the same type. If ids 1 and 3 are present, the new
      // feedback gets 4, and the gap at 2 is not reused.
      int max = 0;
      for (FeedbackStructure fb : feedbackClasses)
      {
         if (fb.getType() == fbs.getType()) {
            max = Math.max(max, fb.getCtrl().getId());
         }
      }

      fbs.getCtrl().setId(max + 1); // initial id will be 1

      feedbackClasses.add(fbs);
   }

   /**
    * Looks for a passive grab to activate, first along the focus trace and then along the sprite trace. */
   public boolean checkDeviceGrabs(KeyButtonPointerEvent event, int checkFirst) {
      Window pWin = null;

      // A button press only looks for passive grabs when it is the only button down; with two
      // buttons held it returns false at once.
      if (event instanceof ButtonPressEvent) {
         assert button != null;
         if (button.getButtonsDown() != 1) {
            return false;
         }
      }
      // checkFirst is the trace depth where the search begins. The focus loop and the sprite loop
      // share i, so the sprite search resumes at the depth where the focus search stopped.
      int i = checkFirst;
      if (isFocusedDevice()) {
         assert focus != null;
         for (; i < focus.getTraceGood(); i++)
         {
            pWin = focus.getTrace()[i];
            // Only windows on the same screen as the focus window are tried.
            if ((focus.getFocusSpec()).getWindow().getScreen() == pWin.getScreen()) {
               if (pWin.findAndActivatePassiveGrab(this, event)) {
                  return true;
               }
            }
         }
         // The sprite trace is skipped when focus is None, when i is past the end of the sprite
         // trace, or when the last focus window checked differs from the sprite trace entry at
         // that depth. Example: with checkFirst 0 and a focus trace of 2, i ends at 2, and sprite
         // entry 1 must equal focus entry 1 for the search to continue.
         if ((focus.getFocusSpec()).isNone() ||
               i >= serverSprite.getSpriteTrace().size() ||
               (i > checkFirst && pWin != serverSprite.getSpriteTrace().get(i-1))) {
            return false;
         }
      }

      // Without a focus class, the search starts on the sprite trace directly at checkFirst.
      for (; i < serverSprite.getSpriteTrace().size(); i++) {
         pWin = serverSprite.getSpriteTrace().get(i);
         if (pWin.findAndActivatePassiveGrab(this, event)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Sync mode freezes this device with no event pending. Async mode thaws it and drops an
    * other-grab held by the same client as the active grab, comparing the client bits of both
    * resource ids. The paired device gets this grab as its other grab when otherMode is Sync, or
    * loses a same-client other-grab otherwise. computeFreezes runs last, so it sees the updated
    * state of both devices.
    */
   protected void checkGrabForSyncs(GrabMode thisMode, GrabMode otherMode) {
      assert grab != null;
      if (thisMode == GrabMode.Sync) {
         state = DeviceState.FrozenNoEvent;
      }
      else {
         state = DeviceState.Thawed;
         if (hasOtherGrab() && Resource.getClientBits(getOther().getResource().value())
                               == Resource.getClientBits(grab.getResource().value())) {
            setOther(null);
         }
      }
      DeviceInt dev = getPairedDevice();
      if (dev != null) {
         if (otherMode == GrabMode.Sync) {
            dev.setOther(grab);
         }
         else if (dev.hasOtherGrab() && Resource.getClientBits(dev.getOther().getResource().value()) == Resource.getClientBits(grab.getResource().value())) {
            dev.setOther(null);
         }
      }
      inputInfo.computeFreezes();
   }

   /**
    * Close down an extension device before it's freed. */
   void closeDevice() {
      // DeviceClose is only sent to initialised devices; feedbacks are cleared in either case.
      if (initted) {
         deviceProc(DeviceControl.DeviceClose);
      }

      feedbackClasses.clear();
   }

   /**
    * Initialize or shut down a device.
    *
    * @param what the control action
    *
    * @return always true */
   boolean deviceProc(DeviceControl what) {
      return true;
   }

   /**
    * Deactivate the grab on the specified device.
    */
   public abstract void deactivateGrab();

   public abstract void deactivateGrab(boolean ungrabAll);

   /**
    * Send an event to the client which grabbed this device.
    */
   public void deliverGrabbedEvent(KeyButtonPointerEvent event, boolean thaw) {
      boolean deliveries = false;
      assert grab != null;
      // The grab type decides whether delivery uses XI2-only or core-only filtering.
      EventDeliveryData data = new EventDeliveryData(event, this,
            grab.isXInput2Grab() ? EventDeliveryData.FilterControl.XI2Only : EventDeliveryData.FilterControl.CoreOnly);

      // With owner events, delivery is first tried through the normal window path; a device
      // without a focus class acts as though focus were PointerRoot.
      if (grab.isOwnerEvents()) {
         FocusSpec myFocus = (focus != null) ? focus.getFocusSpec() :
                             new FocusSpec(InputFocusRevertTo.PointerRoot);

         if (!((myFocus).isNone())) {
            if (myFocus.isPointerRoot()) {
               deliveries = serverSprite.getWin().didDeliverDeviceEvent(data, grab, null);
            }
            else {
               Window focusWin;
               // When the sprite window is the focus window or lies inside it, delivery starts at
               // the sprite window; otherwise it starts at the focus window.
               if (myFocus.getWindow() == serverSprite.getWin() ||
                     myFocus.getWindow().isParentOf(serverSprite.getWin())) {
                  focusWin = serverSprite.getWin();
               }
               else {
                  focusWin = myFocus.getWindow();
               }
               deliveries = focusWin.didDeliverDeviceEvent(data, grab, myFocus.getWindow());
            }
         }
      }

      // When owner-events delivery did nothing, or owner events are off, the event is retargeted
      // at the grab window and sent straight to the grabbing client with the grab's event mask. A
      // delivered motion event also sets the grab window as the motion hint window.
      if (!deliveries) {
         event.setForEventWindow(grab.getWindow(), null, true);
         deliveries = grab.getClient().tryClientEvents(data, grab.getEventMask(), grab) != 0;
         if (deliveries && (event instanceof MotionNotifyEvent)) {
            getValuator().setMotionHintWindow(grab.getWindow());
         }
      }

      // Only a delivered, non-motion event with thaw false can freeze the device.
      // FreezeBothNextEvent falls through into FreezeNextEvent: it first freezes the other
      // devices, then this device becomes FrozenWithEvent, its input is routed to the queue, and
      // the event is kept in savedEvent. Any other state is left unchanged.
      if (deliveries && !thaw) {
         if (!(event instanceof MotionNotifyEvent)) {
            switch (state) {
               case FreezeBothNextEvent:
                  inputInfo.freezeOthersOnEvent(this);
               case FreezeNextEvent:
                  state = DeviceState.FrozenWithEvent;
                  freezeThaw(true);
                  assert data.device != null;
                  // The saved event records the delivering device, the grab window's screen and
                  // the wrap count of the current time.
                  savedEvent = new QueuedEvent(data.device, grab.getWindow().getScreen(), currentTime.getNWraps(), event);
                  break;
            }
         }
      }
   }

   /**
    * Is this device enabled? */
   public boolean isEnabled() {
      // A device counts as enabled when InputInfo finds no off device with this id.
      return getInputInfo().findOffDevice(id) == null;
   }

   /**
    * Is this a focus-class device?
    **/
   public boolean isFocusedDevice() {
      return focus != null;
   }

   /**
    * Performs the internal work of either Freeze or Thaw.
    *
    * @param freeze TRUE or FALSE
    */
   public void freezeThaw(boolean freeze) {
      frozen = freeze;
      // Both fields change together, so isFrozen and getInputProc always agree.
      processInputProc = freeze ? enqueueInputProc : realInputProc;
   }

   @Nullable
   public FeedbackStructure findFeedbackStructure(FeedbackStructureType fst, int fstID) {
      for (FeedbackStructure fbs: feedbackClasses) {
         // Entries without a control are skipped; the method returns the first match, or null if
         // there is none.
         if (fbs.getType() == fst && fbs.hasCtrl() &&
               fbs.getCtrl().getId() == fstID) {
            return fbs;
         }
      }
      return null;
   }

   public boolean isGrabbedByClient(Client client) {
      // Compares client indexes, so a grab by any resource of the same client counts. With no
      // grab, both this method and isGrabbedByClientOtherThan return false.
      return (grab != null) && client.hasSameClientIndex(grab);
   }

   public boolean isGrabbed() {
      return grab != null;
   }

   public boolean isGrabbedByClientOtherThan(Client client) {
      return grab != null && !client.hasSameClientIndex(grab);
   }

   public final void setGrabTime(@NotNull TimeStamp time) {
      // Stored as a new TimeStamp, separate from the argument.
      this.grabTime = new TimeStamp(time);
   }

   @NotNull
   public SyncIdleTimer getIdleTimer() {
      return idleTimer;
   }

   public void resetIdleTime(XServer pServer) {
      // Resets both the server-wide idle timer and this device's timer to the server's last
      // request time.
      long lastTime = pServer.getLastRequestTime();
      pServer.getGlobals().getInputInfo().getIdleTimer().reset(lastTime);
      idleTimer.reset(lastTime);
   }

   public void registerIdleTimeCounter(XServer server) {
      // The current timer is destroyed before it is replaced. The new counter is named from the
      // signed id, so id 5 gives "DEVICEIDLETIME 5".
      idleTimer.destruct();
      idleTimer = SyncIdleTimerImpl.factory(server, String.format("DEVICEIDLETIME %d", id), id);
   }

   public void unregisterIdleTimeCounter() {
      // Destroys the registered timer and goes back to the no-op instance set by the constructor.
      idleTimer.destruct();
      idleTimer = SyncIdleTimerNoOp.INSTANCE;
   }

   public boolean isXI2Master() {
      return use.isMaster();
   }

   /**
    * Notify the keyboard state instance of a KeyRelease/ButtonRelease
    * event for it to flush relevant state.
    */
   public void flushXkbForEvent(short keyOrButtonCode, EventCode eventCode) {
      // Forwards to the installed listener, which is the no-op instance from the constructor until
      // setStateListener replaces it.
      stateListener.flushForEvent(keyOrButtonCode, eventCode);
   }
}
