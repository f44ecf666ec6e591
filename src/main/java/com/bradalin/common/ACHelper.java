package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

import java.security.SecureRandom;

/**
 * Signs requests with the access token stored at login (preference "ac_private_token").
 */
public class ACHelper {
    /**
     * Seconds a signature stays valid; every signed request carries it as its timeout.
     */
    private static final long TIMEOUT = 3600;
    /**
     * Nonces come from SecureRandom so they are hard to predict.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh signature: current time in seconds, TIMEOUT and a random 16-hex-digit nonce.
     */
    public ACSignature genSignature() {
        // With no stored token the default is "", which gives an empty signature.
        String token = PreferencesUtils.getString(AC.context, "ac_private_token", "");
        // %016x pads with zeros and prints negatives as unsigned hex, e.g. -1 gives
        // "ffffffffffffffff".
        String nonce = String.format("%016x", RANDOM.nextLong());
        return new ACSignature(token, System.currentTimeMillis() / 1000, TIMEOUT, nonce);
    }
}
