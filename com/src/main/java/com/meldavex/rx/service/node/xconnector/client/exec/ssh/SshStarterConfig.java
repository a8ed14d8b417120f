/*
 * Holds the settings for starting an SSH session: the base exec values passed up to
 * ExecStarterConfig, plus user, port, X11 forwarding, compression, algorithm and authentication
 * lists, PKI settings, optional SOCKS or RWeb proxy settings and a debug flag. The constructor is
 * private, so instances come only from the nested builder. The builder takes the six base values
 * in its constructor, gathers the SSH values through chained setters, and then build() passes them
 * all to the private constructor. getInitialHost decides where the first connection goes, and
 * equals and hashCode cover every SSH field on top of the base class.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.CipherType;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.HostAuthType;
import com.meldavex.rx.identifiable.definition.KexType;
import com.meldavex.rx.identifiable.definition.MacType;
import com.meldavex.rx.identifiable.definition.UserAuthType;
import com.meldavex.rx.service.node.xconnector.client.Command;
import com.meldavex.rx.service.node.xconnector.client.exec.ExecStarterConfig;
import com.meldavex.rx.service.security.PkiConfig;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class SshStarterConfig extends ExecStarterConfig
{
	private final String user;
	private final int port;
	private final boolean x11Forward;
	private final boolean compress;
	private final List<KexType> kexMethods;
	private final List<CipherType> ciphers;
	private final List<MacType> macs;
	private final List<UserAuthType> userAuthMethods;
	private final List<HostAuthType> hostAuthMethods;
	private final PkiConfig pkiConfig;
	/**
	 * Optional; when set and no SOCKS proxy is set, getInitialHost connects to its proxy host, and
	 * clear() clears it.
	 */
	private final RWebProxyConfig rwebProxyConfig;
	/**
	 * Optional; when set it takes precedence over the RWeb proxy and the target host in
	 * getInitialHost.
	 */
	private final SocksProxyConfig socksProxyConfig;
	private final boolean isSshDebug;

	/**
	 * Reached only through SshStarterConfigBuilder.build(). Lists and config objects are stored as
	 * the references the builder holds, without being copied here.
	 */
	private SshStarterConfig( final UUID definitionId, final UUID instanceId, final String title,
			final String host, final String remoteWMCharset, @NotNull final Command command,
			final String user, final int port, final boolean x11Forward, final boolean compress,
			final List<KexType> kexMethods, final List<CipherType> ciphers, final List<MacType> macs,
			final List<UserAuthType> userAuthMethods, final List<HostAuthType> hostAuthMethods,
			final PkiConfig pkiConfig, final RWebProxyConfig rwebProxyConfig, final SocksProxyConfig socksProxyConfig,
			final boolean isSshDebug )
	{
		super( definitionId, instanceId, title, host, remoteWMCharset, command );
		this.user = user;
		this.port = port;
		this.x11Forward = x11Forward;
		this.compress = compress;
		this.kexMethods = kexMethods;
		this.ciphers = ciphers;
		this.macs = macs;
		this.userAuthMethods = userAuthMethods;
		this.hostAuthMethods = hostAuthMethods;
		this.pkiConfig = pkiConfig;
		this.rwebProxyConfig = rwebProxyConfig;
		this.socksProxyConfig = socksProxyConfig;
		this.isSshDebug = isSshDebug;
	}

	public boolean isSshDebug() { return this.isSshDebug; }

	@Override
	public ConnectionType getConnectionType() { return ConnectionType.SSH; }

	public String getUser() { return this.user; }

	public int getPort() { return this.port; }

	/**
	 * Picks the host for the first network hop. The SOCKS proxy is checked first, then the RWeb
	 * proxy, then the target host. For example, with both proxies set, the SOCKS host is returned
	 * and the RWeb proxy host is not used here.
	 */
	@Override
	public String getInitialHost()
	{
		if ( this.socksProxyConfig != null )
		{
			return socksProxyConfig.getSocksHost();
		}

		if ( this.rwebProxyConfig != null )
		{
			return rwebProxyConfig.getProxyHost();
		}

		return getHost();
	}

	public boolean isX11Forward() { return this.x11Forward; }

	public boolean isCompress() { return this.compress; }

	public List<KexType> getKexMethods() { return this.kexMethods; }

	public List<CipherType> getCiphers()
	{
		return this.ciphers;
	}

	public List<MacType> getMacs() { return this.macs; }

	public List<UserAuthType> getUserAuthMethods() { return this.userAuthMethods; }

	public List<HostAuthType> getHostAuthMethods() { return this.hostAuthMethods; }

	public PkiConfig getPkiConfig() { return this.pkiConfig; }

	public RWebProxyConfig getRwebProxyConfig() { return this.rwebProxyConfig; }

	public SocksProxyConfig getSocksProxyConfig() { return this.socksProxyConfig; }

	/**
	 * Runs the base clear first, then clears the RWeb proxy config only when one is present, so a
	 * config without that proxy does not throw.
	 */
	@Override
	public void clear()
	{
		super.clear();
		if ( this.rwebProxyConfig != null )
		{
			this.rwebProxyConfig.clear();
		}
	}

	@Override
	public boolean equals( final Object o )
	{
		if ( this == o ) { return true; }
		// Uses an exact class match rather than instanceof, so an instance of a subclass never
		// equals a plain SshStarterConfig, which keeps the comparison symmetric.
		if ( o == null || getClass() != o.getClass() ) { return false; }
		// Base fields are compared by ExecStarterConfig; the lines below add only the SSH-specific
		// fields, treating two nulls as equal.
		if ( !super.equals( o ) ) { return false; }

		SshStarterConfig that = (SshStarterConfig)o;

		return ( this.compress == that.compress
				&& this.isSshDebug == that.isSshDebug
				&& this.port == that.port
				&& this.x11Forward == that.x11Forward
				&& ( this.ciphers != null ? this.ciphers.equals( that.ciphers ) : that.ciphers == null )
				&& ( this.hostAuthMethods != null ? this.hostAuthMethods.equals( that.hostAuthMethods ) : that.hostAuthMethods == null )
				&& ( this.kexMethods != null ? this.kexMethods.equals( that.kexMethods ) : that.kexMethods == null )
				&& ( this.macs != null ? this.macs.equals( that.macs ) : that.macs == null )
				&& ( this.pkiConfig != null ? this.pkiConfig.equals( that.pkiConfig ) : that.pkiConfig == null )
				&& ( this.rwebProxyConfig != null ? this.rwebProxyConfig.equals( that.rwebProxyConfig ) : that.rwebProxyConfig == null )
				&& ( this.socksProxyConfig != null ? this.socksProxyConfig.equals( that.socksProxyConfig ) : that.socksProxyConfig == null )
				&& ( this.user != null ? this.user.equals( that.user ) : that.user == null )
				&& ( this.userAuthMethods != null ? this.userAuthMethods.equals( that.userAuthMethods ) : that.userAuthMethods == null )
		);
	}

	/**
	 * Folds the base hash and the same 13 fields that equals compares, in a fixed order, so equal
	 * configs hash alike. Nulls and false count as 0 and true as 1. For example, a base hash of 0
	 * with user null and port 22 gives 31*0+0 = 0, then 31*0+22 = 22, before the flags are added.
	 */
	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + ( this.user != null ? this.user.hashCode() : 0 );
		result = 31 * result + this.port;
		result = 31 * result + ( this.x11Forward ? 1 : 0 );
		result = 31 * result + ( this.compress ? 1 : 0 );
		result = 31 * result + ( this.kexMethods != null ? this.kexMethods.hashCode() : 0 );
		result = 31 * result + ( this.ciphers != null ? this.ciphers.hashCode() : 0 );
		result = 31 * result + ( this.macs != null ? this.macs.hashCode() : 0 );
		result = 31 * result + ( this.userAuthMethods != null ? this.userAuthMethods.hashCode() : 0 );
		result = 31 * result + ( this.hostAuthMethods != null ? this.hostAuthMethods.hashCode() : 0 );
		result = 31 * result + ( this.pkiConfig != null ? this.pkiConfig.hashCode() : 0 );
		result = 31 * result + ( this.rwebProxyConfig != null ? this.rwebProxyConfig.hashCode() : 0 );
		result = 31 * result + ( this.socksProxyConfig != null ? this.socksProxyConfig.hashCode() : 0 );
		result = 31 * result + ( this.isSshDebug ? 1 : 0 );
		return result;
	}

	/**
	 * Fluent builder, in which each setter stores one value and returns this so calls can be
	 * chained. Setters can be called in any order and repeated, and the last value wins.
	 */
	public static class SshStarterConfigBuilder
	{
		private final UUID definitionId;
		private final UUID instanceId;
		private final String title;
		private final String host;
		private final String remoteWMCharset;
		private final Command command;
		private String user;
		/**
		 * Unset values keep Java defaults: port 0, both flags false, and null lists, configs and
		 * user, which build() passes through unchanged.
		 */
		private int port;
		private boolean x11Forward;
		private boolean compress;
		private List<KexType> kexMethods;
		private List<CipherType> ciphers;
		private List<MacType> macs;
		private List<UserAuthType> userAuthMethods;
		private List<HostAuthType> hostAuthMethods;
		private PkiConfig pkiConfig;
		private RWebProxyConfig rwebProxyConfig;
		private SocksProxyConfig socksProxyConfig;
		private boolean isSshDebug;

		/**
		 * The six base values are fixed here and cannot be changed by later setter calls.
		 */
		public SshStarterConfigBuilder( final UUID definitionId, final UUID instanceId, final String title, final String host, final String remoteWMCharset, final Command command )
		{
			this.definitionId = definitionId;
			this.instanceId = instanceId;
			this.title = title;
			this.host = host;
			this.remoteWMCharset = remoteWMCharset;
			this.command = command;
		}

		public SshStarterConfigBuilder user( final String user )
		{
			this.user = user;
			return this;
		}

		public SshStarterConfigBuilder port( final int port )
		{
			this.port = port;
			return this;
		}

		public SshStarterConfigBuilder x11Forward( final boolean x11Forward )
		{
			this.x11Forward = x11Forward;
			return this;
		}

		public SshStarterConfigBuilder compress( final boolean compress )
		{
			this.compress = compress;
			return this;
		}

		public SshStarterConfigBuilder kexMethods( final List<KexType> kexMethods )
		{
			this.kexMethods = kexMethods;
			return this;
		}

		public SshStarterConfigBuilder ciphers( final List<CipherType> ciphers )
		{
			this.ciphers = ciphers;
			return this;
		}

		public SshStarterConfigBuilder macs( final List<MacType> macs )
		{
			this.macs = macs;
			return this;
		}

		public SshStarterConfigBuilder userAuthMethods( final List<UserAuthType> userAuthMethods )
		{
			this.userAuthMethods = userAuthMethods;
			return this;
		}

		public SshStarterConfigBuilder hostAuthMethods( final List<HostAuthType> hostAuthMethods )
		{
			this.hostAuthMethods = hostAuthMethods;
			return this;
		}

		public SshStarterConfigBuilder pkiConfig( final PkiConfig pkiConfig )
		{
			this.pkiConfig = pkiConfig;
			return this;
		}

		public SshStarterConfigBuilder rwebProxyConfig( final RWebProxyConfig rwebProxyConfig )
		{
			this.rwebProxyConfig = rwebProxyConfig;
			return this;
		}

		public SshStarterConfigBuilder socksProxyConfig( final SocksProxyConfig socksProxyConfig )
		{
			this.socksProxyConfig = socksProxyConfig;
			return this;
		}

		public SshStarterConfigBuilder isSshDebug( final boolean isSshDebug )
		{
			this.isSshDebug = isSshDebug;
			return this;
		}

		/**
		 * Can be called more than once; each call creates a new config from the current builder
		 * state, and the results share any list or config references.
		 */
		public SshStarterConfig build()
		{
			return new SshStarterConfig( this.definitionId, this.instanceId, this.title, this.host, this.remoteWMCharset,
					this.command, this.user, this.port, this.x11Forward, this.compress, this.kexMethods,
					this.ciphers, this.macs, this.userAuthMethods, this.hostAuthMethods, this.pkiConfig,
					this.rwebProxyConfig, this.socksProxyConfig, this.isSshDebug );
		}
	}
}
