/*
 * Carries one service name, encoded as an SSH string after what Message writes. The String
 * constructor converts the name to bytes and delegates to the byte constructor, and read rebuilds
 * the message from exactly one buffer string.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;

public class ServiceAcceptMessage extends Message {
	private final byte[] service;
	
	public ServiceAcceptMessage(String service) {
		this(convertToBytes(service));
	}
	
	public ServiceAcceptMessage(byte[] service) {
		super(6);
		this.service = service;
	}

	/**
	 * This must match what write emits, because MessageWriter sizes its buffers from this value
	 * before calling write.
	 */
	public int getPayloadSize() {
        return super.getPayloadSize() +
               SshBuffer.getStringSize(service);
    }
    
	public void write(SshBuffer buffer) {
		super.write(buffer);
		
		buffer.putString(service);
	}
	
	protected void visitFields(FieldVisitor visitor, int level) {
		super.visitFields(visitor, level);
		visitor.visit("service", convertToString(service));
	}
	
	public static ServiceAcceptMessage read(SshBuffer buffer) {
		return new ServiceAcceptMessage(buffer.getString());
	}
}
