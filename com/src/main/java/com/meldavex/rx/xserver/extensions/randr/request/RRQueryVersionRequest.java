/*
 * Negotiates the RandR protocol version with a client. It records the agreed version on that
 * client under this extension's name, then replies with it.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class RRQueryVersionRequest extends RRExtensionRequest<RawRRQueryVersionRequest> {
  /**
   * Highest version this server offers; it is the receiver of negotiate().
   */
  public static final @NotNull MajorMinor IMPLEMENTED_VERSION = new MajorMinor(1, 3);
  /**
   * Passed to negotiate() as the minor limits for major versions below 1; its single entry is 0.
   */
  private static final @NotNull int[] MAX_MINOR_FOR_PAST_MAJORS = new int[] {0};

  public RRQueryVersionRequest(Client client, @NotNull RawRRQueryVersionRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    MajorMinor negotiatedVersion =
        IMPLEMENTED_VERSION.negotiate(raw.majorVersion, raw.minorVersion, MAX_MINOR_FOR_PAST_MAJORS);
    // Registration happens before the reply is sent, so the client's recorded version is already
    // set when the reply goes out.
    client.setRegistered(getExtensionName(), negotiatedVersion);
    // Uses this.sequenceNumber rather than client.getSequence(), and sends through sendReply()
    // instead of writing under an explicit opcode.
    RawRRQueryVersionReply reply =
        new RawRRQueryVersionReply(
            client.getClientIndex(),
            this.sequenceNumber,
            negotiatedVersion.major,
            negotiatedVersion.minor);
    sendReply(reply);
  }
}
