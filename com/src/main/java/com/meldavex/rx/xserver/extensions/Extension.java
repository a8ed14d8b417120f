/*
 * Base for server extensions. At construction it fixes the name, aliases, internal opcode, major
 * opcode and event and error number ranges, reading the numbers from the ExtensionData that the
 * extension map holds under the name. The shorter constructor takes the name and aliases from the
 * OpCode itself. The getters are final, so subclasses read but never alter these values. Equality
 * compares every field and requires the same concrete class. reset does nothing here.
 */
package com.meldavex.rx.xserver.extensions;

import com.meldavex.rx.xserver.dix.IExtension;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.ExtensionData;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Extensions must implement this class.
 *
 * Extensions may optionally implement {@code Serializable}.  If so, they must be careful to not serialize any component of the X server, or they must ensure that those components implement {@code Serializable}, too.
 */
public abstract class Extension implements IExtension
{
	@NotNull
	private final String name;

	@NotNull
	protected final OpCode internalOpCode;

	protected final int majorOpCode;

	protected final int eventBase;
	protected final int eventLast;
	protected final int errorBase;
	protected final int errorLast;

	@NotNull
	private final List<String> aliases;

	protected boolean secure;

	protected Extension(@NotNull OpCode opCode, @NotNull IExtensionMap extMap, boolean secure)
	{
		this(opCode.getDisplayName(), opCode.getAliases(), opCode, extMap, secure);
	}

	protected Extension(@NotNull String name, List<String> aliases, @NotNull OpCode opCode, @NotNull IExtensionMap extMap, boolean secure)
	{
		this.name = name;
		// Copies the aliases into a new list, so later changes to the caller's list do not reach
		// this extension.
		this.aliases = new ArrayList<String>(aliases);
		this.internalOpCode = opCode;

		// The extension must already be in the map under this exact name; with assertions
		// disabled, a missing entry fails with a NullPointerException on the next line.
		ExtensionData data = extMap.getData(name);
		assert data != null;

		this.majorOpCode = data.majorOpCode;
		if (data.firstEvent != 0)
		{
			this.eventBase = data.firstEvent;
			this.eventLast = data.lastEvent;
		}
		else
		{
			// No events: base 64 with an empty range
			eventBase = 64;
			// eventLast one below base (63 for base 64) makes last - base + 1 equal 0, so a loop
			// from base to last runs zero times.
			eventLast = eventBase - 1;
		}

		if (data.firstError != 0)
		{
			this.errorBase = data.firstError;
			this.errorLast = data.lastError;
		}
		else
		{
			// No errors: base 128 with an empty range
			errorBase = 128;
			// As with events, errorLast is set to 127, which leaves the error range empty.
			errorLast = errorBase - 1;
		}

		this.secure = secure;

	}

	@Override
	@NotNull
	public final String getName()
	{
		return name;
	}

	/*
	 * ----------------------------------------------------------------------
	 * Event and error numbers
	 */

	@Override
	public final int getEventBase()
	{
		return eventBase;
	}

	@Override
	public final int getEventLast()
	{
		return eventLast;
	}

	@Override
	public final int getErrorBase()
	{
		return errorBase;
	}

	@Override
	public final int getErrorLast()
	{
		return errorLast;
	}

	@Override
	@NotNull
	public final List<String> getAliases()
	{
		return aliases;
	}

	@Override
	@NotNull
	public final OpCode getInternalOpCode()
	{
		return internalOpCode;
	}

	@Override
	public final int getMajorOpCode()
	{
		return majorOpCode;
	}

	/**
	 * Default serialization writes every non-transient field; there is no custom handling in
	 * either direction.
	 */
	private void writeObject(@NotNull ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
	}

	private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}

	/**
	 * Runs the same comparison as equals but skips the identity and class checks, so a subclass
	 * can compare its inherited fields after its own type test; the argument must not be null.
	 */
	protected boolean fieldsEqual(Extension that)
	{
		return errorBase == that.errorBase &&
				errorLast == that.errorLast &&
				eventBase == that.eventBase &&
				eventLast == that.eventLast &&
				secure == that.secure &&
				internalOpCode == that.internalOpCode &&
				majorOpCode == that.majorOpCode &&
				aliases.equals(that.aliases) &&
				name.equals(that.name);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Extension that = (Extension) o;

		// internalOpCode is compared with ==, which assumes OpCode values are unique instances, as
		// enum constants are.
		return errorBase == that.errorBase &&
				errorLast == that.errorLast &&
				eventBase == that.eventBase &&
				eventLast == that.eventLast &&
				secure == that.secure &&
				internalOpCode == that.internalOpCode &&
				majorOpCode == that.majorOpCode &&
				aliases.equals(that.aliases) &&
				name.equals(that.name);
	}

	@Override
	public int hashCode()
	{
		// Mixes the same fields that equals compares, so equal extensions always hash alike.
		int result = name.hashCode();
		result = 31 * result + internalOpCode.hashCode();
		result = 31 * result + majorOpCode;
		result = 31 * result + eventBase;
		result = 31 * result + eventLast;
		result = 31 * result + errorBase;
		result = 31 * result + errorLast;
		result = 31 * result + aliases.hashCode();
		result = 31 * result + (secure ? 1 : 0);
		return result;
	}

	@Override
	public void reset()
	{
	}
}
