/*
 * Static helpers that read an InputStream fully into a byte array and check the active network
 * through ConnectivityManager, using the context held in AC.context.
 */
package com.bradalin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradalin.cloudservice.AC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ACUtils {

    /**
     * Reads the stream to its end; the stream is left open.
     */
    public static byte[] inToBytes(InputStream in) throws IOException {
        // Reads in 4096-byte chunks; read returns -1 only at end of stream, so a short read just
        // loops again.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * False when there is no active network or it is not connected.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // Also false on mobile data or on any network type other than TYPE_WIFI.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        // AC.context must be set before either network check, since getSystemService is called on
        // it.
        ConnectivityManager cm = (ConnectivityManager) AC.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager becomes a null NetworkInfo, which both checks treat as disconnected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
