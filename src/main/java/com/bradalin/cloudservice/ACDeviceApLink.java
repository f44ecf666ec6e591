/*
 * Sends Wi-Fi credentials to devices over UDP broadcast and hands the first accepted reply to an
 * Android Handler. run() packs the SSID and password into a fixed 64-byte payload and sends one
 * message to the broadcast address on port 6689. It then keeps receiving until a reply parses, has
 * message code 2 and carries at least 4 payload bytes, and posts that reply's first payload byte
 * as what 3. A timeout or any other error is posted as what 2 with an ACException. closeSocket()
 * may be called while run() is blocked in receive; it sets isClose first, so the error caused by
 * closing is not posted.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACSecHead;
import com.bradalin.utils.Crc16Util;
import com.bradalin.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class ACDeviceApLink implements Runnable {
    private static final String TAG = ACDeviceApLink.class.getSimpleName();

    /**
     * Read from ACConfiguration once per instance, when the object is constructed.
     */
    public final String SERVERIP = ACConfiguration.getBroadcastAddress();
    public final int SERVERPORT = 6689;
    DatagramSocket datagramSocket = null;

    private int timeOut = 0;
    private String ssid = "";
    private String password = "";
    private Handler handler = null;
    private boolean isClose = false;

    public ACDeviceApLink(int time_out, String ssid, String password,
                          Handler handler) {
        this.timeOut = time_out;
        this.ssid = ssid;
        this.password = password;
        this.handler = handler;
    }

    public void run() {
        try {
            LogUtil.d(TAG, "C: Connecting...");
            if (datagramSocket == null) {
                datagramSocket = new DatagramSocket();
            }
            // The timeout applies to each receive call separately, and 0 means wait without limit.
            // Replies that are rejected start a new full wait.
            datagramSocket.setSoTimeout(timeOut);

            ACSecHead zSecHead = new ACSecHead();
            zSecHead.setResver((byte) 0x00);
            zSecHead.setSecType((byte) 0x00);

            // SSID in the first 32 bytes, password in the last 32 bytes
            byte[] payload = new byte[64];

            // getBytes() uses the platform default charset, so the byte counts depend on the
            // encoding. For example, a 10-character SSID with non-ASCII letters can take more than
            // 10 bytes.
            byte[] bSSID = ssid.getBytes();
            byte[] bPwd = password.getBytes();

            // An SSID longer than 32 bytes runs into the password half, and the next copy
            // overwrites that part. A password longer than 32 bytes makes arraycopy throw, which
            // is posted as INTERNAL_ERROR.
            System.arraycopy(bSSID, 0, payload, 0, bSSID.length);
            System.arraycopy(bPwd, 0, payload, 32, bPwd.length);

            ACMessageHead zMessageHead = new ACMessageHead((short) 0x0000,
                    (short) 0x0000, (short) 0x0002, (short) 0x0000,
                    payload.length, Crc16Util.GetCrc16(payload, payload.length));

            ACMessage zMessage = new ACMessage(zSecHead, zMessageHead, null,
                    payload);

            // The encoded request buffer is reused for receiving. A datagram longer than the
            // request is cut off at buf.length.
            byte[] buf = zMessage.getTCPBytes();

            InetAddress serverAddr = InetAddress.getByName(SERVERIP);
            DatagramPacket packet = new DatagramPacket(buf, buf.length,
                    serverAddr, SERVERPORT);

            datagramSocket.send(packet);

            while (true) {
                LogUtil.d(TAG, "C: Receiving...");
                // receive() shrinks the packet length to the last datagram's size, so it is reset
                // here. Without this, a short reply would cap every later receive.
                packet.setLength(buf.length);
                datagramSocket.receive(packet);

                // A null result means the bytes did not parse, and the loop waits for the next
                // datagram.
                ACMessage rMessage = zMessage.getTCPZMessage(buf);
                if (rMessage == null) {
                    continue;
                } else {
                    ACMessageHead zRMessageHead = rMessage.getMessageHead();
                    LogUtil.d(TAG, "C: Received:\n" + zRMessageHead.toString());

                    if (zRMessageHead.getPayloadLen() < 4
                            || zRMessageHead.getMsgCode() != 2) {
                        continue;
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    // Only the first payload byte is delivered, boxed as a Byte, even though at
                    // least 4 bytes are required.
                    msg.obj = rMessage.getMsgPayload()[0];
                    handler.sendMessage(msg);
                    break;
                }
            }
        } catch (SocketTimeoutException e) {
            LogUtil.d(TAG, "C: Timeout");
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = new ACException(ACException.TIMEOUT, "time out");
            handler.sendMessage(msg);
        } catch (Exception e) {
            LogUtil.d(TAG, "C: Error:" + e.toString());
            // isClose is true only after closeSocket(), so errors raised by closing the socket are
            // dropped silently.
            if (!isClose) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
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
