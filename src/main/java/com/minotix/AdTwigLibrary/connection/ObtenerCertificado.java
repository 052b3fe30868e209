/*
 * Builds a TLS SSLContext whose trust managers accept only server chains that lead to the single
 * certificate packaged as R.raw.clickserver. Each call reads and parses the resource again and
 * builds a fresh KeyStore. A certificate that fails to parse raises a CertificateException, which
 * is one kind of GeneralSecurityException.
 */
package com.minotix.AdTwigLibrary.connection;

import android.content.Context;

import com.minotix.AdTwigLibrary.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Arma el SSLContext para enviar los clics: confia en el certificado del servidor de clics que
 * trae la aplicacion en res/raw/clickserver (PEM X.509).
 */
public class ObtenerCertificado {

	/**Contexto para leer el recurso del certificado*/
	private Context context;

	public ObtenerCertificado(Context context) {
		this.context = context;
	}

	/**
	 * @return SSLContext que confia solo en el certificado del servidor de clics */
	public SSLContext obtenerCert() throws GeneralSecurityException, IOException {
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		Certificate certificado;
		InputStream inputStream = context.getResources().openRawResource(R.raw.clickserver);
		try {
			certificado = certificateFactory.generateCertificate(inputStream);
		} finally {
			inputStream.close();
		}

		// KeyStore vacio con el certificado como unica entrada de confianza
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) initialises an empty keystore; without it, setCertificateEntry throws
		// KeyStoreException.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("clickserver", certificado);

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);

		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered, and a null SecureRandom means
		// the default source is used.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
		return sslContext;
	}
}
