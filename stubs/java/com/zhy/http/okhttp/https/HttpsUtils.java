// Stands in for okhttputils' HttpsUtils (served by no registry): builds the TLS socket factory for OkHttpClient.
package com.zhy.http.okhttp.https;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * certificates: the certificates to trust (null: the system's trusted ones). bksFile and
     * password: a BKS key store with the client's key; one that cannot be read is left out.
     */
    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            if (certificates != null && certificates.length > 0) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null);
                for (int i = 0; i < certificates.length; i++) {
                    Certificate cert = cf.generateCertificate(certificates[i]);
                    ks.setCertificateEntry("cert" + i, cert);
                    certificates[i].close();
                }
                // Here only chains from the given certificates pass; okhttputils' trust manager
                // checks the system's defaults first and falls back to these.
                tmf.init(ks);
            } else {
                // Null or empty certificates use the system's default trust manager here;
                // okhttputils then uses one that accepts any server certificate.
                tmf.init((KeyStore) null);
            }
            X509TrustManager trustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) trustManager = (X509TrustManager) tm;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers(bksFile, password), new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static KeyManager[] keyManagers(InputStream bksFile, String password) {
        if (bksFile == null) return null;
        try {
            KeyStore ks = KeyStore.getInstance("BKS");
            char[] pw = password == null ? null : password.toCharArray();
            ks.load(bksFile, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            return kmf.getKeyManagers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
