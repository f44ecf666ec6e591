package standin;

import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACSecHead;
import com.bradalin.utils.Crc16Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the plug's side on the local network, which can't be had here. On 127.0.0.1 only,
 * in the frames of ACMessage: LAN discovery and the link-status query (UDP 7689, see
 * ACDeviceLocalManager), local control (TCP 9689, see ACDeviceLocalControl: the command goes to the
 * wrapped StandInPlug, AES when aesKey is set), the AP-link frame and the Wi-Fi list (UDP 6689, see
 * ACDeviceApLink / ACDeviceApWifi); it sends the activation report to UDP 8689 on request. A plug
 * that is not online answers nothing.
 */
public class StandInPlugLan {
    private static final int FIND = 3, STATUS = 4, REPORT = 27, WIFI_LIST = 1, AP_LINK = 2;

    private interface Answer {
        byte[] answer(byte[] frame) throws Exception;
    }

    private final StandInPlug plug;
    private final long majorDomainId;
    /** The device key for local control; null for plain frames. */
    public volatile String aesKey;
    /** What the link-status query reports. */
    public volatile int linkStatus;
    public volatile int linkQuality;
    public volatile String wifiVersion = "";
    /** The Wi-Fi the last AP-link frame gave the plug. */
    public volatile String apSsid;
    public volatile String apPassword;
    /** The access points the plug sees: length, power and SSID of each. */
    private final ByteArrayOutputStream accessPoints = new ByteArrayOutputStream();
    private int accessPointCount;
    private DatagramSocket lan;
    private DatagramSocket ap;
    private ServerSocket control;
    /** Only accepts; each local-control connection has its own thread, so stop() never waits on one. */
    private Thread accepting;

    public StandInPlugLan(StandInPlug plug, long majorDomainId) {
        this.plug = plug;
        this.majorDomainId = majorDomainId;
    }

    public synchronized void addAccessPoint(String ssid, int power) {
        byte[] name = ssid.getBytes();
        accessPoints.write(name.length);
        accessPoints.write(power);
        accessPoints.write(name, 0, name.length);
        accessPointCount++;
    }

    public void start() throws IOException {
        lan = udp(7689, this::discovery);
        ap = udp(6689, this::apLink);
        control = new ServerSocket();
        control.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9689));
        accepting = thread(() -> {
            while (!control.isClosed()) {
                try {
                    Socket socket = control.accept();
                    thread(() -> {
                        try (socket) {
                            localControl(socket);
                        } catch (Exception e) {
                            // a frame the plug can't read: no answer
                        }
                    });
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    public void stop() {
        lan.close();
        ap.close();
        try {
            control.close();
            accepting.join(); // the port is free only once accept() has given up the socket
        } catch (IOException | InterruptedException e) {
            // already closed
        }
    }

    /** The report a plug sends when it has joined the Wi-Fi: its domain and id, to UDP 8689. */
    public void sendActivationReport() throws IOException {
        byte[] frame = frame(REPORT, domainAndId());
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), 8689));
        }
    }

    private byte[] discovery(byte[] frame) {
        ACMessage request = ACMessage.getUDPZMessage(frame);
        int code = request == null ? 0 : request.getMessageHead().getMsgCode();
        if (code == FIND) {
            return frame(FIND, domainAndId());
        } else if (code == STATUS) {
            byte[] version = wifiVersion.getBytes();
            return frame(STATUS, ByteBuffer.allocate(2 + version.length)
                    .put((byte) linkStatus).put((byte) linkQuality).put(version).array());
        }
        return null;
    }

    private byte[] apLink(byte[] frame) throws Exception {
        ACMessage request = new ACMessage(new ACSecHead(), null, null, null).getTCPZMessage(frame);
        int code = request == null ? 0 : request.getMessageHead().getMsgCode();
        if (code == AP_LINK) {
            byte[] payload = request.getMsgPayload();
            apSsid = new String(payload, 0, 32).trim();
            apPassword = new String(payload, 32, 32).trim();
            return tcpFrame(AP_LINK, new byte[4], null);
        } else if (code == WIFI_LIST) {
            synchronized (this) {
                byte[] list = accessPoints.toByteArray();
                return tcpFrame(WIFI_LIST, ByteBuffer.allocate(1 + list.length).put((byte) accessPointCount).put(list).array(), null);
            }
        }
        return null;
    }

    private void localControl(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] frame = new byte[4];
        in.readFully(frame);
        frame = Arrays.copyOf(frame, 4 + ACSecHead.getZSecHead(frame).getTotalMsg());
        in.readFully(frame, 4, frame.length - 4);
        if (!plug.online) {
            in.read(); // no answer: wait till the app gives up
            return;
        }
        ACMessage keyed = new ACMessage(new ACSecHead(), null, null, null);
        String key = aesKey;
        if (key != null) {
            keyed.setAesKey(key.getBytes());
        }
        ACMessage request = keyed.getTCPZMessage(frame);
        int code = request.getMessageHead().getMsgCode();
        byte[] answer = plug.handle(code, request.getMsgPayload());
        if (answer != null) {
            socket.getOutputStream().write(tcpFrame(code, answer, key));
        }
    }

    /** majorDomainId (6 bytes), subDomainId (2), physicalDeviceId. */
    private byte[] domainAndId() {
        byte[] id = plug.physicalDeviceId.getBytes();
        return ByteBuffer.allocate(8 + id.length).putShort((short) (majorDomainId >> 32)).putInt((int) majorDomainId)
                .putShort((short) plug.subDomainId).put(id).array();
    }

    private static ACMessageHead head(int code, byte[] payload) {
        return new ACMessageHead((short) 0, (short) 0, (short) code, (short) 0, payload.length,
                Crc16Util.GetCrc16(payload, payload.length));
    }

    private static byte[] frame(int code, byte[] payload) {
        return new ACMessage(null, head(code, payload), null, payload).getUDPBytes();
    }

    private static byte[] tcpFrame(int code, byte[] payload, String key) throws Exception {
        ACMessage message = new ACMessage(new ACSecHead(), head(code, payload), null, payload);
        if (key != null) {
            message.setAesKey(key.getBytes());
        }
        return message.getTCPBytes();
    }

    private DatagramSocket udp(int port, Answer answer) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true); // a socket just closed may hold the port a moment longer
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread(() -> {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    byte[] reply = plug.online ? answer.answer(Arrays.copyOf(buf, packet.getLength())) : null;
                    if (reply != null) {
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // closed, or a frame the plug can't read: no answer
                }
            }
        });
        return socket;
    }

    private static Thread thread(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
