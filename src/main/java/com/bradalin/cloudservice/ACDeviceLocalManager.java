/*
 * Finds devices on the local network and polls one device's link status over UDP, each job on its
 * own background thread that reports through a Handler. Both public methods rely on poll, which
 * resends one request frame at a fixed interval until a deadline and passes each reply with the
 * matching message code to a Reply that decodes the payload. Results build up in a list used only
 * by the worker thread and are posted in one final message. findDevice returns its socket so the
 * caller can stop early, and the worker closes it however the search ends.
 */
package com.bradalin.cloudservice;

import android.os.Handler;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceFindDetail;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 局域网设备发现, UDP 端口 7689, 帧为 {@link ACMessage} 的 UDP 帧。
 * <pre>
 * 查找: 向 ACConfiguration 的广播地址发 msgCode 3, 空载荷; 设备回 msgCode 3, 载荷为
 *       majorDomainId(6) subDomainId(2) physicalDeviceId(其余字节), 设备 ip 取回包来源。
 * 连接状态: 向设备 ip 发 msgCode 4, 空载荷; 设备回 msgCode 4, 载荷为
 *       linkStatus(1) linkQuality(1) wifiVersion(其余字节)。
 * Handler 消息: 3 出错(ACException), 4 发现新设备(ACDeviceFind), 5 查找结束(List&lt;ACDeviceFind&gt;),
 *       7 连接状态有变化(ACDeviceFindDetail), 8 状态查询结束(List&lt;ACDeviceFindDetail&gt;)。
 * </pre>
 */
public class ACDeviceLocalManager {
    private static final String TAG = "ACDeviceLocalManager";
    private static final int PORT = 7689;
    private static final short FIND_CODE = 3;
    private static final short STATUS_CODE = 4;
    private static final int STATUS_INTERVAL = 1000;

    /**
     * Runs on the worker thread for each reply whose code matches the request; from is the reply's
     * sender address.
     */
    private interface Reply {
        void onReply(InetAddress from, byte[] payload);
    }

    /**
     * 每 interval 毫秒广播一次查找, timeout 毫秒后以消息 5 结束; 关闭返回的 socket 可提前停止。
     */
    public static DatagramSocket findDevice(final int timeout, final int interval, final Handler handler) {
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        } catch (IOException e) {
            // No worker starts in this case, so callers must handle the null return.
            handler.obtainMessage(3, new ACException(ACException.INTERNAL_ERROR, e.toString())).sendToTarget();
            return null;
        }
        new Thread(() -> {
            final List<ACDeviceFind> deviceFinds = new ArrayList<>();
            try {
                // Resolving the address is inside the try, so a failure becomes message 3 and the
                // socket is still closed.
                InetAddress address = InetAddress.getByName(ACConfiguration.getBroadcastAddress());
                poll(socket, address, FIND_CODE, timeout, interval, (from, payload) -> {
                    // Eight bytes hold the two domain ids; an 8-byte reply gives an empty physical
                    // device id.
                    if (payload.length < 8) {
                        return;
                    }
                    long majorDomainId = 0;
                    for (int i = 0; i < 6; i++) {
                        // Big-endian: bytes 00 00 00 00 01 02 give 0x0102 = 258.
                        majorDomainId = (majorDomainId << 8) | (payload[i] & 0xFF);
                    }
                    // Both bytes are masked, so 0xFF 0xFF gives 65535 rather than a negative
                    // value.
                    long subDomainId = ((payload[6] & 0xFF) << 8) | (payload[7] & 0xFF);
                    // The physical id is decoded with the platform's default charset.
                    ACDeviceFind deviceFind = new ACDeviceFind(subDomainId, from.getHostAddress(),
                            new String(payload, 8, payload.length - 8));
                    // 只要本应用主域的设备, 重复的回包忽略
                    if (majorDomainId == AC.majorDomainId && !deviceFinds.contains(deviceFind)) {
                        deviceFinds.add(deviceFind);
                        handler.obtainMessage(4, deviceFind).sendToTarget();
                    }
                });
                // Sent only when poll reaches its deadline; closing the returned socket early
                // makes send or receive throw, so message 3 is posted instead.
                handler.obtainMessage(5, deviceFinds).sendToTarget();
            } catch (IOException e) {
                LogUtil.d(TAG, "findDevice:" + e.toString());
                handler.obtainMessage(3, new ACException(ACException.INTERNAL_ERROR, e.toString())).sendToTarget();
            } finally {
                socket.close();
            }
        }).start();
        // Returned at once while the worker runs concurrently.
        return socket;
    }

    /**
     * 每秒向设备查询一次连接状态直到 timeout; 状态变化时发消息 7, 结束时以消息 8 给出全部变化。
     */
    public static void findDeviceStatus(final ACDeviceFind deviceFind, final int timeout, final Handler handler) {
        new Thread(() -> {
            final List<ACDeviceFindDetail> details = new ArrayList<>();
            // The socket is closed however the loop ends and is never exposed, so the query runs
            // until timeout unless an error occurs.
            try (DatagramSocket socket = new DatagramSocket()) {
                InetAddress address = InetAddress.getByName(deviceFind.getIp());
                poll(socket, address, STATUS_CODE, timeout, STATUS_INTERVAL, (from, payload) -> {
                    // Status and quality take two bytes; a 2-byte reply gives an empty
                    // wifiVersion.
                    if (payload.length < 2) {
                        return;
                    }
                    int status = payload[0] & 0xFF;
                    // Only linkStatus counts as a change: replies with status 1, 1, 0, 1 record
                    // three entries, and a quality change alone is ignored.
                    if (details.isEmpty() || details.get(details.size() - 1).getLinkStatus() != status) {
                        ACDeviceFindDetail detail = new ACDeviceFindDetail(deviceFind);
                        detail.setLinkStatus(status);
                        detail.setLinkQuality(payload[1] & 0xFF);
                        detail.setWifiVersion(new String(payload, 2, payload.length - 2));
                        details.add(detail);
                        handler.obtainMessage(7, detail).sendToTarget();
                    }
                });
            } catch (IOException e) {
                // Errors are only logged; no message 3 is sent.
                LogUtil.d(TAG, "findDeviceStatus:" + e.toString());
            }
            // Outside the try, so message 8 is posted even after an error, carrying the changes
            // seen so far.
            handler.obtainMessage(8, details).sendToTarget();
        }).start();
    }

    /** 每 interval 毫秒向 address 发一次 code 请求, 直到 timeout 毫秒; 同 code 的回包交给 reply */
    private static void poll(DatagramSocket socket, InetAddress address, short code, int timeout, int interval,
                             Reply reply) throws IOException {
        // Built once and resent unchanged on every interval.
        byte[] request = new ACMessage(null, new ACMessageHead((short) 0, (short) 0, code, (short) 0, 0, 0),
                null, null).getUDPBytes();
        // Datagrams longer than 256 bytes are cut to 256 before parsing.
        byte[] buf = new byte[256];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        long end = System.currentTimeMillis() + timeout;
        // Zero makes the first pass send immediately.
        long nextSend = 0;
        for (long now; (now = System.currentTimeMillis()) < end; ) {
            if (now >= nextSend) {
                socket.send(new DatagramPacket(request, request.length, address, PORT));
                nextSend = now + interval;
            }
            // Waits until the next send or the deadline, whichever comes first, with a minimum of
            // 1 ms because a timeout of 0 would block forever. With interval 1000 and timeout
            // 3500, sends happen at 0, 1000, 2000 and 3000, and the last wait is 500.
            socket.setSoTimeout((int) Math.max(1, Math.min(nextSend, end) - now));
            // Restores full capacity, since receive shrinks the length to the previous datagram's
            // size.
            packet.setLength(buf.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                // Loops back to check the deadline and whether a resend is due.
                continue;
            }
            // Parses only the bytes received; frames for which it returns null are skipped.
            ACMessage message = ACMessage.getUDPZMessage(Arrays.copyOf(buf, packet.getLength()));
            if (message != null && message.getMessageHead().getMsgCode() == code) {
                reply.onReply(packet.getAddress(), message.getMsgPayload());
            }
        }
    }
}
