/*
 * Keeps the last focus timestamp per server in one shared list that is touched only on the Swing
 * event dispatch thread. setFocusTime runs on another thread and queues a Runnable with
 * invokeLater that removes the server's entry for zero or creates or updates it otherwise.
 * getFocusTime reads on the event thread and answers zero for a server with no entry.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stores the last X timestamp at which focus was acquired, by server.
 */
public class ViewFocusTime
{
	private static final ViewFocusTime INSTANCE = new ViewFocusTime();
	
	private static final Logger logger = LogManager.getLogger();

	/**
	 * One entry per server: the timestamp is zero until setFocusTime writes the value it was
	 * given.
	 */
	public static class FocusTimeData {
		public final UUID serverID;
		private int timestamp;
		private FocusTimeData(UUID serverID) {
			this.serverID = serverID;
			this.timestamp = 0;
		}
		public int getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(int timestamp) {
			this.timestamp = timestamp;
		}
		public boolean matches(UUID pServerID) {
			return serverID.equals(pServerID);
		}
	};
	private final List<FocusTimeData> focusTimeByServer = new ArrayList<>();

	public static ViewFocusTime getInstance()
	{
		return INSTANCE;
	}
	
	private ViewFocusTime()
	{
	}
	
	public int getFocusTime(UUID serverID)
	{
		assert SwingUtilities.isEventDispatchThread();
		
		FocusTimeData data = findFocusTimeData(serverID);
		
		return data == null ? 0 : data.getTimestamp();
	}
	
	private FocusTimeData findFocusTimeData(UUID serverID)
	{
		assert SwingUtilities.isEventDispatchThread();
		
		for( FocusTimeData data : focusTimeByServer )
		{
			if( data.matches(serverID) )
			{
				return data;
			}
		}
		
		return null;
	}
	
	public void setFocusTime(UUID serverID, int serverFocusTime)
	{
		assert !SwingUtilities.isEventDispatchThread();

		// Logged on the calling thread before queuing, so the trace appears before the list
		// actually changes on the event thread.
		logger.trace("Focus time={} (server {})", serverFocusTime, serverID);
		
		Runnable r;
		// Zero is not stored; removing the entry makes getFocusTime return zero again, matching an
		// unknown server.
		if( serverFocusTime == 0 )
		{
			r = new Runnable()
			{
				@Override
				public void run()
				{
					for( Iterator<FocusTimeData> iter = focusTimeByServer.iterator(); iter.hasNext(); )
					{
						FocusTimeData data = iter.next();
						if( data.matches(serverID) )
						{
							iter.remove();
							break;
						}
					}
				}
			};
		}
		else
		{
			r = new Runnable()
			{
				@Override
				public void run()
				{
					// Looking up before adding keeps at most one entry per server.
					FocusTimeData data = findFocusTimeData(serverID);
					if( data == null )
					{
						data = new FocusTimeData(serverID);
						focusTimeByServer.add(data);
					}
					data.setTimestamp(serverFocusTime);
				}
			};
		}
		
		SwingUtilities.invokeLater(r);
	}

}
