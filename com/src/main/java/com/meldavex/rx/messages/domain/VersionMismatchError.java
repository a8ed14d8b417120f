/*
 * Represents an error that pairs a local version string with a remote one, handing the RXError
 * base the key ERROR_VersionMismatch and both versions as positional parameters. Instances are
 * immutable and compare by value. equals and hashCode both start from the superclass result and
 * then add both strings, so two errors built from the same pair behave as equal map keys.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class VersionMismatchError extends RXError
		{
		@NotNull
		private final String thisVersion;
		@NotNull
		private final String remoteVersion;

		@NotNull
		private static final String KEY = "ERROR_VersionMismatch";

		@NotNull
		public String getRemoteVersion()
			{
			return remoteVersion;
			}

		public VersionMismatchError(final @NotNull String thisVersion, final @NotNull String remoteVersion)
			{
			this.thisVersion = thisVersion;
			this.remoteVersion = remoteVersion;
			}

		@Override
		protected Object[] getParameters()
			{
			// The local version takes position 0 and the remote version position 1, so swapping
			// them swaps what each parameter slot receives.
			return new Object[]{thisVersion, remoteVersion};
			}

		@Override
		protected String getResourceKey()
			{
			return "ERROR_VersionMismatch";
			}

		@Override
		public boolean equals(final Object o)
			{
			if(this == o)
				{
				return true;
				}
			// Comparing exact classes instead of using instanceof means no subclass instance ever
			// equals this one, which keeps equals symmetric.
			if(o == null || getClass() != o.getClass())
				{
				return false;
				}
			if(!super.equals(o))
				{
				return false;
				}

			final VersionMismatchError that = (VersionMismatchError) o;

			return thisVersion.equals(that.thisVersion) && remoteVersion.equals(that.remoteVersion);
			}

		@Override
		public int hashCode()
			{
			int result = super.hashCode();
			result = 31 * result + thisVersion.hashCode();
			result = 31 * result + remoteVersion.hashCode();
			return result;
			}
		}
