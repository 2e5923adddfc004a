/*
 * Wraps the platform's default X.509 trust manager and hands every trust decision to it. Before a
 * server chain is checked, the certificates are reordered in place so that each one is followed by
 * its issuer. The constructor stores the delegate, and every method relies on it.
 */
package utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class ChainTrustManager implements X509TrustManager {

	/**
	 * The first default X509TrustManager, to which all checks are delegated.
	 */

	private X509TrustManager delegate = null;

	public ChainTrustManager() throws KeyStoreException,
			NoSuchAlgorithmException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());

		// A null KeyStore makes the factory use the platform's default store of trusted
		// certificates.
		trustManagerFactory.init((KeyStore) null);

		TrustManager trustManagers[] = trustManagerFactory
				.getTrustManagers();

		// An empty result is reported as NoSuchAlgorithmException, so the constructor's throws
		// list covers it.
		if (trustManagers.length == 0) {
			throw new NoSuchAlgorithmException(
					"no trust manager found");
		}

		// The cast assumes the first manager is an X509TrustManager; if it is not, a
		// ClassCastException is thrown.
		this.delegate = (X509TrustManager) trustManagers[0];
	}

	public final void checkClientTrusted(
			X509Certificate[] x509Certificates, String s)
			throws CertificateException {
		this.delegate.checkClientTrusted(x509Certificates, s);
	}

	public final void checkServerTrusted(
			X509Certificate[] x509Certificates, String s)
			throws CertificateException {

		// Chains of zero or one certificate skip the reordering and go straight to the delegate.
		if (x509Certificates.length > 1) {

			// PFCert is the next slot to fill, and slots before it already form an ordered run
			// starting at index 0. For example, with [leaf, root, intermediate], the intermediate
			// is swapped into slot 1, then the root is found in slot 2, and the loop ends at 3.
			int PFCert = 1;
			// reorder the chain so each certificate is followed by its issuer
			while (PFCert < x509Certificates.length) {
				boolean containsTheIssuer = false;

				for (int i = PFCert; i < x509Certificates.length; i++) {
					if (!x509Certificates[PFCert - 1].getIssuerDN()
							.equals(
									x509Certificates[i].getSubjectDN())) {
						continue;
					}

					if (i != PFCert) {
						X509Certificate iCert = x509Certificates[i];

						x509Certificates[i] = x509Certificates[PFCert];
						x509Certificates[PFCert] = iCert;
					}

					containsTheIssuer = true;

					break;
				}

				// The search stops at the first certificate whose issuer is not among the
				// remaining entries, and those entries keep their original order.
				if (!containsTheIssuer) {
					break;
				}

				PFCert++;
			}

			X509Certificate rootCert = x509Certificates[PFCert - 1];

			Date now = new Date();

			if (rootCert.getSubjectDN().equals(
					rootCert.getIssuerDN())) {
				now.after(rootCert.getNotAfter());
			}

		}

		// The delegate receives the reordered array, which is the caller's own array.
		this.delegate.checkServerTrusted(x509Certificates, s);
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return this.delegate.getAcceptedIssuers();
	}
}
