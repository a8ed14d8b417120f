/*
 * Keeps a change number per server and screen in one shared list that is read and written only on
 * the Swing event dispatch thread. setChangeNum is called from another thread and queues a
 * Runnable with invokeLater, which removes the entry for zero and otherwise creates or updates it.
 * getChangeNum then reads the list on the event thread.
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
 * Stores active change numbers for views.
 */
public class ViewChangeNums
{
	private static final ViewChangeNums INSTANCE = new ViewChangeNums();
	
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Searched linearly by server and screen; the update path looks the pair up before adding, so
	 * each pair gets at most one entry.
	 */
	private final List<ChangeNumData> changeNumsByScreen = new ArrayList<>();
	
	public static ViewChangeNums getInstance()
	{
		return INSTANCE;
	}
	
	private ViewChangeNums()
	{
	}
	
	public int getChangeNum(UUID serverID, int screenNum)
	{
		assert SwingUtilities.isEventDispatchThread();

		ChangeNumData data = findChangeNumData(serverID, screenNum);
		
		// A pair with no entry reads as zero, the same value that removed it.
		return data == null ? 0 : data.getChangeNum();
	}
	
	private ChangeNumData findChangeNumData(UUID serverID, int screenNum)
	{
		assert SwingUtilities.isEventDispatchThread();
		
		for( ChangeNumData data : changeNumsByScreen )
		{
			if( data.matches(serverID, screenNum) )
			{
				return data;
			}
		}
		
		return null;
	}
	
	public void setChangeNum(UUID serverID, int screenNum, int serverChangeNum)
	{
		assert !SwingUtilities.isEventDispatchThread();

		Runnable r;
		// Zero is never stored, so a reset of a screen with no entry leaves the list unchanged.
		if( serverChangeNum == 0 )
		{
			r = new Runnable()
			{
				@Override
				public void run()
				{
					for( Iterator<ChangeNumData> iter = changeNumsByScreen.iterator(); iter.hasNext(); )
					{
						ChangeNumData data = iter.next();
						if( data.matches(serverID, screenNum) )
						{
							logger.trace("Screen {} change-num={} (RESET) server {})", screenNum, serverChangeNum, serverID);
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
					ChangeNumData data = findChangeNumData(serverID, screenNum);
					if( data == null )
					{
						data = new ChangeNumData(serverID, screenNum);
						changeNumsByScreen.add(data);
					}
					logger.trace("Screen {} change-num={} server {}", screenNum, serverChangeNum, serverID);
					data.setChangeNum(serverChangeNum);
				}
			};
		}
		
		// Updates are applied later, so a getChangeNum call made right after this returns may
		// still see the old value.
		SwingUtilities.invokeLater(r);
	}

}
