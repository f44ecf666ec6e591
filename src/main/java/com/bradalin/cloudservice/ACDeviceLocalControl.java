/*
 * Sends one message to a device over TCP port 9689 and hands the single reply to an Android
 * Handler. run() optionally sets an AES key on the message, connects and writes the encoded bytes.
 * It then reads a 4-byte security head, reads the number of body bytes that head gives, and parses
 * the reply against the sent message. Success is posted as what 1 with the parsed ACMessage. Each
 * failure is posted as what 0 with an ACException whose code depends on the exception type. The
 * finally block closes the streams and socket on every path.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Message;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACSecHead;
import com.bradalin.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.crypto.IllegalBlockSizeException;

public class ACDeviceLocalControl implements Runnable {
    public final static String TAG = "ACDeviceLocalControl";

    Socket socket = null;
    OutputStream outputStream = null;
    InputStream inputStream = null;
    private Handler handler;
    private String aesKey;
    private String ip;
    private ACMessage zMessage;
    private int timeOut;

    public ACDeviceLocalControl(String aesKey, String ip, ACMessage message, int timeOut,
                                Handler handler) {
        this.aesKey = aesKey;
        this.ip = ip;
        this.zMessage = message;
        this.timeOut = timeOut;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // With a null key the message is sent as it stands. Otherwise the key bytes come from
            // the default charset.
            if (aesKey != null) {
                zMessage.setAesKey(aesKey.getBytes());
            }

            LogUtil.d(TAG, "connecting...");
            socket = new Socket();
            // timeOut limits both the connect and each later read. A connect that runs out of time
            // throws SocketTimeoutException, so it is reported as TIMEOUT, not offline.
            socket.connect(new InetSocketAddress(ip, 9689), timeOut);
            socket.setSoTimeout(timeOut);

            LogUtil.d(TAG, "sending with timeout[" + timeOut + "]... ");
            outputStream = socket.getOutputStream();
            outputStream.write(zMessage.getTCPBytes());
            outputStream.flush();

            LogUtil.d(TAG, "receiving...");
            inputStream = socket.getInputStream();
            final byte[] bSecHead = new byte[4];
            int readHeadLen = 0;
            // read() may return fewer bytes than asked, so it loops until 4 bytes arrive. If the
            // stream ends early, for example after 2 bytes, the loop breaks and the check below
            // rejects the head.
            for (int tmpLen; readHeadLen < 4; readHeadLen += tmpLen) {
                tmpLen = inputStream.read(bSecHead, readHeadLen, 4 - readHeadLen);
                if (tmpLen == -1) {
                    break;
                }
            }
            if (readHeadLen < 4) {
                LogUtil.d(TAG, "receive secret head length:" + readHeadLen);
                throw new Exception("invalid head length");
            }

            ACSecHead zSecHead = ACSecHead.getZSecHead(bSecHead);

            // The body length comes from the head. A length of 0 skips the read loop, and an empty
            // body is parsed.
            final int length = zSecHead.getTotalMsg();
            byte[] payload = new byte[length];
            for (int readLen = 0, tmpLen; readLen < length; readLen += tmpLen) {
                tmpLen = inputStream.read(payload, readLen, length - readLen);
                // If the stream ends before the stated length arrives, the reply is rejected
                // rather than parsed short.
                if (tmpLen == -1) {
                    throw  new Exception("invalid payload length");
                }
            }

            // Parsing uses the sent message, which holds any AES key set above. A null result
            // means the bytes did not form a valid reply.
            ACMessage zMsg = zMessage.getTCPZMessage(zSecHead, payload);
            if (zMsg == null) {
                throw new Exception("get invalid format");
            }

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = zMsg;
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            LogUtil.d(TAG, "timeout:" + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new ACException(ACException.TIMEOUT, "timeout");
            handler.sendMessage(msg);
        } catch (IllegalBlockSizeException e) {
            LogUtil.d(TAG, "error:" + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new ACException(ACException.INVALID_PAYLOAD, "decrypt exception");
            handler.sendMessage(msg);
        } catch (ConnectException e) {
            LogUtil.d(TAG, "error:" + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new ACException(ACException.LOCAL_DEVICE_OFFLINE, "local device offline");
            handler.sendMessage(msg);
        } catch (Exception e) {
            LogUtil.d(TAG, "error:" + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new ACException(ACException.INTERNAL_ERROR, e.toString());
            handler.sendMessage(msg);
        } finally {
            // close the socket
            try {
                // Runs after success and every failure, so the socket does not outlive run(). Each
                // stream is null if the failure happened before it was obtained.
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
