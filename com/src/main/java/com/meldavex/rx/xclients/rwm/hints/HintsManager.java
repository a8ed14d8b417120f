/*
 * Combines a list of hint decorators into one, forwarding each callback to them in insertion
 * order. Lifecycle and window-state callbacks reach every decorator. The four event callbacks stop
 * at the first decorator that returns true and report whether any did. List order therefore
 * decides which decorator gets first claim on an event, and with an empty list every event
 * callback returns false.
 */
package com.meldavex.rx.xclients.rwm.hints;

import com.meldavex.rx.xclients.rwm.widget.RWMWindow;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawPropertyNotifyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * HintsManager - composite IHintsDecorator that delegates each method call to one or more child decorators.
 *
 */
public class HintsManager implements IHintsDecorator {

	/**
	 * Insertion order is call order. The same decorator may be added twice, and it then receives
	 * each callback twice.
	 */
	private final List<IHintsDecorator> decorators = new ArrayList<IHintsDecorator>();

	/** Add an IHintsDecorator to the list of hints decorators. */
	public void addHints(IHintsDecorator aHintsDecorator) {
		decorators.add(aHintsDecorator);
	}

	/** Remove an IHintsDecorator from the list of hints decorators. */
	public void removeHints(IHintsDecorator aHintsDecorator) {
		// Removes only the first matching entry, compared by equals; a decorator that is not in
		// the list is ignored.
		decorators.remove(aHintsDecorator);
	}

	/** {@inheritDoc} */
	@Override
	public void initialize() {
		for (IHintsDecorator hints: decorators) {
			hints.initialize();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void shutdown() {
		// Shutdown runs in the same order as initialize, not in reverse.
		for (IHintsDecorator hints: decorators) {
			hints.shutdown();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void manage(RWMWindow aWindow) {
		for (IHintsDecorator hints: decorators) {
			hints.manage(aWindow);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void unmanage(RWMWindow aWindow) {
		for (IHintsDecorator hints: decorators) {
			hints.unmanage(aWindow);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void map(RWMWindow aWindow) {
		for (IHintsDecorator hints: decorators) {
			hints.map(aWindow);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void unmap(RWMWindow aWindow) {
		for (IHintsDecorator hints: decorators) {
			hints.unmap(aWindow);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void withdraw(RWMWindow aWindow) {
		for (IHintsDecorator hints: decorators) {
			hints.withdraw(aWindow);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void activate(RWMWindow aWindow) {
		for (IHintsDecorator hints: decorators) {
			hints.activate(aWindow);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deactivate(RWMWindow aWindow) {
		for (IHintsDecorator hints: decorators) {
			hints.deactivate(aWindow);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void configure(RWMWindow aWindow, boolean moved, boolean resized, boolean restacked) {
		for (IHintsDecorator hints: decorators) {
			hints.configure(aWindow, moved, resized, restacked);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean clientMessage(RWMWindow aWindow, RawClientMessageEvent aClientMessage) {
		// Stops at the first true, so later decorators never see a message an earlier one handled.
		boolean understood = false;
		for (IHintsDecorator hints: decorators) {
			if (hints.clientMessage(aWindow, aClientMessage)) {
				understood = true;
				break;
			}
		}
		return understood;
	}

	/** {@inheritDoc} */
	@Override
	public boolean clientEvent(RWMWindow aWindow, RawEvent rawEvent) {
		boolean understood = false;
		for (IHintsDecorator hints: decorators) {
			if (hints.clientEvent(aWindow, rawEvent)) {
				understood = true;
				break;
			}
		}
		return understood;
	}

	/** {@inheritDoc} */
	@Override
	public boolean propertyNotify(RWMWindow aWindow, RawPropertyNotifyEvent aPropertyEvent) {
		boolean handled = false;
		for (IHintsDecorator hints: decorators) {
			if (hints.propertyNotify(aWindow, aPropertyEvent)) {
				handled = true;
				break;
			}
		}
		return handled;
	}

	/** {@inheritDoc} */
	@Override
	public boolean delete(RWMWindow aWindow, int serverTime) {
		// Returns at the first decorator that handles the delete, following the same first-claim
		// rule as the other event callbacks.
		for (IHintsDecorator hints: decorators) {
			if (hints.delete(aWindow, serverTime)) {
				return true;
			}
		}
		return false;
	}
}
