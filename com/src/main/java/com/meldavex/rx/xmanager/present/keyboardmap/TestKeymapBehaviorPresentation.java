/*
 * Builds a harness for trying out a compiled keymap by typing keys and logging what the X server
 * side would produce. Running the command takes the keymap from the given
 * CompiledKeymapPresentation and uses it to build a KeyboardDevice, a raw keyboard handler wrapped
 * with special cases, and a key event generator. The generator hands its resulting events back to
 * processEvents. processEvents writes one line per key press or release into the queue shown by
 * the rolling log. The command must run before handleKeyEvent, because the handler, generator and
 * keymap fields stay null until then.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.queue.MutableArrayQueue;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.RollingLogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawKeyPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawKeyReleaseEvent;
import com.meldavex.rx.xserver.ddx.javami.IRawKeyboardEventHandler;
import com.meldavex.rx.xserver.ddx.javami.IRawKeyboardEventHandlerOwner;
import com.meldavex.rx.xserver.ddx.javami.LocalImeDataCollector;
import com.meldavex.rx.xserver.ddx.javami.RawKeyEventGenerator;
import com.meldavex.rx.xserver.ddx.javami.RawKeyboardEventHandler;
import com.meldavex.rx.xserver.ddx.javami.presentation.RawKeyEventGeneratorImpl;
import com.meldavex.rx.xserver.dix.Globals;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.Keymap;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.UUID;

/**
 * Test key map behavior based on compiled KeyboardMap
 */
public class TestKeymapBehaviorPresentation {
	private final Command<Void> constructKeyboardEventHandlerCommand;
	/**
	 * Shared with keymapBehaviorOutput, so each string added here appears in the log; the command
	 * empties it whenever it rebuilds the handler.
	 */
	private final MutableArrayQueue<String> behaviorQueue = new MutableArrayQueue<String>();
	private final RollingLogComponent keymapBehaviorOutput = RollingLogComponent.create(behaviorQueue, Expression.TRUE);
	private IRawKeyboardEventHandler handler;
	private Keymap keymap;
	/**
	 * Shift and mode-switch state carried between events; together they choose which keysym column
	 * of the keymap is read, and the command resets both to false.
	 */
	private boolean isShift;
	private boolean isModeSwitch;
	private RawKeyEventGenerator keyEventGenerator;

	public TestKeymapBehaviorPresentation(final CompiledKeymapPresentation presentation) {
		constructKeyboardEventHandlerCommand = new AbstractVoidCommand(Expression.TRUE) {
			protected void executeImpl() {
				keymap = presentation.getKeymap();
				keymap.getKeySyms().setImpliedSymbols();
				final TimeStamp currentTime = new TimeStamp();
				final InputInfo inputInfo = new InputInfo(currentTime, null);
				KeyboardDevice device = new KeyboardDevice(false, currentTime, null, inputInfo, null, UUID.randomUUID(), keymap);

				final LocalImeDataCollector imeDataCollector = new LocalImeDataCollector(null);
				// The device is attached to this inner handler before it is replaced by the
				// wrapped one.
				handler = new RawKeyboardEventHandler(keymap, imeDataCollector);
				handler.setKeyboardDevice(device);
				isShift = false;
				isModeSwitch = false;
				IRawKeyboardEventHandlerOwner owner = new IRawKeyboardEventHandlerOwner() {
					public void handleResultingEvents(List<RawEvent> resultingEvents) {
						processEvents(resultingEvents);
					}
				};
				// The owner routes every batch of resulting events into processEvents.
				keyEventGenerator = new RawKeyEventGeneratorImpl(owner, new RawWINDOW(0));
				// The field now holds the wrapper, so handleKeyEvent goes through the special-case
				// handling.
				handler = Globals.wrapRawHandlerWithSpecialCases(handler, keymap);
				behaviorQueue.clear();
			}
		};
	}

	/**
	 * @return the RollingLogComponent created for this object.
	 */
	public RollingLogComponent getKeymapBehaviorOutput() {
		return keymapBehaviorOutput;
	}

	/**
	 * @return the Command created for this object.
	 */
	public Command<Void> getConstructKeyboardEventHandlerCommand() {
		return constructKeyboardEventHandlerCommand;
	}

	/**
	 * Handle key events
	 * @param event - The KeyEvent to be handled
	 */
	public void handleKeyEvent(KeyEvent event) {
		// The handler only queues raw events on the generator; the following call delivers them to
		// processEvents, so both steps are needed before anything reaches the log.
		handler.handleKeyEvent(event, keyEventGenerator);
		keyEventGenerator.handleResultingEvents();
	}


	/**
	 * Processes the list of RawEvents to produce a human readable string containing the keyCode and
	 * string representation of the keySym at that keyCode for the offset that is selected.
	 * @param resultingEvents - List of resultingEvents derived from the last KeyEvent these might be an empty list.
	 */
	private void processEvents(List<RawEvent> resultingEvents) {
		for (RawEvent event : resultingEvents) {
			int keycode = 0;
			String action = "";
			// Only press and release events set this flag; any other RawEvent in the list is
			// skipped without logging.
			boolean found = false;
			boolean wasPress = false;
			if (event instanceof PseudoRawKeyPressEvent) {
				PseudoRawKeyPressEvent keyEvent =  (PseudoRawKeyPressEvent)event;
				keycode = keyEvent.keyCode;
				action = "press   ";
				found = true;
				wasPress = true;
			} else if (event instanceof PseudoRawKeyReleaseEvent) {
				PseudoRawKeyReleaseEvent keyEvent =  (PseudoRawKeyReleaseEvent)event;
				keycode = keyEvent.keyCode;
				action = "release ";
				found = true;
				wasPress = false;
				// modifier row 0 tracks shift, row 4 tracks mode switch
				if (testModifier(keycode, 0)) {
					isShift = false;
				}
				if (testModifier(keycode, 4)) {
					isModeSwitch = false;
				}
			} 
			
			if (found) {
				// Column is 2 for mode switch plus 1 for shift: for example shift held without
				// mode switch reads column 1, and both held read column 3.
				final XKeySym xKeySym = keymap.getKeySyms().getMapEntry(keycode, (isModeSwitch ? 2 : 0) + (isShift ? 1 : 0)).getValue();
				StringBuilder sb = new StringBuilder(1024);
				sb.append(action).append(" keycode ").append(keycode).append(" keysym ").append(xKeySym.localizedName);
				behaviorQueue.add(sb.toString());
				// Press state is set after the lookup, so the shift key's own press logs its
				// unshifted keysym and only later keys are shifted.
				if (wasPress) {
					if (testModifier(keycode, 0)) {
						isShift = true;
					}
					if (testModifier(keycode, 4)) {
						isModeSwitch = true;
					}
				}
			}
		}	
	}

	private boolean testModifier(int keycode, int modifierOffset) {
		// Each modifier owns a row of getKeycodesPerModifier slots; with 2 per modifier, offset 4
		// scans slots 8 and 9. Empty slots are skipped.
		for (int index = modifierOffset * keymap.getKeycodesPerModifier();
			index < (modifierOffset + 1) * keymap.getKeycodesPerModifier();
			index++) {
			if ((keymap.getModifier(index) != null) && (keymap.getModifier(index).getValue() == keycode)) {
				return true;
			}
		}
		return false;
	}
}
