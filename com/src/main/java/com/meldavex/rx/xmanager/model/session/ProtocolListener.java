/*
 * Bean holding a network address and a display number, with setters that fire a property-change
 * event only when the value actually changes. toString renders the pair as "address/display" and
 * falls back to an empty string when no address is set. equals and hashCode are both built from
 * the two fields, so two listeners with the same address and display number are interchangeable as
 * map keys.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import java.net.InetAddress;

import org.jetbrains.annotations.Nullable;

/**
 * The Class ProtocolListener.
 */
public class ProtocolListener extends AbstractBean
{
	public static final Property<ProtocolListener, InetAddress> INET_ADDRESS = Property.get(ProtocolListener.class,
		InetAddress.class, "inetAddress");

	public static final Property<ProtocolListener, Integer> DISPLAY_NUMBER = Property.get(ProtocolListener.class,
		Integer.class, "displayNumber");

	private InetAddress inetAddress;
	private int displayNumber;

	public final InetAddress getInetAddress()
	{
		return inetAddress;
	}

	public final void setInetAddress(InetAddress inetAddress)
	{
		// Uses the two-argument equals inherited from the bean base, not this class's one-argument
		// override, then fires with the old and new address.
		if (!equals(this.inetAddress, inetAddress))
		{
			InetAddress temp = this.inetAddress;
			this.inetAddress = inetAddress;
			firePropertyChange(INET_ADDRESS, temp, this.inetAddress);
		}
	}

	public final int getDisplayNumber()
	{
		return displayNumber;
	}

	public final void setDisplayNumber(int displayNumber)
	{
		if (this.displayNumber != displayNumber)
		{
			int temp = this.displayNumber;
			this.displayNumber = displayNumber;
			firePropertyChange(DISPLAY_NUMBER, temp, this.displayNumber);
		}
	}

	@Override
	public String toString()
	{
		return inetAddress != null ? inetAddress.getHostAddress() + "/" + displayNumber : "";
	}

	/**
	 * Equals.
	 *
	 * @param obj the obj
	 */
	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}

		ProtocolListener that = (ProtocolListener) obj;

		if (displayNumber != that.displayNumber)
		{
			return false;
		}
		// A null address matches only another null address.
		if (inetAddress != null ? !inetAddress.equals(that.inetAddress) : that.inetAddress != null)
		{
			return false;
		}

		return true;
	}

	/**
	 * Hash code.
	 */
	@Override
	public int hashCode()
	{
		// Example: no address and display 2 gives 31 * 0 + 2 = 2.
		int result = inetAddress != null ? inetAddress.hashCode() : 0;
		result = 31 * result + displayNumber;
		return result;
	}
}
