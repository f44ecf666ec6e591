/*
 * Asks devices on the broadcast address for the Wi-Fi networks they report and delivers the list
 * to an Android Handler. run() sends one request message with no payload to port 6689. It then
 * receives until a reply parses, has message code 1 and a non-empty payload, decodes that payload
 * into ACWifiInfo entries, and posts the list as what 1. A timeout or other error is posted as
 * what 0 with an ACException. closeSocket() works as in the credential sender: it marks the close
 * so the resulting error is not posted.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACSecHead;
import com.bradalin.service.ACWifiInfo;
import com.bradalin.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ACDeviceApWifi implements Runnable {
    private static final String TAG = ACDeviceApWifi.class.getSimpleName();

    public final String SERVERIP = ACConfiguration.getBroadcastAddress();
    public final int SERVERPORT = 6689;
    DatagramSocket datagramSocket = null;

    private int timeOut = 0;
    private Handler handler = null;
    private boolean isClose = false;

    public ACDeviceApWifi(int time_out, Handler handler) {
        this.timeOut = time_out;
        this.handler = handler;
    }

    public void run() {
        try {
            LogUtil.d(TAG, "C: Connecting...");
            if (datagramSocket == null) {
                datagramSocket = new DatagramSocket();
            }
            datagramSocket.setSoTimeout(timeOut);

            ACSecHead zSecHead = new ACSecHead();
            zSecHead.setResver((byte) 0x00);
            zSecHead.setSecType((byte) 0x00);

            // The request has no payload, so its length and CRC fields are both 0.
            ACMessageHead zMessageHead = new ACMessageHead((short) 0x0000,
                    (short) 0x0000, (short) 0x0001, (short) 0x0000, 0, 0);

            ACMessage zMessage = new ACMessage(zSecHead, zMessageHead, null,
                    null);

            // The same 600-byte array holds the outgoing request and every reply. Replies longer
            // than 600 bytes are truncated by the datagram socket.
            byte[] buf = new byte[600];

            byte[] bytes = zMessage.getTCPBytes();

            System.arraycopy(bytes, 0, buf, 0, bytes.length);

            InetAddress serverAddr = InetAddress.getByName(SERVERIP);
            DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, SERVERPORT);

            // Only the encoded request bytes are sent, not the whole 600-byte buffer.
            packet.setLength(bytes.length);

            datagramSocket.send(packet);
            LogUtil.d(TAG, "C: Send...");
            while (true) {

                // The capacity is restored before each receive because the previous receive shrank
                // the length to that datagram's size.
                packet.setLength(600);
                LogUtil.d(TAG, "C: Receiving...");
                datagramSocket.receive(packet);

                // The whole 600-byte buffer is parsed, not just packet.getLength() bytes.
                ACMessage rMessage = zMessage.getTCPZMessage(buf);
                if (rMessage == null) {
                    continue;
                } else {
                    ACMessageHead zRMessageHead = rMessage.getMessageHead();
                    LogUtil.d(TAG, "C: Received:\n" + zRMessageHead.toString());

                    if (zRMessageHead.getPayloadLen() < 1
                            || zRMessageHead.getMsgCode() != 1) {
                        continue;
                    }

                    int num = 0;
                    int ss_len = 0;
                    String ssid = "";
                    int power = 0;

                    // payload: count, then per entry ssid length, power and ssid bytes
                    ByteBuffer buffer = ByteBuffer.wrap(rMessage
                            .getMsgPayload());
                    // get() returns a signed byte, so a count of 128 or more reads as negative.
                    // The loop then runs zero times and an empty list is posted.
                    num = buffer.get();

                    List<ACWifiInfo> ssid_list = new ArrayList<ACWifiInfo>();

                    // Example payload bytes: 2, then 3, 0xC4, 'a','b','c', then 1, 0xB0, 'z'. This
                    // gives two entries, ("abc", -60) and ("z", -80). An entry that runs past the
                    // payload end throws BufferUnderflowException, which is posted as
                    // INTERNAL_ERROR.
                    for (int i = 0; i < num; i++) {
                        // A length byte of 0x80 or above is negative, so the array allocation
                        // throws and the error is posted as INTERNAL_ERROR.
                        ss_len = buffer.get();
                        power = buffer.get();
                        byte[] b_ssid = new byte[ss_len];
                        buffer.get(b_ssid);
                        // Decoded with the default charset. trim() strips leading and trailing
                        // characters at or below a space, which includes zero padding.
                        ssid = new String(b_ssid).trim();
                        ssid_list.add(new ACWifiInfo(ssid, power));
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = ssid_list;
                    handler.sendMessage(msg);
                    break;
                }
            }
        } catch (SocketTimeoutException e) {
            LogUtil.d(TAG, "C: Timeout");
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new ACException(ACException.TIMEOUT, "time out");
            handler.sendMessage(msg);
        } catch (Exception e) {
            LogUtil.d(TAG, "C: Error:" + e.toString());
            if (!isClose) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = new ACException(ACException.INTERNAL_ERROR, e.toString());
                handler.sendMessage(msg);
            }
        }
    }

    public void closeSocket() {
        isClose = true;
        if (datagramSocket != null) {
            LogUtil.d(TAG, "C: Socket close.");
            datagramSocket.close();
        }
    }

}
