/*
 * Observable model of one server instance: an id held by the base class, a host built from the
 * given executors, a location, node and user references, compression and input flags, and server
 * metrics with optional headless statistics. Setters fire a property-change event only when a
 * value really changes, and several also fire derived properties that have no field of their own.
 * Changing the input flag fires a KeyboardMouseController property, and swapping metrics can fire
 * Latency and Bandwidth properties. The compression flag, the metrics' compression figures and the
 * headless stats all fire COMPRESSION_STATS with this instance as its value. Latency and Bandwidth
 * are small value objects whose content may be null; getters rebuild them on each call and changes
 * are detected by equals.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.status.HeadlessStatistics;
import com.meldavex.rx.identifiable.status.ServerMetrics;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.host.Host;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Class ServerInstance.
 */
public class ServerInstance extends AbstractIdentifiableModel
{
	/** The Constant LOCATION. */
	public static final Property<ServerInstance, NodeLocation> LOCATION = Property.get(ServerInstance.class,
		NodeLocation.class, "location");

	/** The Constant HOST. */
	public static final Property<ServerInstance, Host> HOST = Property.get(ServerInstance.class, Host.class, "host");

	/** The Constant NODE_REFERENCE. */
	public static final Property<ServerInstance, ModelReference> NODE_REFERENCE = Property.get(ServerInstance.class,
		ModelReference.class, "nodeReference");

	/** The Constant COMPRESSION_ENABLED. */
	@SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
	public static final Property<ServerInstance, Boolean> COMPRESSION_ENABLED = Property.get(ServerInstance.class,
		Boolean.class, "compressionEnabled");

	/** The Constant USER_REFERENCE. */
	public static final Property<ServerInstance, ModelReference> USER_REFERENCE = Property.get(ServerInstance.class,
		ModelReference.class, "userReference");

	/** The Constant INPUT_ENABLED. */
	@SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
	public static final Property<ServerInstance, Boolean> INPUT_ENABLED = Property.get(ServerInstance.class,
		Boolean.class, "inputEnabled");

	/** The Constant KEYBOARD_MOUSE_CONTROLLER_PROPERTY. */
	@SkipPropertyCheck
	public static final Property<ServerInstance, KeyboardMouseController> KEYBOARD_MOUSE_CONTROLLER_PROPERTY = Property.get(ServerInstance.class,
		KeyboardMouseController.class, "keyboardMouseController");

	/**
	 * Derived from the metrics by getLatency; there is no latency field, and the event is fired
	 * only from setMetrics.
	 */
	@SkipPropertyCheck
	public static final Property<ServerInstance, Latency> LATENCY = Property.get(ServerInstance.class,
		Latency.class, "latency");

	@SkipPropertyCheck
	public static final Property<ServerInstance, Bandwidth> BANDWIDTH = Property.get(ServerInstance.class,
		Bandwidth.class, "bandwidth");

	/**
	 * Typed as ServerInstance because its getter returns this instance, from which listeners read
	 * the compression ratio, overhead and bit totals.
	 */
	@SkipPropertyCheck
	public static final Property<ServerInstance, ServerInstance> COMPRESSION_STATS = Property.get(ServerInstance.class,
		ServerInstance.class, "compressionStats");

	/** The location. */
	private NodeLocation location;

	/** The host. */
	@NotNull
	private final Host host;

	/** The node reference. */
	private ModelReference nodeReference;

	/** The user reference. */
	private ModelReference userReference;

	/** The compression enabled. */
	private boolean compressionEnabled;

	/** The input enabled. */
	private boolean inputEnabled;

	/**
	 * Metrics from the server
	 */
	@NotNull
	private ServerMetrics metrics;

	/**
	 * Starts null, set in the constructor and, like every other field except metrics, excluded
	 * from the non-null contract.
	 */
	private HeadlessStatistics headlessStats;

	/**
	 * Instantiates a new server instance.
	 *
	 * @param id the id
	 * @param executors the executors for the host
	 */
	public ServerInstance(UUID id, TaskExecutors executors)
	{
		// Metrics start as a fresh ServerMetrics so the @NotNull field and the derived getters
		// never see null.
		super(id);
		metrics = new ServerMetrics();
		headlessStats = null;
		this.host = new Host(executors);
	}

	/**
	 * Gets the location.
	 *
	 * @return the location
	 */
	public final NodeLocation getLocation()
	{
		return location;
	}

	/**
	 * Sets the location.
	 *
	 * @param location the new location
	 */
	public final void setLocation(NodeLocation location)
	{
		if (!equals(this.location, location))
		{
			NodeLocation oldLocation = this.location;
			this.location = location;
			firePropertyChange(LOCATION, oldLocation, this.location);
		}
	}

	/**
	 * Gets the host.
	 *
	 * @return the host
	 */
	@NotNull
	public final Host getHost()
	{
		return host;
	}

	/**
	 * Checks if is compression enabled.
	 *
	 * @return true, if is compression enabled
	 */
	public final boolean isCompressionEnabled()
	{
		return compressionEnabled;
	}

	/**
	 * Sets the compression enabled.
	 *
	 * @param compressionEnabled the new compression enabled
	 */
	public final void setCompressionEnabled(boolean compressionEnabled)
	{
		if (this.compressionEnabled != compressionEnabled)
		{
			boolean temp = this.compressionEnabled;
			this.compressionEnabled = compressionEnabled;
			firePropertyChange(COMPRESSION_ENABLED, temp, this.compressionEnabled);
			// Besides the flag's own event, compression stats listeners are told to refresh.
			fireCompressionStatsChange();
		}
	}

	private void fireCompressionStatsChange()
	{
		// The old value is given as null because the new value is always this same object, so
		// there is no distinct previous value to pass.
		firePropertyChange(COMPRESSION_STATS, null, this);
	}

	/**
	 * Gets the node reference.
	 *
	 * @return the node reference
	 */
	public final ModelReference getNodeReference()
	{
		return nodeReference;
	}

	/**
	 * Sets the node reference.
	 *
	 * @param nodeReference the new node reference
	 */
	public final void setNodeReference(ModelReference nodeReference)
	{
		if (!equals(this.nodeReference, nodeReference))
		{
			ModelReference temp = this.nodeReference;
			this.nodeReference = nodeReference;
			firePropertyChange(NODE_REFERENCE, temp, this.nodeReference);
		}
	}

	/**
	 * Checks if is input enabled.
	 *
	 * @return true, if is input enabled
	 */
	public final boolean isInputEnabled()
	{
		return inputEnabled;
	}

	/**
	 * Sets the input enabled.
	 *
	 * @param inputEnabled the new input enabled
	 */
	public final void setInputEnabled(boolean inputEnabled)
	{
		if (this.inputEnabled != inputEnabled)
		{
			// Captured before the flag changes, since the controller is derived from inputEnabled
			// and can no longer be rebuilt with the old state afterwards.
			final KeyboardMouseController oldController = getKeyboardMouseController();

			final boolean temp = this.inputEnabled;
			this.inputEnabled = inputEnabled;

			final KeyboardMouseController controller = getKeyboardMouseController();
			// Inside this branch the flag has flipped, so the two controllers always differ and
			// the controller event always fires, ahead of the INPUT_ENABLED event.
			if (!equals(oldController, controller))
			{
				firePropertyChange(KEYBOARD_MOUSE_CONTROLLER_PROPERTY, oldController, controller);
			}

			firePropertyChange(INPUT_ENABLED, temp, this.inputEnabled);
		}
	}

	/**
	 * Gets the user reference.
	 *
	 * @return the user reference
	 */
	public final ModelReference getUserReference()
	{
		return userReference;
	}

	/**
	 * Sets the user reference.
	 *
	 * @param userReference the new user reference
	 */
	public final void setUserReference(ModelReference userReference)
	{
		if (!equals(this.userReference, userReference))
		{
			ModelReference temp = this.userReference;
			this.userReference = userReference;
			firePropertyChange(USER_REFERENCE, temp, this.userReference);
		}
	}

	/**
	 * Gets the server metrics
	 *
	 * @return the server metrics info
	 */
	@NotNull
	public final ServerMetrics getMetrics()
	{
		return metrics;
	}

	public final void setMetrics(@NotNull ServerMetrics metrics)
	{
		if (!equals(this.metrics, metrics))
		{
			ServerMetrics oldMetrics = this.metrics;

			// Latency and bandwidth are read from the current metrics, so their old values must be
			// taken before the field is replaced.
			ServerInstance.Latency oldLatency = getLatency();
			Bandwidth oldBandwidth = getBandwidth();

			this.metrics = metrics;

			final ServerInstance.Latency latency = getLatency();
			final Bandwidth bandwidth = getBandwidth();

			if (!equals(oldLatency, latency))
			{
				firePropertyChange(LATENCY, oldLatency, latency);
			}
			if (!equals(oldBandwidth, bandwidth))
			{
				firePropertyChange(BANDWIDTH, oldBandwidth, bandwidth);
			}

			// Float.compare treats two NaN values as equal and 0.0 and -0.0 as different, unlike
			// ==; a change in any one of the four figures fires a single compression stats event.
			final boolean anyCompressionStatsChanged = Float.compare(oldMetrics.getCompressionRatio(), metrics.getCompressionRatio()) != 0
				|| Float.compare(oldMetrics.getCompressionOverhead(), metrics.getCompressionOverhead()) != 0
				|| oldMetrics.getTotalOriginalBits() != metrics.getTotalOriginalBits()
				|| oldMetrics.getTotalEncodedBits() != metrics.getTotalEncodedBits();

			if (anyCompressionStatsChanged)
			{
				fireCompressionStatsChange();
			}
		}
	}

	public final HeadlessStatistics getHeadlessStats()
	{
		return headlessStats;
	}

	public final void setHeadlessStats(HeadlessStatistics headlessStats)
	{
		// Only COMPRESSION_STATS is fired here; there is no headless-stats property event, and the
		// field is replaced before firing.
		if (!equals(this.headlessStats, headlessStats))
		{
			this.headlessStats = headlessStats;

			// notify compression stats listeners so they pick up the new headless stats
			fireCompressionStatsChange();
		}
	}

	/**
	 * Wraps the input flag as a comparable value object; the raw Comparable means compareTo takes
	 * Object and casts it.
	 */
	public static class KeyboardMouseController implements Comparable
	{
		public final boolean hasControl;

		public KeyboardMouseController(boolean hasControl)
		{
			this.hasControl = hasControl;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			KeyboardMouseController that = (KeyboardMouseController) o;

			return hasControl == that.hasControl;
		}

		@Override
		public int hashCode()
		{
			return (hasControl ? 1 : 0);
		}

		@Override
		public int compareTo(@NotNull Object o)
		{
			// A controller with control sorts before one without: true against false gives -1,
			// false against true gives 1, and equal flags give 0.
			KeyboardMouseController other = (KeyboardMouseController) o;
			if (other.hasControl)
			{
				return hasControl ? 0 : 1;
			}
			return hasControl ? -1 : 0;
		}
	}

	public KeyboardMouseController getKeyboardMouseController()
	{
		// A new object on each call, so setInputEnabled compares controllers with equals, which
		// looks only at hasControl.
		return new KeyboardMouseController(inputEnabled);
	}

	public static class Latency implements Comparable
	{
		// we use a Float wrapper so we can have a null value
		public final Float value;

		public Latency(Float value)
		{
			this.value = value;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null || getClass() != obj.getClass())
			{
				return false;
			}

			Latency latency = (Latency) obj;

			return value != null ? value.equals(latency.value) : latency.value == null;
		}

		@Override
		public int hashCode()
		{
			return value != null ? value.hashCode() : 0;
		}

		@Override
		public int compareTo(@NotNull Object o)
		{
			// A null value sorts first: Latency(null) against Latency(12.5f) gives -1, two nulls
			// give 0, and two non-null values compare as floats.
			Latency other = (ServerInstance.Latency) o;

			if (other.value == null)
			{
				return value == null ? 0 : 1;
			}

			if (value == null)
			{
				return -1;
			}

			return value.compareTo(other.value);
		}
	}

	public Latency getLatency()
	{
		// The value is null unless the metrics report a remote server, so local servers always
		// yield an empty latency.
		return new Latency(metrics.isRemoteServer() ? metrics.getWeightedLatency() : null);
	}

	public static class Bandwidth implements Comparable
	{
		// upper bound applied to the bandwidth value
		public static final int UPPER_4MB_LIMIT = 4000;

		// we use a Int wrapper so we can have a null value
		public final Integer value;

		public Bandwidth(Integer value)
		{
			// Values above the limit are capped, e.g. 5200 becomes 4000; values at or below it,
			// including negatives, are kept as given, and null stays null.
			this.value = value == null ? null : Math.min(UPPER_4MB_LIMIT, value);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null || getClass() != obj.getClass())
			{
				return false;
			}

			Bandwidth bandwidth = (Bandwidth) obj;

			return value != null ? value.equals(bandwidth.value) : bandwidth.value == null;
		}

		@Override
		public int hashCode()
		{
			return value != null ? value.hashCode() : 0;
		}

		@Override
		public int compareTo(@NotNull Object o)
		{
			Bandwidth other = (Bandwidth) o;

			// Orders like Latency, with a null value first and otherwise by the capped integer.
			if (other.value == null)
			{
				return value == null ? 0 : 1;
			}

			if (value == null)
			{
				return -1;
			}

			return value.compareTo(other.value);
		}
	}

	@Nullable
	public final Bandwidth getBandwidth()
	{
		// Always returns an object; only its value is null when the metrics do not report a remote
		// server.
		return new Bandwidth(metrics.isRemoteServer() ? metrics.getWeightedBandwidthInt() : null);
	}

	/**
	 * Reads straight from the current metrics, so these four figures change only through
	 * setMetrics.
	 */
	public final float getCompressionRatio()
	{
		return metrics.getCompressionRatio();
	}

	public final float getCompressionOverhead()
	{
		return metrics.getCompressionOverhead();
	}

	public final long getCompressionOriginalBits()
	{
		return metrics.getTotalOriginalBits();
	}

	public final long getCompressionEncodedBits()
	{
		return metrics.getTotalEncodedBits();
	}

	/**
	 * Exposes this instance as the compression stats property, so listeners of that
	 * property can read the compression stats from it.
	 *
	 * @return this instance
	 */
	public final ServerInstance getCompressionStats()
	{
		return this;
	}

	/**
	 * Equals.
	 *
	 * @param obj the obj
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		// The base class check comes before the field comparisons, and the field comparisons below
		// include metrics and headless stats, so two instances with the same id but different
		// metrics are not equal.
		if (!super.equals(obj))
		{
			return false;
		}

		ServerInstance that = (ServerInstance) obj;

		if (compressionEnabled != that.compressionEnabled)
		{
			return false;
		}
		if (inputEnabled != that.inputEnabled)
		{
			return false;
		}
		if (!host.equals(that.host))
		{
			return false;
		}
		if (!metrics.equals(that.metrics))
		{
			return false;
		}
		if (headlessStats != null ? !headlessStats.equals(that.headlessStats) : that.headlessStats != null)
		{
			return false;
		}
		if (location != null ? !location.equals(that.location) : that.location != null)
		{
			return false;
		}
		if (nodeReference != null ? !nodeReference.equals(that.nodeReference) : that.nodeReference != null)
		{
			return false;
		}
		if (userReference != null ? !userReference.equals(that.userReference) : that.userReference != null)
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
		// Mixes the base hash with every field compared in equals, using the same null-to-zero
		// rule for nullable fields.
		int result = super.hashCode();
		result = 31 * result + (location != null ? location.hashCode() : 0);
		result = 31 * result + host.hashCode();
		result = 31 * result + (nodeReference != null ? nodeReference.hashCode() : 0);
		result = 31 * result + (userReference != null ? userReference.hashCode() : 0);
		result = 31 * result + (compressionEnabled ? 1 : 0);
		result = 31 * result + (inputEnabled ? 1 : 0);
		result = 31 * result + metrics.hashCode();
		result = 31 * result + (headlessStats != null ? headlessStats.hashCode() : 0);
		return result;
	}
}
