/*
 * Wraps another SSLSocketFactory so that every socket it creates comes from the delegate and then,
 * if it is an SSLSocket, has TLSv1.2 as its only enabled protocol. Cipher-suite queries pass
 * straight through to the delegate. Each of the five createSocket overloads follows the same
 * create-then-restrict order.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSLSocketFactory and enables only TLSv1.2 on the sockets it creates.
 */
public final class Tls12SocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    /**
     * One shared array is handed to setEnabledProtocols for each socket, so changing its contents
     * changes every later socket.
     */
    public static final String[] TLS_PROTOCOLS = new String[]{"TLSv1.2"};

    public Tls12SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Sockets that are not SSLSocket instances are returned unchanged, since only SSLSocket
     * exposes enabled protocols.
     */
    public static void enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
    }

    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the result
     * also closes that underlying socket.
     */
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket created = this.delegate.createSocket(socket, host, port, autoClose);
        enableTls12(created);
        return created;
    }

    public final Socket createSocket(String host, int port) throws IOException {
        Socket created = this.delegate.createSocket(host, port);
        enableTls12(created);
        return created;
    }

    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket created = this.delegate.createSocket(host, port, localHost, localPort);
        enableTls12(created);
        return created;
    }

    public final Socket createSocket(InetAddress host, int port) throws IOException {
        Socket created = this.delegate.createSocket(host, port);
        enableTls12(created);
        return created;
    }

    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket created = this.delegate.createSocket(address, port, localAddress, localPort);
        enableTls12(created);
        return created;
    }
}
