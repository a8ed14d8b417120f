package com.meldavex.rx.service.node.xconnector.client.shell.telnet;

public interface VTHandler {

    byte ESC = (byte)27; // ESC escape character 0x1B
    byte CSI_8_BIT = (byte)155; // control sequence character 8 bit 0x9B
    byte CSI_7_BIT = (byte)91; // control sequence character 7 bit 0x5B
    byte DEC_ID = (byte)90; // 'Z'

    /**
     * Receives the buffered bytes that follow ESC or CSI, including the final byte.
     */
    void handle(byte []buff);
}
