package com.bradalin.common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature: lower-case hex of HMAC-SHA1, keyed with the user's access token, over the
 * decimal timeout, then the decimal timestamp, then the nonce (e.g. "3600" + "1700000000" +
 * "ab12..."). With no token the signature is "", which the cloud refuses.
 */
public class ACSignature {
    private final long timestamp;
    private final long timeout;
    private final String nonce;
    private final String signature;

    /**
     * @param timestamp seconds since 1970
     * @param timeout   seconds the signature stays valid after timestamp
     */
    public ACSignature(String token, long timestamp, long timeout, String nonce) {
        this.timestamp = timestamp;
        this.timeout = timeout;
        this.nonce = nonce;
        // No separators, and the order is fixed: timeout, then timestamp, then nonce. Changing the
        // order changes every signature.
        this.signature = sign(token, String.valueOf(timeout) + timestamp + nonce);
    }

    private static String sign(String token, String data) {
        // A null or empty token returns "" before SecretKeySpec is reached, since SecretKeySpec
        // refuses an empty key.
        if (token == null || token.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the UTF-8 bytes of the token.
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte as unsigned, e.g. -1 gives "ff"; the 20 bytes of SHA-1 give
                // 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // HmacSHA1 is always present on Android and the JDK
            throw new IllegalStateException(e);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSignature() {
        return signature;
    }
}
