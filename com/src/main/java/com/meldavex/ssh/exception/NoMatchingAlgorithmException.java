package com.meldavex.ssh.exception;

import com.meldavex.ssh.util.Msg;

/**
 * This class is thrown if an algorithm cannot be negotiated with the server.
 */
public class NoMatchingAlgorithmException extends LocalDisconnectException {

  /**
   * The category of algorithm, such as identity or Key Exchange algorithm.
   */
  private final String category;
 
  /**
   * The algorithms the server said it supports.
   */
  private final String serverAlgorithms;
 
  /**
   * The algorithms the client told the server it supports.
   */
  private final String clientAlgorithms;

  /**
   * Constructor used to construct NoMatchingAlgorithmException objects.
   *
   * @param msg A message describing what algorithms the client did not support that the server expected.
   * @param category The category of algorithm.
   * @param serverAlgorithms The algorithms specified in the SSH_MSG_KEXINIT sent by the SSH server
   * @param clientAlgorithms The algorithms specified in the SSH_MSG_KEXINIT sent by the SSH client.
   */
  public NoMatchingAlgorithmException(Msg msg, String category, String serverAlgorithms, String clientAlgorithms) {
    // Reason code 3 is the same for every category, so only the category string identifies which
    // negotiated list failed. The server list comes before the client list in the parameters. Both
    // are plain strings, so swapping them at a call site goes unnoticed.
    super(3, msg);
    this.category = category;
    this.clientAlgorithms = clientAlgorithms;
    this.serverAlgorithms = serverAlgorithms;
  }

  /**
   * Returns the algorithm category.
   *
   * @return The algorithm category.
   */
  public String getCategory() {
    return category;
  }

  /**
   * Returns the server algorithms.
   *
   * @return The server algorithms from the exception.
   */
  public String getServerAlgorithms() {
    return serverAlgorithms;
  }

  /**
   * Returns the client algorithms.
   *
   * @return The client algorithms from the exception.
   */
  public String getClientAlgorithms() {
    return clientAlgorithms;
  }

}
