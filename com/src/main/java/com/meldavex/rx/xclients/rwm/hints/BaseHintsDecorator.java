/*
 * Supplies a default for every window-manager hint callback, so a concrete hints class overrides
 * only the ones it needs. The lifecycle hooks do nothing. The window-state callbacks only log the
 * window at debug level. Each event callback returns false, which tells a composite caller such as
 * HintsManager that the event was not consumed. Subclasses share the Xlib connection and window
 * manager held in the two protected fields, both fixed at construction.
 */
package com.meldavex.rx.xclients.rwm.hints;

import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.rwm.IWindowManager;
import com.meldavex.rx.xclients.rwm.widget.RWMWindow;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawPropertyNotifyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * BaseHintsDecorator - base class for all hints classes. Implements all the IHintsDecorator methods allowing subclass implementations to
 * override only those methods that they are interested in.
 *
 */
abstract class BaseHintsDecorator implements IHintsDecorator {

	/** logger */
	private static final Logger logger = LogManager.getLogger();

	/** cached xlib object for communicating with the server */
	protected final Xlib xlib;

	/** cached windowManager */
	protected final IWindowManager windowManager;

	/**
	 * Stores both collaborators for subclasses; neither is reassigned afterwards.
	 */
	BaseHintsDecorator(Xlib aXlib, IWindowManager aWindowManager){
		xlib = aXlib;
		windowManager = aWindowManager;
	}

	/** {@inheritDoc} */
	@Override
	public void initialize() {
		// do nothing
	}

	/** {@inheritDoc} */
	@Override
	public void shutdown() {
		// do nothing
	}

	/** {@inheritDoc} */
	@Override
	public void manage(RWMWindow aWindow) {
		logger.debug("Window {} is being managed.", getDebugWindowID(aWindow));
	}

	/** {@inheritDoc} */
	@Override
	public void unmanage(RWMWindow aWindow) {
		logger.debug("Window {} is being unmanaged.", getDebugWindowID(aWindow));
	}

	/**
	 * Logs the client ID when the window has one, and otherwise falls back to the window's own ID.
	 */
	private int getDebugWindowID(RWMWindow aWindow) {
		return aWindow.hasClientID() ? aWindow.getClientID() : aWindow.getWindowID();
	}

	/** {@inheritDoc} */
	@Override
	public void map(RWMWindow aWindow) {
		logger.debug("Window {} is being mapped.", getDebugWindowID(aWindow));
	}

	/** {@inheritDoc} */
	@Override
	public void unmap(RWMWindow aWindow) {
		logger.debug("Window {} is being unmapped.", getDebugWindowID(aWindow));
	}

	/** {@inheritDoc} */
	@Override
	public void withdraw(RWMWindow aWindow) {
		logger.debug("Window {} is being withdrawn.", getDebugWindowID(aWindow));
	}

	/** {@inheritDoc} */
	@Override
	public void activate(RWMWindow aWindow) {
		logger.debug("Window {} is being activated.", getDebugWindowID(aWindow));
	}

	/** {@inheritDoc} */
	@Override
	public void deactivate(RWMWindow aWindow) {
		logger.debug("Window {} is being deactivated.", getDebugWindowID(aWindow));
	}

	/** {@inheritDoc} */
	@Override
	public void configure(RWMWindow aWindow, boolean moved, boolean resized, boolean restacked) {
		// The message is built only when debug logging is on, so the StringBuilder work is skipped
		// otherwise. count holds how many of the three flags are set, and each verb appended
		// decrements it, so the separator chosen reflects how many verbs still follow.
		if (logger.isDebugEnabled()) {
			StringBuilder builder = new StringBuilder().append("Window ").append(getDebugWindowID(aWindow));
			int count = 0;
			if (moved) {
				count++;
			}
			if (resized) {
				count++;
			}
			if (restacked) {
				count++;
			}
			// With no flag set there is nothing to list, so a fixed sentence is written instead of
			// a verb list.
			if (count == 0) {
				builder.append(" configuration is not changing.");
			}
			else {
				builder.append(" is being ");
				// Example with moved and restacked set: count starts at 2. After "moved" it is 1,
				// giving ", and ". After "restacked" it is 0, giving ".". The text reads "Window 7
				// is being moved, and restacked."
				if (moved) {
					builder.append("moved");
					count--;
					appendSeparatorForCount(builder, count);
				}
				if (resized) {
					builder.append("resized");
					count--;
					appendSeparatorForCount(builder, count);
				}
				if (restacked) {
					builder.append("restacked");
					count--;
					appendSeparatorForCount(builder, count);
				}
			}
			logger.debug(builder.toString());
		}
	}

	/**
	 * Picks the punctuation after a verb from the number of verbs still to come: 0 ends the
	 * sentence, 1 adds ", and ", and 2 or more adds a plain comma.
	 */
	private void appendSeparatorForCount(StringBuilder builder, int count) {
		switch (count) {
			case 0: {
				builder.append('.');
				break;
			}
			case 1: {
				builder.append(", and ");
				break;
			}
			default: {
				builder.append(", ");
				break;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean clientMessage(RWMWindow aWindow, RawClientMessageEvent aClientMessage) {
		// Returning false reports the message as not handled, so HintsManager moves on to the next
		// decorator.
		logger.debug("Window {} has received a client message: {}", getDebugWindowID(aWindow), aClientMessage.atom);
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean clientEvent(RWMWindow aWindow, RawEvent rawEvent) {
		// Unlike the other event callbacks, this one does not log; it only reports the event as
		// unhandled.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean propertyNotify(RWMWindow aWindow, RawPropertyNotifyEvent aPropertyEvent) {
		logger.debug("Window {} has received a property notification: {}", getDebugWindowID(aWindow), aPropertyEvent.property);
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean delete(RWMWindow aWindow, int serverTime) {
		logger.debug("Window {} is being deleted; serverTime = {}", getDebugWindowID(aWindow), serverTime);
		return false;
	}

}
