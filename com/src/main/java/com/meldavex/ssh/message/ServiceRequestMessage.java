/*
 * Carries one service name as an SSH string after what Message writes. getPayloadSize counts that
 * string's encoded size so that MessageWriter's buffer sizing matches write, and visitFields
 * reports the name as text.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;

public class ServiceRequestMessage extends Message {
	public static final String USERAUTH = "ssh-userauth";
	
	private final byte[] service;
	
	public ServiceRequestMessage(String service) {
		this(convertToBytes(service));
	}
	
	public ServiceRequestMessage(byte[] service) {
		super(5);
		this.service = service;
	}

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
	
	/**
	 * The buffer must already sit at the service string; read takes exactly one string from it and
	 * nothing more.
	 */
	public static ServiceRequestMessage read(SshBuffer buffer) {
		return new ServiceRequestMessage(buffer.getString());
	}
}
