/*
 * Builds an XFixes CreatePointerBarrier request from a start point and a direction bitmask, then
 * sends it without a reply. The constructor works out the end point through setBarrierLength.
 * Chained setters can then move the end point, attach a window or list input devices. Because
 * setBarrierLength overwrites both x2 and y2, whichever call touches them last wins.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawBARRIER;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreatePointerBarrierRequest;

public class XFixesCreatePointerBarrierBuilder extends BuilderBase
{
	private final RawBARRIER barrier;
	/**
	 * Window 0 is sent unless setWindow replaces it.
	 */
	private RawWINDOW window=new RawWINDOW(0);
	private final int x1;
	private final int y1;
	private int x2;
	private int y2;
	private final int direction;
	private int nDevices=0;
	private int[] deviceIds=new int[0];
	
	public static final int POSITIVE_X=(1<<0);
    public static final int NEGATIVE_X=(1<<1);
    public static final int POSITIVE_Y=(1<<2);
    public static final int NEGATIVE_Y=(1<<3);

    public static final int[] EMPTY_DEVICE_IDS=new int[0];
    public static final int DEFAULT_LENGTH=100;
    
	
	public XFixesCreatePointerBarrierBuilder(XServerClient client, int barrierID, int x1, int y1, int direction)
	{
		super(client);
		barrier=new RawBARRIER(barrierID);
		
		this.x1 = x1;
		this.y1 = y1;
		// The direction must be assigned before setBarrierLength runs, because that method reads
		// it to choose the orientation.
		this.direction = direction;
		setBarrierLength(DEFAULT_LENGTH);
	}
	
	
	public XFixesCreatePointerBarrierBuilder setX2(int x)
	{
		this.x2=x;
		return this;
	}
	
	public XFixesCreatePointerBarrierBuilder setY2(int y)
	{
		this.y2=y;
		return this;
	}
	
	/**
	 * A direction with only X bits (POSITIVE_X, NEGATIVE_X or both) gives a vertical barrier; any
	 * other value, including 0 or any value with Y bits, gives a horizontal one. For example,
	 * x1=10 and y1=20 with length 100 end at (10,120) for POSITIVE_X and at (110,20) for
	 * POSITIVE_Y.
	 */
	public XFixesCreatePointerBarrierBuilder setBarrierLength(int length)
	{
		//Barriers are vertical or horizontal depending on the direction:
		if(direction==POSITIVE_X ||( direction==NEGATIVE_X |  direction==(POSITIVE_X|NEGATIVE_X)))
		{
			x2=x1;
			y2=y1+length;
		}
		else
		{
			y2=y1;
			x2=x1+length;
		}
		
		return this;
	}
	
	public XFixesCreatePointerBarrierBuilder setWindow(int windowID)
	{
		this.window=new RawWINDOW(windowID);
		return this;
	}
	
	public XFixesCreatePointerBarrierBuilder setDeviceIds(int[] inputDeviceIds)
	{
		this.deviceIds=inputDeviceIds;
		this.nDevices=inputDeviceIds.length;
		return this;
	}
	/**
	 * This sets the count that is sent on its own, without touching deviceIds; setDeviceIds sets
	 * the count to the array length instead.
	 */
	public XFixesCreatePointerBarrierBuilder setNumDevices(int numDevices)
	{
		this.nDevices=numDevices;
		return this;
	}
	
	
	public void send()
	{
		RawXFixesCreatePointerBarrierRequest request = new RawXFixesCreatePointerBarrierRequest(client.getClientIndex(), client.getNextSequenceNumber(), barrier, window, x1, y1, x2, y2, direction, nDevices, deviceIds);
		client.sendRequest(request);
	}
}
