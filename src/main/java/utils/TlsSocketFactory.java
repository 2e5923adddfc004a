/*
 * Provides TLS sockets for Apache HttpClient from one lazily built SSLContext whose only trust
 * manager is ChainTrustManager. connectSocket takes a socket from the caller or from createSocket
 * and optionally binds it locally. It then connects using the timeout from HttpParams, sets the
 * read timeout and checks the host name against the server certificate. The layered createSocket
 * wraps an existing connected socket in TLS.
 */
package utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory,
		SocketFactory {

	private SSLContext sslContext = null;

	/**
	 * Any failure, from the provider or from ChainTrustManager's constructor, is rethrown as an
	 * IOException that carries only the original message.
	 */
	private static SSLContext createSslContext() throws IOException {

		try {
			SSLContext context = SSLContext.getInstance("TLS");

			context.init(
					null,
					new TrustManager[] { new ChainTrustManager() },
					null);

			return context;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * The context is built on first use and reused for every later socket from this instance.
	 */
	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createSslContext();
		}

		return sslContext;
	}

	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {

		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket supplied by the caller must already be an SSLSocket, or the cast throws
		// ClassCastException.
		SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket
				: createSocket());

		// A local bind happens only when a local address or a positive port is given. A null
		// address binds the wildcard address, and a negative port becomes 0, meaning any free
		// port.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				localPort = 0; // indicates "any"
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslSocket.bind(isa);
		}
		// A connection timeout of 0 waits without limit.
		sslSocket.connect(remoteAddress, connTimeout);
		sslSocket.setSoTimeout(soTimeout);
		try {
			// Browser-compatible rules accept a wildcard certificate name for a single subdomain
			// level. On a mismatch the socket is closed before the exception is rethrown.
			new BrowserCompatHostnameVerifier().verify(host, sslSocket);
		} catch (IOException e) {
			try {
				sslSocket.close();
			} catch (Exception ignored) {
			}
			throw e;
		}
		return sslSocket;
	}

	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		return getSslContext().getSocketFactory().createSocket(
				socket, host, port, autoClose);
	}

	/**
	 * All TlsSocketFactory instances are equal to one another, and instances of subclasses are not
	 * equal to them.
	 */
	public boolean equals(Object object) {
		return ((object != null) && object.getClass().equals(
				TlsSocketFactory.class));
	}

	/**
	 * Every instance returns the same hash, which matches equals.
	 */
	public int hashCode() {
		return TlsSocketFactory.class.hashCode();
	}

	/**
	 * Every socket passed in is reported as secure, whatever its type.
	 */
	public boolean isSecure(Socket socket) {
		return true;
	}

}
