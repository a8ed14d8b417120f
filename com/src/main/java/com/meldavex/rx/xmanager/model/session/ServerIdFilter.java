/*
 * Filter that accepts a server instance only when its id equals a held UUID. The static factories
 * give either a fixed filter, or a composite value that builds a fresh filter from the current
 * UUID of a wrapped value each time it is read. The filter declares ServerInstance.ID as its
 * single dependency. equals and hashCode depend only on the UUID, so two filters for the same id
 * compare equal.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.BeanFilter;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

class ServerIdFilter implements BeanFilter<ServerInstance>
{
	private static final List<PropertyPath> DEPENDENCIES = Collections.unmodifiableList(
		Arrays.asList(PropertyPath.property(ServerInstance.ID)));

	private final UUID serverId;

	public static BeanFilter<ServerInstance> create(UUID serverId)
	{
		return new ServerIdFilter(serverId);
	}

	public static Value<BeanFilter<ServerInstance>> create(Value<UUID> serverId)
	{
		return CompositeValue.create(new ValueCompositor<BeanFilter<ServerInstance>, UUID>(serverId)
		{
			@Override
			public BeanFilter<ServerInstance> getValue()
			{
				// Reads the wrapped UUID value on every call, so the filter follows changes to
				// that value.
				return new ServerIdFilter(arg.getValue());
			}
		});
	}

	private ServerIdFilter(UUID serverId)
	{
		this.serverId = serverId;
	}

	@Override
	public List<PropertyPath> getDependencies()
	{
		return DEPENDENCIES;
	}

	@Override
	public boolean accept(ServerInstance value)
	{
		// A null instance is rejected rather than read.
		return value != null && value.getId().equals(serverId);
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

		ServerIdFilter that = (ServerIdFilter) o;

		// A null id matches only another filter with a null id.
		return serverId != null ? serverId.equals(that.serverId) : that.serverId == null;
	}

	@Override
	public int hashCode()
	{
		return serverId != null ? serverId.hashCode() : 0;
	}
}
