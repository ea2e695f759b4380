package com.ObreVex.Pixels;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the socket factory that HTTPS requests to the gallery API use. Server certificates are
 * checked against the platform's trusted certificates, so an untrusted server fails the handshake.
 */
public class SSLTrustManager {

	public SSLTrustManager()
	{
	}

	/**
	 * Returns a TLS socket factory over the default trust store, or the platform's default factory
	 * if that one can't be built.
	 */
	public SSLSocketFactory GetSocketFactory()
	{
		try {
			// A null key store makes the factory load the platform's trusted certificates.
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
			return sslContext.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}
}
