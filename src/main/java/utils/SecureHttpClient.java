/*
 * An Apache DefaultHttpClient whose connection manager sends http over plain sockets on port 80
 * and https through TlsSocketFactory on port 443.
 */
package utils;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * HTTP client whose https connections go through TlsSocketFactory (and so ChainTrustManager).
 */
public class SecureHttpClient extends DefaultHttpClient {

	public SecureHttpClient(HttpParams params, Context context) {
		super(params);
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new TlsSocketFactory(), 443));
		// DefaultHttpClient asks for this manager when first needed; SingleClientConnManager keeps
		// one connection at a time.
		return new SingleClientConnManager(getParams(), registry);
	}
}
