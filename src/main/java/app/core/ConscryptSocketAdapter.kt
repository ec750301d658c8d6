/*
 * Adapts Conscrypt-backed SSL sockets. The factory recognises a socket only when the Conscrypt
 * platform is available and the socket belongs to Conscrypt. The adapter then turns on session
 * tickets and sets the application protocol list before the handshake, and afterwards reads back
 * the negotiated protocol.
 */
package app.core

import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt

class ConscryptSocketAdapter : SocketAdapter {
    override fun isSupported(sslSocket: SSLSocket): Boolean = Conscrypt.isConscrypt(sslSocket)

    override fun isSupportedByPlatform(): Boolean = ConscryptPlatform.isAvailable()

    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        // Sockets from another provider are left untouched.
        if (!isSupported(sslSocket)) return
        Conscrypt.setUseSessionTickets(sslSocket, true)
        // The application protocol strings come from ProtocolCodec.encode and are converted to the
        // array form the Conscrypt call takes.
        val params = ProtocolCodec.encode(protocols).toTypedArray()
        Conscrypt.setApplicationProtocols(sslSocket, params)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? = if (isSupported(sslSocket)) {
        Conscrypt.getApplicationProtocol(sslSocket)
    } else {
        null
    }

    companion object {
        val factory: SocketAdapterFactory = object : SocketAdapterFactory {
            override fun isSupported(sslSocket: SSLSocket): Boolean {
                return ConscryptPlatform.isAvailable() && Conscrypt.isConscrypt(sslSocket)
            }

            // create does not check the socket itself; isSupported is the test for that.
            override fun create(sslSocket: SSLSocket): SocketAdapter {
                return ConscryptSocketAdapter()
            }
        }
    }
}
