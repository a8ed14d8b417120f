package com.meldavex.ssh.client.proxy;

import com.meldavex.ssh.client.DefaultSocketFactory;
import com.meldavex.ssh.client.proxy.socks.Socks4ProxyHandler;
import com.meldavex.ssh.client.proxy.socks.Socks5ProxyHandler;
import com.meldavex.ssh.client.proxy.socks.SocksProxySettings;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Socket factory for connecting through a SOCKS proxy.
 */
public class SocksProxySocketFactory extends DefaultSocketFactory {


	/** Required response length for connect to a SOCKS Version 4 proxy. */
	public static final int V4_REPLY_LENGTH = 8;
	/** Required response length for Greet response for a SOCKS Version 5 proxy. */
	public static final int V5_GREET_REPLY_LENGTH = 2;
	/** Required response length for Authenticate response for a SOCKS Version 5 proxy. */
	public static final int V5_AUTH_REPLY_LENGTH = 2;
	/** Required response length for first phase of connect response for a SOCKS Version 5 proxy. */
	public static final int V5_CONNECT_REPLY_LENGTH = 10;

	private final Logger logger;
	private final SocksProxySettings proxySettings;

	/**
	 * Construct a socket factory.
	 *
	 * @param proxySettings Configuration of the SOCKS Proxy.
	 * @param logger The logger for logging.
	 */
	public SocksProxySocketFactory(SocksProxySettings proxySettings, Logger logger){
		this.logger = logger;
		this.proxySettings = proxySettings;
	}

	/**
	 * Established socket channel to remote host through SOCKS Proxy.
	 * @param remoteHost The host to reach through the proxy.
	 * @param remotePort The port to reach on the remote host.
	 */
	@Override
	public SocketChannel createSocketChannel(String remoteHost, int remotePort) throws IOException, DisconnectException{
		if(logger.isDebugEnabled()){
			logger.debug("Opening socket connection to socks proxy server: " + proxySettings);
		}
		// This connects to the proxy, not the remote host; the handshake then runs over this same
		// channel. Any version other than 4 or 5 returns the proxy connection with no handshake.
		SocketChannel socketChannel = super.createSocketChannel(proxySettings.getSocksHost(), proxySettings.getSocksPort());

		if(proxySettings.getProtocolVersion() == 4){
			doSocks4Handshake(socketChannel, remoteHost, remotePort);
		} else if(proxySettings.getProtocolVersion() == 5) {
			doSocks5Handshake(socketChannel, remoteHost, remotePort);
		}
		return socketChannel;
	}

	/** Implements the connect and handshake for SOCKS Version 5 protocol. */
	private void doSocks5Handshake(SocketChannel socketChannel, String remoteHost, int remotePort) throws IOException, ProxyDisconnectException {
		if(logger.isDebugEnabled()){
			logger.debug("Starting handshake using SOCKS5 protocol.");
		}
		Socks5ProxyHandler handler = new Socks5ProxyHandler(proxySettings.getUserName(), logger);


		// Write the GREET portion of the SOCKS Version 5 Protocol to the proxy server.
		OutputStream out = socketChannel.socket().getOutputStream();
		ByteBuffer greetBuff = handler.buildGreetBuffer();
		writeData(out, greetBuff);

		ByteBuffer responseBuf = ByteBuffer.allocateDirect(V5_GREET_REPLY_LENGTH);
		byte[] greetResp = readResponse(socketChannel, responseBuf);
		// True only when the proxy picked method 0x02. Any other accepted method skips the auth
		// exchange.
		if(handler.requireUserAuth(greetResp)){
			if(logger.isDebugEnabled()){
				logger.debug("Authenticating user: " + proxySettings.getUserName());
			}
			ByteBuffer authBuffer = handler.buildAuthBuff(proxySettings.getPasswordInfo(), proxySettings.getSocksHost());
			writeData(out, authBuffer);

			responseBuf = ByteBuffer.allocateDirect(V5_AUTH_REPLY_LENGTH);
			byte[] authResp = readResponse(socketChannel, responseBuf);
			if(!handler.isAuthorized(authResp)){
				if(logger.isDebugEnabled()){
					logger.debug("Authentication failed");
				}
				// The socket is closed before throwing, so the caller gets no half-open proxy
				// connection.
				socketChannel.socket().close();
				throw new ProxyDisconnectException(103, "Failed to authenticate.");
			}
			if(logger.isDebugEnabled()){
				logger.debug("Authentication success");
			}
		}

		if(logger.isDebugEnabled()){
			logger.debug("Attempting to connect.");
		}
		// CONNECT Request
		ByteBuffer connectBuffer = handler.buildConnectBuffer(remoteHost, remotePort);
		writeData(out, connectBuffer);

		// Only the version and reply code are read here; the rest is drained afterwards.
		responseBuf = ByteBuffer.allocateDirect(2);
		byte[] connectResp = readResponse(socketChannel, responseBuf);
		handler.checkConnectResponse(connectResp);
		// Discards exactly the rest of the SOCKS5 reply (reserved byte, bound address and port).
		// Data from the remote host then starts at the next read.
		readRemainder(socketChannel);
		if(logger.isDebugEnabled()){
			logger.debug("Completed handshake using SOCKS5 protocol. Socket channel is connected.");
		}
	}

	/** Implements the connect and handshake for protocol version 4. */
	private void doSocks4Handshake(SocketChannel socketChannel, String remoteHost, int remotePort) throws IOException, ProxyDisconnectException {
		if(logger.isDebugEnabled()){
			logger.debug("Starting handshake using SOCKS4 protocol.");
		}
		Socks4ProxyHandler handler = new Socks4ProxyHandler(proxySettings.getUserName(), logger);

		ByteBuffer headerBuf = handler.buildConnectBuffer(remoteHost, remotePort);

		OutputStream out = socketChannel.socket().getOutputStream();
		writeData(out, headerBuf);

		// Read back the response codes
		ByteBuffer responseBuf = ByteBuffer.allocateDirect(V4_REPLY_LENGTH);
		byte[] response = readResponse(socketChannel, responseBuf);
		handler.checkConnectResponse(response);
		if(logger.isDebugEnabled()){
			logger.debug("Completed handshake using SOCKS4 protocol. Socket channel is connected.");
		}
	}

	/**
	 * Simple helper method for writing data to a stream from a ByteBuffer.
	 */
	private void writeData(OutputStream out, ByteBuffer initBuf) throws IOException{
			// This drains the buffer, because its position moves to its limit. Rewind it before
			// writing it again.
			byte[] buff = new byte[initBuf.remaining()];
			initBuf.get(buff);
			out.write(buff);
			out.flush();
	}


	/**
	 * Read the response from the proxy server.
	 */
	private byte[] readResponse(SocketChannel channel, ByteBuffer buffer) throws IOException, ProxyDisconnectException {
		int bytesRead = 0;
		do {
			bytesRead = channel.read(buffer);
			if(bytesRead == -1){
				if(logger.isDebugEnabled()){
					logger.debug("Did not receive expected response from SOCKS Proxy");
				}
				throw new ProxyDisconnectException(101, "Socks proxy response was not expected size.");
			}
		} while(bytesRead > 0 && buffer.remaining() > 0);

		// need to flip our buffer so we can read its content.
		buffer.flip();
		byte[] outBuff = new byte[buffer.remaining()];
		buffer.get(outBuff);

		return outBuff;
	}

	/**
	 * Read the rest of message.
	 */
	private void readRemainder(SocketChannel channel) throws IOException, ProxyDisconnectException {

		// Reserved byte and address type.
		int addrType = readResponse(channel, ByteBuffer.allocateDirect(2))[1] & 0xFF;
		int addrLen;
		if(addrType == 3){
			addrLen = readResponse(channel, ByteBuffer.allocateDirect(1))[0] & 0xFF;
		} else if(addrType == 4){
			addrLen = 16;
		} else {
			addrLen = 4;
		}
		// Bound address followed by the two byte port.
		readResponse(channel, ByteBuffer.allocateDirect(addrLen + 2));
	}

}
