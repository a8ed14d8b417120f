package com.meldavex.rx.xclients.rwm.hints;

import com.meldavex.rx.xclients.rwm.widget.RWMWindow;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawPropertyNotifyEvent;

/**
 * Implemented by window manager hints decorators.
 */
public interface IHintsDecorator {

    /**
     * Initialize any state.
     */
    void initialize();

    /**
     * Cleanup any state
     */
    void shutdown();

    /**
     * Manage the window
     * @param aWindow window
     */
	void manage(RWMWindow aWindow);

    /**
     * Unmanage the window
     * @param aWindow window
     */
	void unmanage(RWMWindow aWindow);

    /**
     * Map the window
     * @param aWindow window
     */
    void map(RWMWindow aWindow);

    /**
     * Unmap the window
     * @param aWindow window
     */
    void unmap(RWMWindow aWindow);

    /**
     * Withdraw the window
     * @param aWindow window
     */
    void withdraw(RWMWindow aWindow);

    /**
     * Activate the window
     * @param aWindow window
     */
    void activate(RWMWindow aWindow);

    /**
     * Deactivate the window
     * @param aWindow window
     */
    void deactivate(RWMWindow aWindow);

    /**
     * Configure the window
     * @param aWindow window
     */
    void configure(RWMWindow aWindow, boolean aMoved, boolean aResized, boolean aRestacked);
		
    /**
     * Implemented when clientMessage() hint messages should be applied by implementer.
     * @return True if the message was handled, False otherwise.
     */
    boolean clientMessage(RWMWindow aWindow, RawClientMessageEvent aClientMessage);
	
	/**
	 * Implemented if side effects of the XEvents are desired.
	 * @return True if the Event was handled, false otherwise.
	 */
	boolean clientEvent(RWMWindow aWindow, RawEvent aEvent);

	/**
	 * Implemented when propertyNotify() hint messages should be applied by implementer.
	 * @return True if the message was handled, False otherwise.
	 */
	boolean propertyNotify(RWMWindow aWindow, RawPropertyNotifyEvent aPropertyEvent);
	
	/**
	 * Implemented when delete() hint messages should be handled by implementer.
	 * @return True if the message was handled, False otherwise.
	 */
    boolean delete(RWMWindow aWindow, int serverTime);

}
