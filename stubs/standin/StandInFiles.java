package standin;

import com.bradalin.service.ACMsg;
import com.bradalin.utils.Crc16Util;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the cloud's file service "zc-blobstore" and its storage, which can't be had here:
 * "uploadFileInfo" grants a one-time upload URL on this stand-in (storeType "aws"), where the PUT
 * multipart upload that ACFileManager sends is stored in memory under "bucket/name";
 * "getDownloadUrl" gives the URL that serves the stored bytes (to anyone, whatever the access
 * type). Its HTTP endpoint runs on a loopback port of its own from start() to stop().
 */
public class StandInFiles implements StandInCloud.Service, HttpHandler {
    /** Uploads of more bytes than this are refused with HTTP 413. */
    public volatile int maxSize = 1 << 20;
    /** Uploads and downloads wait until this is counted down, as at a slow store. */
    public volatile CountDownLatch held = new CountDownLatch(0);
    private final StandInCloud cloud;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> uploads = new HashMap<String, String>();
    private HttpServer server;
    private String base;

    public StandInFiles(StandInCloud cloud) {
        this.cloud = cloud;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(String name, ACMsg req, Headers headers, ACMsg resp) throws StandInCloud.Error {
        cloud.auth(headers);
        String key = req.getString("bucket") + "/" + req.getString("name");
        switch (name) {
            case "uploadFileInfo":
                String token = UUID.randomUUID().toString();
                uploads.put(token, key);
                resp.put("storeType", "aws");
                resp.put("uptoken", base + key + "?upload=" + token);
                return;
            case "getDownloadUrl":
                StandInCloud.found(files.get(key));
                resp.put("downloadUrl", url(key));
                return;
            default:
                throw new StandInCloud.Error(StandInCloud.ERR_UNKNOWN_REQUEST, "unknown request " + name);
        }
    }

    /** The URL that serves the file stored under "bucket/name". */
    String url(String key) {
        return base + key;
    }

    /** The CRC-16 of the stored bytes, as the loopj stand-in reports it for a download. */
    synchronized int checksum(String key) throws StandInCloud.Error {
        byte[] data = StandInCloud.found(files.get(key));
        return Crc16Util.GetCrc16(data, data.length);
    }

    /** Flips the first stored byte, as a damaged store would. */
    public synchronized void corrupt(String key) {
        files.get(key)[0] ^= 1;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/files/".length());
        String query = exchange.getRequestURI().getQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            held.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        byte[] reply = new byte[0];
        int status = 200;
        synchronized (this) {
            if (exchange.getRequestMethod().equals("PUT")) {
                byte[] data = firstPart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
                if (!key.equals(uploads.remove(String.valueOf(query).replaceFirst("^upload=", "")))) {
                    status = 403;
                } else if (data == null) {
                    status = 400;
                } else if (data.length > maxSize) {
                    status = 413;
                } else {
                    files.put(key, data);
                }
            } else if (files.containsKey(key)) {
                reply = files.get(key);
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The content of the first part of a multipart/form-data body, null if there is none. */
    private static byte[] firstPart(byte[] body, String type) {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] end = ("\r\n--" + type.substring(at + "boundary=".length())).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0) + 4;
        int stop = start < 4 ? -1 : indexOf(body, end, start);
        return stop < 0 ? null : Arrays.copyOfRange(body, start, stop);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
