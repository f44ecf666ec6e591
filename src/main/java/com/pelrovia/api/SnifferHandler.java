package com.pelrovia.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.DatagramPacket;

/**
 * Runs on the main thread: a device answer (what 1, a DatagramPacket) received by the sniffer's
 * receiving thread tells the listener that the device at the sender's address is online.
 */
class SnifferHandler extends Handler {
  private final Sniffer sniffer;

  SnifferHandler(Sniffer sniffer) {
    // Bound to the main looper, so the listener runs on the UI thread whichever thread sends the
    // message.
    super(Looper.getMainLooper());
    this.sniffer = sniffer;
  }

  @Override
  public void handleMessage(Message msg) {
    // Other what values are ignored; with no listener the answer is dropped.
    if (msg.what == 1 && sniffer.listener != null) {
      sniffer.listener.onDeviceOnline(((DatagramPacket) msg.obj).getAddress().getHostAddress());
    }
  }
}
