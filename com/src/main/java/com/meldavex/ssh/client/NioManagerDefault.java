package com.meldavex.ssh.client;

import java.io.IOException;
import java.nio.channels.Selector;

/**
 * NIO manager running the provided selector in its own thread.
 */
public class NioManagerDefault extends NioManager implements Runnable {	
	
	NioManagerDefault(Session session, Selector selector)
	{
		super(session, selector);
	}
    /**
     * Close the selector
     */
    public void close() {
        try {                        
            // Closing the selector also wakes a thread blocked in select on it.
            selector.close();
        } catch(IOException e) {
            session.getLogger().warn("Caught IOException closing selector", e);
        }
    }

	
    /**
     * Starts the NIO task in a new thread
     */
    public void start() {
        // One thread per session, named with the session number.
        new Thread(this, "SSH Session " + session.getSessionNumber()).start();
    }
    
	@Override
	public void run()
	{

	    // Loops until the session state is 3. Each pass blocks in select, then runs the queued
	    // tasks.
	    while(session.getState() != 3) {
            select(selector,session.getLogger());
            housekeeping();
        } 	
		
	}

}
