/*
 * Tracks one outstanding client request: its number, its envelope (on which it holds a reference)
 * and the set of server indexes it was sent to. Callers add and remove server indexes as the
 * request is dispatched or answered. isMyReply uses that set to match an incoming response to this
 * request. The two log methods print debug lines whose bracketed server lists line up with each
 * other.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to keep track of an outstanding request.
 *
 * <p>Class to keep track of an outstanding request. Keeps track of which servers the request has
 * been sent to so we'll know if the server sent a reply that belongs to this request.</p>
 */
public class RequestInfo
{
	public static final Logger logger = LogManager.getLogger();
	/**
	 * Prefix for both debug lines below, so request numbers start in a fixed column.
	 */
	public static final String REQUEST_ALIGNMENT = "                                                            | ";
	public final long requestNum;
	public final XRequestEnvelope envelope;
	private final Set<Integer> serversSentTo = new HashSet<Integer>();


	public RequestInfo(long requestNum, XRequestEnvelope envelope)
	{
		this.requestNum = requestNum;
		this.envelope = envelope;

		// Takes a reference on the envelope; release drops it again, so the two calls must be
		// paired.
		envelope.addRef();
	}

	/**
	 * Returns true if this is the reply to this request.
	 *
	 * @param responseEnvelope The response envelope to test to see if it's a reply to this request.
	 *
	 * @return true if this is the reply to this request.
	 */
	@SuppressWarnings("MethodCanBeVariableArityMethod")
	public boolean isMyReply(XResponseEnvelope responseEnvelope)
	{
		// A response matches only if client index and sequence number agree, its server is one
		// this request was sent to, and it is a reply, a connection-setup reply or an error; the
		// same reply from an unlisted server fails.
		return envelope.getClientIndex() == responseEnvelope.getClientIndex() &&
			envelope.getSequenceNumber() == responseEnvelope.getSequenceNumber() &&
			serversSentTo.contains(responseEnvelope.getServerIndex()) &&
			(responseEnvelope.isReply() || responseEnvelope.isConnectionSetupReply() || responseEnvelope.isError());
	}

	public boolean isQuery()
	{ return envelope.getRequest().isQuery();
	}

	public void release()
	{ envelope.release(); }

	public boolean addedSentTo(int serverIndex)
	{
		// Set semantics make a repeated add a no-op that returns false and logs nothing.
		boolean result = serversSentTo.add(serverIndex);

		if ( result )
			logger.trace("Request {} added for server {}", envelope, serverIndex);

		return result;
	}

	public boolean wasSentTo(int serverIndex)
	{
		return serversSentTo.contains(serverIndex);
	}

	public boolean removedSentTo(int serverIndex)
	{
		boolean result = serversSentTo.remove(serverIndex);

		if ( result )
			logger.trace("Request {} removed for server {}", envelope, serverIndex);

		return result;
	}

	public Set<Integer> getServersSentTo()
	{ return Collections.unmodifiableSet(serversSentTo); }

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();

		result.append("Request ");
		result.append(requestNum);
		result.append(": ");

		if ( this.envelope != null )
			result.append(this.envelope);

		else
			result.append("null");

		return result.toString();
	}

	public void logRequestAdd()
	{
		if ( !logger.isDebugEnabled() )
			return;

		StringBuilder str = new StringBuilder();

		// Line layout is prefix, request number, a space, the description, then every server index
		// wrapped as >n<, for example "[>1<,>2<]".
		str.append(REQUEST_ALIGNMENT).append(this.requestNum).append(' ').append(this.getRequestDescription());
		str.append('[');
		boolean first = true;
		for ( Integer sentTo : this.getServersSentTo() )
		{
			if ( !first )
				str.append(',');

			str.append('>').append(sentTo).append('<');
			first = false;
		}
		str.append(']');

		logger.debug(str.toString());
	}

	private String getRequestDescription()
	{
		StringBuilder str = new StringBuilder();
		str.append(this.envelope.getRequest().getClass().getSimpleName()).append(' ');
		str.append("(cli ").append(this.envelope.getClientIndex()).append(", seq ").append(this.envelope.getSequenceNumber()).append(')').append(' ');

		return str.toString();
	}

	public void logRequestUnblocked(Set<Integer> priorSentTo, boolean isPlaceholder)
	{
		if ( !logger.isDebugEnabled() )
			return;

		int reqDescLen = this.getRequestDescription().length();
		int nst = Long.toString(this.requestNum).length();

		StringBuilder str = new StringBuilder();
		String temp;

		str.append(REQUEST_ALIGNMENT);
		for ( int i = 0 ;i < nst; i++ )
			str.append(' ');

		str.append(' ');

		str.append('>').append(this.requestNum).append('<').append(' ');
		temp = isPlaceholder ? "(placeholder)" : "(unblocked)";
		str.append(temp);

		// Chosen so the '[' lands in the same column as in logRequestAdd: for request 42 and a
		// 30-character description, "(unblocked)" gets 30 - 5 - 11 = 14 spaces; a negative result
		// adds none and the bracket drifts right.
		int padding = reqDescLen - (3 + nst) - temp.length();
		for ( int i = 0; i < padding; i++ )
			str.append(' ');

		str.append('[');

		boolean first = true;
		for ( Integer sentTo : this.serversSentTo )
		{
			if ( !first )
				str.append(',');

			// Servers already in priorSentTo print bare; only newly added ones are marked >n<.
			boolean arr = priorSentTo != null && priorSentTo.contains(sentTo);
			str.append(arr ? "" : ">");
			str.append(sentTo);
			str.append(arr ? "" : "<");
			first = false;
		}
		str.append(']');

		logger.debug(str.toString());
	}
}
