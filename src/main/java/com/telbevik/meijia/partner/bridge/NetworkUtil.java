package com.telbevik.meijia.partner.bridge;

import android.content.Context;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The device's address, and whether the app's HTTP clients go through the system proxy.
 */
public class NetworkUtil {
    /**
     * Captured at class load, before any setProxyEnabled, so enabling restores the original
     * selector.
     */
    private static final ProxySelector SYSTEM_PROXY = ProxySelector.getDefault();
    private static final ProxySelector NO_PROXY = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            // Every URI connects directly.
            return Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    };

    /** The first IPv4 address that is not loopback, or "" when there is none. */
    public static String getIp(Context context) {
        try {
            // The first match wins, in the order the platform lists interfaces. A null list throws
            // here and ends as "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * OkHttp takes the default ProxySelector when a client is built, so this turns the system proxy
     * on or off for every client built after it; the app builds one per request.
     */
    public static void setProxyEnabled(boolean enabled) {
        ProxySelector.setDefault(enabled ? SYSTEM_PROXY : NO_PROXY);
    }
}
