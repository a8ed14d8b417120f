/*
 * Declares a public class with no fields or methods of its own.
 */
package com.meldavex.ssh.client.proxy.socks;

public class SocksProxyConstants {

}
