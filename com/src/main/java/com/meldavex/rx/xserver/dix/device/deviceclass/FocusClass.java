package com.meldavex.rx.xserver.dix.device.deviceclass;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents.ViewFocusTime;
import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.inputevent.handling.FocusNotifier;
import com.meldavex.rx.xserver.dix.screen.ScreenManager;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/** A class representing the focus state for a given device. */
public class FocusClass extends InputDeviceClass
{
	@NotNull
	private static final Window[] EMPTY_TRACE = new Window[0];

	/** The keyboard to which this focus class is attached */
	@OmitFromEqualsAndHashCode
	protected final KeyboardDevice keybd;

	/** A screen manager for the X server */
	@OmitFromEqualsAndHashCode
	protected final ScreenManager screenManager;

	/** Server sprite collaborator */
	@OmitFromEqualsAndHashCode
	protected final Sprite serverSprite;

	/** The unique id for the server associated with this focus class */
	@OmitFromEqualsAndHashCode
	protected final UUID serverID;

	/** A focus specifier */
	@NotNull
	protected FocusSpec focusSpec;

	/** Where the focus will revert to if the specified window becomes unviewable */
	@NotNull
	protected InputFocusRevertTo revert;

	/** The timestamp of the last change in this focus spec */
	@NotNull
	protected TimeStamp time;

	/** A cached array representing the parent chain for the window with focus */
	protected Window[] trace;

	/** The number of valid windows in the trace array */
	protected int traceGood;

	/**
	 * Create a focus class
	 *
	 * @param currentTime   the initial focus timestamp
	 * @param keyboard      a keyboard device
	 * @param serverSprite  a sprite for the server
	 * @param screenManager a screen manager
	 * @param serverID      the unique id of the server
	 */
	public FocusClass(TimeStamp currentTime, KeyboardDevice keyboard, Sprite serverSprite, ScreenManager screenManager, UUID serverID)
	{
		super(DeviceClass.FOCUS_CLASS);

		keybd = keyboard;
		this.screenManager = screenManager;
		this.serverSprite = serverSprite;
		this.serverID = serverID;

		// Focus starts as PointerRoot with revert None.
		focusSpec = new FocusSpec(InputFocusRevertTo.PointerRoot);
		revert = InputFocusRevertTo.None;
		time = new TimeStamp(currentTime);
		clearTrace();
	}

	private void clearTrace()
	{
		traceGood = 0;
		trace = EMPTY_TRACE;
	}

	@NotNull
	public FocusSpec getFocusSpec()
	{
		return focusSpec;
	}

	@NotNull
	public InputFocusRevertTo getRevert()
	{
		return revert;
	}

	public int getTraceGood()
	{
		return traceGood;
	}

	@NotNull
	public TimeStamp getTime()
	{
		return time;
	}

	public Window[] getTrace()
	{
		return trace;
	}

	/**
	 * Determine if a given window is the focus window. This will only return true if there is in fact a window with focus.
	 *
	 * @param win window In question
	 * @return is win the focused window?
	 */
	public boolean isOnThisWindow(Window win)
	{
		return (focusSpec.isAWindow()) && (win == focusSpec.getWindow());
	}

	/** Back off the current focus to the focus revert */
	public void revertFocus()
	{
		// Only revert when a non-root window has focus
		if (focusSpec.isAWindow() && !focusSpec.getWindow().isRoot())
		{
			// Focus events carry WhileGrabbed mode while the keyboard is grabbed.
			NotifyMode focusEventMode = keybd.getGrab() != null ? NotifyMode.WhileGrabbed : NotifyMode.Normal;
			InputFocusRevertTo revTo = getRevert();

			switch (revTo)
			{
				case None: // The easy case
				{
					FocusSpec toFocus = new FocusSpec(InputFocusRevertTo.None);
					new FocusNotifier(keybd, focusSpec, toFocus, focusEventMode, serverSprite, screenManager).generateEvents();
					// The field is replaced only after the events, because FocusNotifier needs
					// both the old and the new spec.
					focusSpec = toFocus;
					clearTrace();
					break;
				} /* case RevertToNone */
				case Parent:
				{
					Window parent = focusSpec.getWindow();

					// Each step up drops the last trace entry, keeping trace as the chain to the
					// new focus. For example, trace [root, A, B, C] with B unmapped and A mapped
					// ends as [root, A] with traceGood 2. The loop stops only at a mapped and
					// realized ancestor.
					do /* find closest mapped ancestor */
					{
						parent = parent.getParent();
						assert parent != null;
						traceGood--;
						trace[traceGood] = null;
					} while (!parent.isMappedAndRealized());

					FocusSpec toFocus = new FocusSpec(parent);
					new FocusNotifier(keybd, focusSpec, toFocus, focusEventMode, serverSprite, screenManager).generateEvents();
					focusSpec = toFocus;
					// After reverting to the parent, the revert becomes None, so a further revert
					// clears focus.
					revert = InputFocusRevertTo.None;
					break;
				} /* case RevertToParent */
				case PointerRoot:
				{
					FocusSpec toFocus = new FocusSpec(InputFocusRevertTo.PointerRoot);
					new FocusNotifier(keybd, focusSpec, toFocus, focusEventMode, serverSprite, screenManager).generateEvents();
					focusSpec = toFocus;
					clearTrace();
					break;
				} /* case RevertToPointerRoot */
			}
		}
	}

	/**
	 * Generate focus events and update trace information for a new focus window.
	 *
	 * @param newFocus Spec of new window
	 * @param revertTo new revert value
	 * @param newTime  timestamp to reside as new lastFocusChange
	 */
	public void setFocus(FocusSpec newFocus, InputFocusRevertTo revertTo, TimeStamp newTime)
	{
		NotifyMode focusEventMode;

		focusEventMode = keybd.getGrab() != null ? NotifyMode.WhileGrabbed : NotifyMode.Normal;

		// Events are generated before any field changes, so the notifier sees the old focus as
		// focusSpec.
		new FocusNotifier(keybd, focusSpec, newFocus, focusEventMode, serverSprite, screenManager).generateEvents();

		focusSpec = newFocus;
		revert = revertTo;
		time = new TimeStamp(newTime);

		if (focusSpec.isNone() || focusSpec.isPointerRoot())
		{
			clearTrace();
		}
		else
		{
			List<Window> tempList = new ArrayList<>();
			// Collects the focus window first, then each parent up to the window with no parent.
			for (Window tempWin = newFocus.getWindow(); tempWin != null; tempWin = tempWin.getParent())
			{
				tempList.add(tempWin);
			}

			trace = new Window[tempList.size()];

			Iterator<Window> iter = tempList.iterator();
			// Reverses the list so the topmost window comes first. For example, [C, B, root]
			// becomes trace [root, B, C] with traceGood 3.
			for (int i = trace.length - 1; i >= 0; i--)
			{
				trace[i] = iter.next();
			}

			traceGood = trace.length;
		}

		// The focus time is published on every setFocus, including None and PointerRoot.
		// revertFocus neither publishes it nor changes time.
		ViewFocusTime.getInstance().setFocusTime(serverID, time.getTimestamp());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		if (!super.equals(obj))
		{
			return false;
		}

		FocusClass that = (FocusClass) obj;

		return traceGood == that.traceGood
			&& revert == that.revert
			&& focusSpec.equals(that.focusSpec)
			&& time.equals(that.time)
			&& Arrays.equals(trace, that.trace);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + focusSpec.hashCode();
		result = 31 * result + revert.hashCode();
		result = 31 * result + time.hashCode();
		result = 31 * result + Arrays.hashCode(trace);
		result = 31 * result + traceGood;
		return result;
	}
}
