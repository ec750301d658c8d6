/*
 * Keeps the API base URL in a field and sets it on every ApiRequest before passing the request on
 * to the superclass's a. onCreate reads the URL from ApiUrlStore and registers for preference
 * changes; onSharedPreferenceChanged rereads it when the "api_url" key changes; onDestroy
 * unregisters. The apiUrl field is therefore shared by the listener and the request path. Below
 * API level 21, onCreate also passes o().a a factory that wraps the default HTTPS socket factory
 * and filters protocols and cipher suites by name on each socket it makes.
 */
package com.elralix.android.client.app.api;

import a.te;
import a.tf;
import a.tv;
import a.uc;
import a.vk;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.octo.android.robospice.request.CachedSpiceRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import util.ApiUrlStore;

public class ApiSpiceService extends te implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ApiUrlStore apiUrlStore;
    /**
     * Set in onCreate and replaced only on an "api_url" preference change; each request gets the
     * value held at the moment it arrives.
     */
    private String apiUrl;

    @Override
    public int b() {
        return 7;
    }

    @Override protected uc c() {
        return new ApiSpiceStrategy();
    }

    @Override
    public tf a(Application application) {
        return new ApiSpiceHandler(this);
    }

    @Override
    protected vk a() {
        vk result = super.a();
        result.b(9, TimeUnit.SECONDS);
        result.a(9, TimeUnit.SECONDS);
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the URL is first read, so no later change is missed; onDestroy removes
        // the registration.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        apiUrlStore = new ApiUrlStore(this);
        apiUrl = apiUrlStore.getApiUrl();

        // Before API 21, enable all supported TLS protocols and strong cipher suites on HTTPS sockets
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            o().a(new EnabledProtocolsSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void a(CachedSpiceRequest<?> request, Set<tv<?>> listRequestListeners) {
        // Only ApiRequest instances get the URL, and other requests pass through untouched. A
        // request keeps the URL it was given here even if the preference changes later.
        if (request.getSpiceRequest() instanceof ApiRequest) {
            ((ApiRequest) request.getSpiceRequest()).setApiUrl(apiUrl);
        }
        super.a(request, listRequestListeners);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored, and the new URL comes from the store rather than from the
        // changed preferences object.
        if("api_url".equals(key)) {
            apiUrl = apiUrlStore.getApiUrl();
        }
    }

    /* Wraps a socket factory and enables all supported TLS protocols and strong cipher suites on every created socket. */
    private static class EnabledProtocolsSocketFactory extends SSLSocketFactory {

        /**
         * Every socket comes from this factory and is then adjusted; the cipher-suite lists it
         * reports are the delegate's, unchanged.
         */
        private final SSLSocketFactory delegate;

        private EnabledProtocolsSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        private Socket enableAllProtocols(Socket socket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            if (sslSocket != null) {
                String[] protocols = tlsProtocols(sslSocket.getSupportedProtocols());
                // For protocols and cipher suites alike, an empty filtered list leaves the
                // socket's own defaults in place instead of enabling nothing.
                if (protocols.length > 0) {
                    sslSocket.setEnabledProtocols(protocols);
                }
                String[] cipherSuites = strongCipherSuites(sslSocket.getSupportedCipherSuites());
                if (cipherSuites.length > 0) {
                    sslSocket.setEnabledCipherSuites(cipherSuites);
                }
            }
            return socket;
        }

        private static String[] tlsProtocols(String[] supported) {
            List<String> result = new ArrayList<String>();
            for (String protocol : supported) {
                // Keeps each name not starting with "SSL": from SSLv3, TLSv1 and TLSv1.2 this
                // keeps TLSv1 and TLSv1.2.
                if (!protocol.startsWith("SSL")) {
                    result.add(protocol);
                }
            }
            return result.toArray(new String[result.size()]);
        }

        private static String[] strongCipherSuites(String[] supported) {
            List<String> result = new ArrayList<String>();
            for (String suite : supported) {
                // TLS_RSA_WITH_RC4_128_SHA is dropped and TLS_RSA_WITH_AES_128_CBC_SHA is kept.
                // The DES test needs an underscore just before DES, so a name containing _3DES_ is
                // not dropped by it.
                if (!suite.contains("_NULL_") && !suite.contains("_anon_") && !suite.contains("_EXPORT")
                        && !suite.contains("_DES_") && !suite.contains("_RC4_") && !suite.endsWith("_MD5")) {
                    result.add(suite);
                }
            }
            return result.toArray(new String[result.size()]);
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Every overload creates the socket through the delegate and then adjusts it, so the
            // filtering holds whichever overload a caller uses.
            return enableAllProtocols(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableAllProtocols(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableAllProtocols(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableAllProtocols(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableAllProtocols(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
