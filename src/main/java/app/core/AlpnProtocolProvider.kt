/*
 * Reads and writes the ALPN application protocol on a Bouncy Castle JSSE socket. It reports the
 * protocol negotiated on the socket, and it writes a list's protocol names into the socket
 * parameters only when isSupported allows it. Availability follows BouncyCastleSupport, and the
 * companion factory builds a new provider each time create is called.
 */
package app.core

import javax.net.ssl.SSLSocket
import org.bouncycastle.jsse.BCSSLSocket

class AlpnProtocolProvider : SocketAdapter {
    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return false
    }

    override fun isAvailable(): Boolean {
        return BouncyCastleSupport.isSupported()
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // The cast needs a BCSSLSocket, and any other SSLSocket throws ClassCastException here. An
        // empty protocol string is mapped to null, so callers get either null or a real name.
        val protocol = (sslSocket as BCSSLSocket).applicationProtocol
        return if (protocol == null || protocol == "") null else protocol
    }

    override fun configureProtocols(sslSocket: SSLSocket, str: String?, list: List<@JvmSuppressWildcards Protocol>) {
        if (isSupported(sslSocket)) {
            val bcSocket = sslSocket as BCSSLSocket
            // The names are written into the fetched parameters object, which is then set back on
            // the socket as a whole.
            val parameters = bcSocket.parameters

            parameters.setApplicationProtocols(
                ProtocolCodec.protocolNames(list)
                    .toTypedArray()
            )
            bcSocket.parameters = parameters
        }
    }

    companion object {
        val factory: SocketAdapters.SocketAdapterFactory =
            object : SocketAdapters.SocketAdapterFactory {
                override fun isSupported(sslSocket: SSLSocket): Boolean {
                    BouncyCastleSupport.isSupported()
                    return false
                }

                override fun create(sslSocket: SSLSocket): SocketAdapter {

                    return AlpnProtocolProvider()
                }
            }
    }
}
