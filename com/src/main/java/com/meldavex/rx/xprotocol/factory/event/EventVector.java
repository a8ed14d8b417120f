/*
 * Resolves an event code, and for Generic events also an extension opcode and a sub-type, to the
 * factory object that builds the matching envelope class. One shared instance answers every lookup
 * with a single switch and keeps no per-call state. Each branch hands back the static factory
 * field of one envelope class. Core events, Pseudo-prefixed events and extension events share one
 * flat EventCode space, while Generic is split a second time by extension and XInput2 sub-type.
 * Codes with no branch yield null, so callers must test the result before building an envelope.
 */
package com.meldavex.rx.xprotocol.factory.event;

import com.meldavex.rx.xprotocol.envelope.event.ButtonPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.ButtonReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.CirculateNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.CirculateRequestEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.ClientMessageEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.ColormapNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.ConfigureNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.ConfigureRequestEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.CreateNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.DestroyNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.EnterNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.ExposeEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.FocusInEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.FocusOutEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.GraphicsExposeEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.GravityNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.KeyPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.KeyReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.KeymapNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.LeaveNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.MIT_SHM.MIT_SHMCompletionEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.MapNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.MapRequestEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.MappingNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.MotionNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.NoExposeEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.PropertyNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.ReparentNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.ResizeRequestEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.SelectionClearEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.SelectionNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.SelectionRequestEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.UnmapNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.VisibilityNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.damage.DamageNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoAcknowledgeXDMCPErrorEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoAwakeSessionClientEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoAwakenClientEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoBandwidthResultEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoButtonPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoButtonReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoClientIndexEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoCloseClientEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoCreateAtomEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoCursorTimerEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoEndRequestEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoExceptionEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoFlushClientOutputEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoGetXSelectionEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoGrabServerEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoKeyPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoKeyReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoLatencyResultEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoMotionNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoReleasePipelineEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoResetClientConnectorEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoResourceIDEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSelectXDMHostEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSequenceNumRolloverEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoServerCopiedEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoServerMetricsEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoServerResetEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoServerStartedEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoServerStoppedEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetCompressionEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetHeadStateEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetIdleTimeEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetInputServerEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetLatchingKeysEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetPriorityEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetXClipboardDataEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoShutdownEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSleepClientEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoStartClientConnectorEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoStartXDMCPEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoStopClientConnectorEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoStopSessionEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoUngrabServerEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoUpdateImageEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMActivateNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMCloseNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMConfigureNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMDeactivateNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMDeiconifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMIconifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMStateChangeNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rxaim.XimCommitStringEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rxaim.XimInputMethodCaretPositionChangedEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rxaim.XimInputMethodTextChangedEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.shape.ShapeNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.sync.SyncAlarmNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.sync.SyncCounterNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xfixes.XFixesCursorNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xfixes.XFixesSelectionNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xge.XGenericEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2ButtonPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2ButtonReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2EnterEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2FocusInEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2FocusOutEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2KeyPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2KeyReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2LeaveEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2MotionEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2RawButtonPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2RawButtonReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2RawKeyPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2RawKeyReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInput2RawMotionEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputChangeDeviceNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceButtonPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceButtonReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceButtonStateNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceFocusInEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceFocusOutEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceKeyPressEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceKeyReleaseEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceKeyStateNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceMappingNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceMotionNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceStateNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputDeviceValuatorEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputProximityInEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xinput.XInputProximityOutEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xkeyboard.XkbEventEnvelope;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 *	Dispatch vector mapping event codes to their envelope factories.
 */

public final class EventVector implements IEventVector
{
	/**
	 * The shared dispatcher. The class declares no instance fields, so a lookup depends only on
	 * its arguments and the envelope classes' static factory fields, and one object can serve any
	 * number of callers. Java's implicit public constructor still allows other instances, and they
	 * answer exactly as this one does.
	 */
	public static final EventVector instance = new EventVector();

	/**
	 * Maps an event code to the factory that builds its envelope. The result is null for
	 * any code that reaches the default branch. Callers must check for null before using the
	 * factory. The extension and eventType arguments are read only for Generic; for every other
	 * code they are ignored and may be null.
	 */
	@Override
	public IEventFactory getFactory(@NotNull EventCode eventCode, @Nullable OpCode extension, @Nullable Enum eventType) {

        // Switching on an enum dereferences eventCode, so a null code that gets past the
        // annotation throws NullPointerException here before any label is tried. Every case ends
        // in a return, so no break is needed and nothing falls through. The order of the labels
        // does not affect the result, and a second label for the same constant would not compile.
        switch ( eventCode ) {
            // Core protocol events: each constant maps to the envelope class of the same name. The
            // method returns the object held in that class's static factory field and constructs
            // nothing, so repeated KeyPress lookups hand back the same factory object as long as
            // that field keeps its value.
            case KeyPress:
                return KeyPressEventEnvelope.factory;

            case KeyRelease:
                return KeyReleaseEventEnvelope.factory;

            case ButtonPress:
                return ButtonPressEventEnvelope.factory;

            case ButtonRelease:
                return ButtonReleaseEventEnvelope.factory;

            // Only the core MotionNotify code reaches this envelope. Pointer motion that arrives
            // as XInput2 Motion under Generic, or as RawMotionNotify, is routed to different
            // envelope classes further down.
            case MotionNotify:
                return MotionNotifyEventEnvelope.factory;

            case EnterNotify:
                return EnterNotifyEventEnvelope.factory;

            case LeaveNotify:
                return LeaveNotifyEventEnvelope.factory;

            // These labels are EventCode constants. XInput2EventCode constants with the same
            // names, such as FocusIn and KeyPress, are matched only in the nested switch under
            // Generic. Changing a core mapping here therefore leaves the XInput2 mappings
            // untouched, and the reverse also holds.
            case FocusIn:
                return FocusInEventEnvelope.factory;

            case FocusOut:
                return FocusOutEventEnvelope.factory;

            case KeymapNotify:
                return KeymapNotifyEventEnvelope.factory;

            case Expose:
                return ExposeEventEnvelope.factory;

            case GraphicsExpose:
                return GraphicsExposeEventEnvelope.factory;

            case NoExpose:
                return NoExposeEventEnvelope.factory;

            case VisibilityNotify:
                return VisibilityNotifyEventEnvelope.factory;

            case CreateNotify:
                return CreateNotifyEventEnvelope.factory;

            case DestroyNotify:
                return DestroyNotifyEventEnvelope.factory;

            case UnmapNotify:
                return UnmapNotifyEventEnvelope.factory;

            case MapNotify:
                return MapNotifyEventEnvelope.factory;

            case MapRequest:
                return MapRequestEventEnvelope.factory;

            case ReparentNotify:
                return ReparentNotifyEventEnvelope.factory;

            case ConfigureNotify:
                return ConfigureNotifyEventEnvelope.factory;

            case ConfigureRequest:
                return ConfigureRequestEventEnvelope.factory;

            case GravityNotify:
                return GravityNotifyEventEnvelope.factory;

            case ResizeRequest:
                return ResizeRequestEventEnvelope.factory;

            case CirculateNotify:
                return CirculateNotifyEventEnvelope.factory;

            case CirculateRequest:
                return CirculateRequestEventEnvelope.factory;

            case PropertyNotify:
                return PropertyNotifyEventEnvelope.factory;

            case SelectionClear:
                return SelectionClearEventEnvelope.factory;

            case SelectionRequest:
                return SelectionRequestEventEnvelope.factory;

            case SelectionNotify:
                return SelectionNotifyEventEnvelope.factory;

            case ColormapNotify:
                return ColormapNotifyEventEnvelope.factory;

            case ClientMessage:
                return ClientMessageEventEnvelope.factory;

            // MappingNotify is the last core label. XI_DeviceMappingNotify further down is a
            // separate constant with its own envelope.
            case MappingNotify:
                return MappingNotifyEventEnvelope.factory;


            // From here the labels resolve to Pseudo-prefixed envelope classes. Unlike the core
            // block, the constant name often differs from the envelope name, so search this table
            // rather than the envelope's name. For example, CopiedServer returns
            // PseudoServerCopiedEventEnvelope.
            case AwakenClient:
                return PseudoAwakenClientEventEnvelope.factory;

            case ClientIndex:
                return PseudoClientIndexEventEnvelope.factory;

            case CloseClient:
                return PseudoCloseClientEventEnvelope.factory;

            case CopiedServer:
                return PseudoServerCopiedEventEnvelope.factory;

            case CreateAtom:
                return PseudoCreateAtomEventEnvelope.factory;

            case Exception:
                return PseudoExceptionEventEnvelope.factory;

            case FlushClientOutput:
                return PseudoFlushClientOutputEventEnvelope.factory;

            case GrabServer:
                return PseudoGrabServerEventEnvelope.factory;

            case UngrabServer:
                return PseudoUngrabServerEventEnvelope.factory;

            case UpdateImage:
                return PseudoUpdateImageEventEnvelope.factory;

            case ReleasePipeline:
                return PseudoReleasePipelineEventEnvelope.factory;

            // These core-space Raw codes resolve to the Pseudo key, button and motion envelopes.
            // They are not the XInput2 RawKeyPress, RawButtonPress and RawMotion sub-types handled
            // under Generic, which resolve to XInput2Raw envelopes. A lookup with
            // EventCode.RawKeyPress never reads eventType.
            case RawKeyPress:
                return PseudoKeyPressEventEnvelope.factory;

            case RawKeyRelease:
                return PseudoKeyReleaseEventEnvelope.factory;

            case RawButtonPress:
                return PseudoButtonPressEventEnvelope.factory;

            case RawButtonRelease:
                return PseudoButtonReleaseEventEnvelope.factory;

            case RawMotionNotify:
                return PseudoMotionNotifyEventEnvelope.factory;

            case ResetClientConnector:
                return PseudoResetClientConnectorEventEnvelope.factory;

            case AwakeSessionClient:
                return PseudoAwakeSessionClientEventEnvelope.factory;

            case ResetServer:
                return PseudoServerResetEventEnvelope.factory;

            case SetPriority:
                return PseudoSetPriorityEventEnvelope.factory;

            case SequenceNumRollover:
                return PseudoSequenceNumRolloverEventEnvelope.factory;

            case SetHeadState:
                return PseudoSetHeadStateEventEnvelope.factory;

            case SetInputServer:
                return PseudoSetInputServerEventEnvelope.factory;

            case SetLatchingKeys:
                return PseudoSetLatchingKeysEventEnvelope.factory;

            case SleepClient:
                return PseudoSleepClientEventEnvelope.factory;

            case StartClientConnector:
                return PseudoStartClientConnectorEventEnvelope.factory;

            case SetCompression:
                return PseudoSetCompressionEventEnvelope.factory;

            case StartedServer:
                return PseudoServerStartedEventEnvelope.factory;


            // The input method codes keep their XIM_ prefix in the enum but map to Xim-prefixed
            // envelope classes. As with every non-Generic code, eventType is not read.
            case XIM_InputMethodTextChanged:
                return XimInputMethodTextChangedEventEnvelope.factory;

            case XIM_InputMethodCaretPositionChanged:
                return XimInputMethodCaretPositionChangedEventEnvelope.factory;

            case XIM_CommitString:
                return XimCommitStringEventEnvelope.factory;


            // Each of these extension events has its own EventCode constant, so it is resolved
            // from eventCode alone and never passes through the Generic branch. The extension
            // argument is ignored for them even when it is supplied. For example, a ShapeNotify
            // lookup with extension set to XINPUT still returns the ShapeNotify factory.
            case ShapeNotify:
                return ShapeNotifyEventEnvelope.factory;

            case MIT_SHMCompletion:
                return MIT_SHMCompletionEventEnvelope.factory;

            case DamageNotify:
                return DamageNotifyEventEnvelope.factory;

            case XFixesSelectionNotify:
                return XFixesSelectionNotifyEventEnvelope.factory;

            case XFixesCursorNotify:
                return XFixesCursorNotifyEventEnvelope.factory;

            case RWMConfigureNotify:
                return RWMConfigureNotifyEventEnvelope.factory;

            case RWMActivateNotify:
                return RWMActivateNotifyEventEnvelope.factory;

            case RWMDeactivateNotify:
                return RWMDeactivateNotifyEventEnvelope.factory;

            case RWMCloseNotify:
                return RWMCloseNotifyEventEnvelope.factory;

            case RWMStateChangeNotify:
                return RWMStateChangeNotifyEventEnvelope.factory;

            case RWMIconify:
                return RWMIconifyEventEnvelope.factory;

            case RWMDeiconify:
                return RWMDeiconifyEventEnvelope.factory;

            // XI_-prefixed codes resolve to the XInputDevice, XInputProximity and
            // XInputChangeDevice envelopes. These are separate from the XInput2 events under
            // Generic. XI_DeviceKeyPress, and Generic with XINPUT and KeyPress, return different
            // factories even though both name a key press.
            case XI_DeviceValuator:
                return XInputDeviceValuatorEventEnvelope.factory;

            case XI_DeviceKeyPress:
                return XInputDeviceKeyPressEventEnvelope.factory;

            case XI_DeviceKeyRelease:
                return XInputDeviceKeyReleaseEventEnvelope.factory;

            case XI_DeviceButtonPress:
                return XInputDeviceButtonPressEventEnvelope.factory;

            case XI_DeviceButtonRelease:
                return XInputDeviceButtonReleaseEventEnvelope.factory;

            case XI_DeviceMotionNotify:
                return XInputDeviceMotionNotifyEventEnvelope.factory;


            case XI_DeviceFocusIn:
                return XInputDeviceFocusInEventEnvelope.factory;

            case XI_DeviceFocusOut:
                return XInputDeviceFocusOutEventEnvelope.factory;

            case XI_ProximityIn:
                return XInputProximityInEventEnvelope.factory;

            case XI_ProximityOut:
                return XInputProximityOutEventEnvelope.factory;

            case XI_DeviceStateNotify:
                return XInputDeviceStateNotifyEventEnvelope.factory;

            case XI_DeviceMappingNotify:
                return XInputDeviceMappingNotifyEventEnvelope.factory;

            case XI_ChangeDeviceNotify:
                return XInputChangeDeviceNotifyEventEnvelope.factory;

            case XI_DeviceKeyStateNotify:
                return XInputDeviceKeyStateNotifyEventEnvelope.factory;

            case XI_DeviceButtonStateNotify:
                return XInputDeviceButtonStateNotifyEventEnvelope.factory;

            // The counter and alarm notifications are told apart by eventCode alone, and each gets
            // its own envelope.
            case SyncCounterNotify:
                return SyncCounterNotifyEventEnvelope.factory;

            case SyncAlarmNotify:
                return SyncAlarmNotifyEventEnvelope.factory;

            // Every XKB_Event lookup returns the same XkbEventEnvelope factory. This method does
            // not split XKB events by eventType, so no split by XKB sub-type is made here.
            case XKB_Event:
                return XkbEventEnvelope.factory;
            // InputIdle resolves to PseudoSetIdleTimeEventEnvelope. The envelope name differs from
            // the code name, so a search for an InputIdle envelope will not find this mapping.
            case InputIdle:
                return PseudoSetIdleTimeEventEnvelope.factory;

            case ResourceID:
                return PseudoResourceIDEventEnvelope.factory;

            case CursorTimer:
                return PseudoCursorTimerEventEnvelope.factory;

            case Shutdown:
                return PseudoShutdownEventEnvelope.factory;

            case EndRequest:
                return PseudoEndRequestEventEnvelope.factory;

            // RawSetXClipboardData and RawGetXSelection drop the Raw prefix in their envelope
            // names. Both map to Pseudo envelopes, not to XInput2 raw events.
            case RawSetXClipboardData:
                return PseudoSetXClipboardDataEventEnvelope.factory;

            case RawGetXSelection:
                return PseudoGetXSelectionEventEnvelope.factory;

            case StopSession:
                return PseudoStopSessionEventEnvelope.factory;

            case AcknowledgeXDMCPError:
                return PseudoAcknowledgeXDMCPErrorEventEnvelope.factory;

            case SelectXDMHost:
                return PseudoSelectXDMHostEventEnvelope.factory;

            case StartXDMCP:
                return PseudoStartXDMCPEventEnvelope.factory;

            case ServerMetrics:
                return PseudoServerMetricsEventEnvelope.factory;

            case StopClientConnector:
                return PseudoStopClientConnectorEventEnvelope.factory;

            case BandwidthResult:
                return PseudoBandwidthResultEventEnvelope.factory;

            // StoppedServer matches StartedServer, ResetServer and CopiedServer above. All four
            // map to envelopes named PseudoServer followed by the verb, the reverse of the word
            // order in the code names.
            case StoppedServer:
                return PseudoServerStoppedEventEnvelope.factory;

            case LatencyResult:
                return PseudoLatencyResultEventEnvelope.factory;

            // Generic is the only code that reads the other two arguments and the only one
            // dispatched at a second level. Trace: Generic with extension XINPUT and eventType
            // XInput2EventCode.ButtonPress returns XInput2ButtonPressEventEnvelope.factory. The
            // same call with a null extension returns XGenericEventEnvelope.factory whatever
            // eventType holds.
            case Generic:
                // The == test matches enum constants by identity. A null extension or any other
                // opcode skips the nested switch and drops to the generic envelope below, so
                // XInput2 sub-types are recognised only when extension is XINPUT.
                if (extension == OpCode.XINPUT) {
                        // The assertion runs only when the JVM has assertions enabled. With them
                        // disabled, a null eventType passes through the cast, and the switch on
                        // null then throws NullPointerException. Either way, callers must pass a
                        // non-null XInput2EventCode for XINPUT events.
                        assert eventType != null;
                        // The cast requires eventType to be an XInput2EventCode when extension is
                        // XINPUT, and a constant of any other enum type throws ClassCastException
                        // here. The labels below are resolved against XInput2EventCode, so
                        // KeyPress in this switch is that enum's constant, not EventCode.KeyPress.
                        switch ((XInput2EventCode)eventType) {
                            case Motion:
                                return XInput2MotionEventEnvelope.factory;
                            case Leave:
                                return XInput2LeaveEventEnvelope.factory;
                            case KeyPress:
                                return XInput2KeyPressEventEnvelope.factory;
                            case KeyRelease:
                                return XInput2KeyReleaseEventEnvelope.factory;
                            case ButtonPress:
                                return XInput2ButtonPressEventEnvelope.factory;
                            case ButtonRelease:
                                return XInput2ButtonReleaseEventEnvelope.factory;
                            case Enter:
                                return XInput2EnterEventEnvelope.factory;
                            case FocusIn:
                                return XInput2FocusInEventEnvelope.factory;
                            case FocusOut:
                                return XInput2FocusOutEventEnvelope.factory;
                            // XInput2 raw sub-types map to XInput2Raw envelopes. The core-space
                            // RawKeyPress family above maps to Pseudo envelopes instead.
                            case RawKeyPress:
                                return XInput2RawKeyPressEventEnvelope.factory;
                            case RawKeyRelease:
                                return XInput2RawKeyReleaseEventEnvelope.factory;
                            case RawButtonPress:
                                return XInput2RawButtonPressEventEnvelope.factory;
                            case RawButtonRelease:
                                return XInput2RawButtonReleaseEventEnvelope.factory;
                            case RawMotion:
                                return XInput2RawMotionEventEnvelope.factory;
                        }
                }
                // Shared fallback for Generic. The nested switch has no default, so an
                // XInput2EventCode constant without a label leaves that switch without returning
                // and lands here. Non-XINPUT and null extensions land here as well. A Generic
                // lookup therefore never reaches the null default below.
                return XGenericEventEnvelope.factory;

            // Java does not require a switch statement over an enum to cover every constant. A
            // constant added to EventCode without a label here still compiles and resolves to
            // null, so adding an event needs a label here as well as its envelope class.
            default:
                return null;
        }
	}

}
