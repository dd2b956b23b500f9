/*
 * Sets up TLS for a URLConnection from configuration keys. checkSuppress installs a trust manager
 * and host name verifier that accept anything when its key reads "false", and checkCertificate
 * trusts a key store file that the configuration names. Both skip non-HTTPS connections and get
 * their socket factory from context, so a later call replaces the factory set by an earlier one.
 */
package com.dalvelia.data.util;

import com.dalvelia.config.ConfigAccess;
import com.dalvelia.config.IConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Certificate handling of HTTPS connections, as the configuration says.
 */
public class HttpsLoadingUtils {

	/** Turns certificate and host name checks off for an HTTPS connection. */
	public static void doSuppress(URLConnection conn) {
		if (!(conn instanceof HttpsURLConnection)) return;
		// Neither check method throws, so every certificate chain passes.
		TrustManager all = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		((HttpsURLConnection) conn).setSSLSocketFactory(context(new TrustManager[] { all }).getSocketFactory());
		((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String host, SSLSession session) {
				// Every host name is accepted, whatever the certificate names.
				return true;
			}
		});
	}

	/** Suppresses the checks when the configuration key says "false". */
	public static void checkSuppress(URLConnection conn, String validationKey) {
		// Only the exact string "false" suppresses the checks; a null or any other value keeps
		// them.
		if ("false".equals(ConfigAccess.getConfig().getString(validationKey))) doSuppress(conn);
	}

	/** Trusts the certificates of the key store the configuration names, when it names one. */
	public static void checkCertificate(URLConnection conn, String locationKey, String passwordKey) throws IOException {
		IConfig cfg = ConfigAccess.getConfig();
		String location = cfg.getString(locationKey);
		// Does nothing when no key store is configured or the connection is not HTTPS.
		if (location == null || !(conn instanceof HttpsURLConnection)) return;
		String password = cfg.getString(passwordKey);
		InputStream in = new FileInputStream(location);
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(in, password != null ? password.toCharArray() : null);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The connection then trusts the certificates in this store instead of the platform
			// defaults.
			tmf.init(ks);
			((HttpsURLConnection) conn).setSSLSocketFactory(context(tmf.getTrustManagers()).getSocketFactory());
		} catch (GeneralSecurityException x) {
			// Store type, algorithm and certificate errors reach the caller as IOException.
			throw new IOException("key store " + location + " not usable", x);
		} finally {
			in.close();
		}
	}

	protected static SSLContext context(TrustManager[] managers) {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// Null key managers and random source leave those to the platform; only trust is set.
			ctx.init(null, managers, null);
			return ctx;
		} catch (GeneralSecurityException x) {
			throw new IllegalStateException(x);
		}
	}
}
