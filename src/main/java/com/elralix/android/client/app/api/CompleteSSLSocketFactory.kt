/*
 * Wraps another SSLSocketFactory so that each socket it creates has every TLS protocol version the
 * socket supports enabled. Each createSocket overload delegates to innerFactory and passes the
 * result through makeSocketSafe. Cipher suite queries go straight to the inner factory.
 */
package com.elralix.android.client.app.api

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class CompleteSSLSocketFactory(private val innerFactory: javax.net.ssl.SSLSocketFactory) : javax.net.ssl.SSLSocketFactory() {

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket = makeSocketSafe(innerFactory.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = makeSocketSafe(innerFactory.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        makeSocketSafe(innerFactory.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = makeSocketSafe(innerFactory.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        makeSocketSafe((innerFactory.createSocket(address, port, localAddress, localPort)))

    override fun getDefaultCipherSuites(): Array<String> = innerFactory.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = innerFactory.supportedCipherSuites

    // Enables every TLS protocol version the socket supports; cipher suites stay at the platform defaults.
    private fun makeSocketSafe(socket: Socket): Socket {
        // This cast requires innerFactory to return SSLSocket instances; any other socket throws
        // ClassCastException.
        val sslSocket = socket as SSLSocket
        // Supported ["SSLv3","TLSv1","TLSv1.2"] gives enabled ["TLSv1","TLSv1.2"], so SSLv3 is
        // dropped.
        val tlsProtocols = sslSocket.supportedProtocols.filter { it.startsWith("TLS") }
        // If the socket supports no TLS names, its enabled protocols stay as they were.
        if (tlsProtocols.isNotEmpty()) {
            sslSocket.enabledProtocols = tlsProtocols.toTypedArray()
        }
        return socket
    }
}
