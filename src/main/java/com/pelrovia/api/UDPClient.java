package com.pelrovia.api;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends the sniffer's UDP datagrams from one shared socket.
 */
public class UDPClient {
  private static final String TAG = "UDPClient";
  private static UDPClient instance;
  private DatagramSocket socket;

  /**
   * synchronized so first calls from several threads still create one instance.
   */
  public static synchronized UDPClient getInstance() {
    if (instance == null) {
      instance = new UDPClient();
    }
    return instance;
  }

  /** Sends the bytes of data to ip:port; errors are logged. */
  public synchronized void send(String data, String ip, int port) {
    try {
      if (socket == null) {
        // Opened on first use on a free local port and kept for later sends.
        socket = new DatagramSocket();
      }
      // getBytes uses the platform default charset.
      byte[] bytes = data.getBytes();
      socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip), port));
    } catch (IOException e) {
      Log.e(TAG, "send: " + e);
    }
  }
}
