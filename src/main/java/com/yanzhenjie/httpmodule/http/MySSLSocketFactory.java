/*
 * Builds an SSLSocketFactory for mutual TLS. A BKS trust store from the raw trust resource decides
 * which server certificates are accepted, and a PKCS12 key store from the raw client resource
 * supplies the client certificate. Both streams are opened before the try and closed in finally.
 * Any failure while loading or initialising is printed and null is returned, so callers must check
 * the result.
 */
package com.yanzhenjie.httpmodule.http;

import android.content.Context;

import com.garridex.xiaoshi.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 *
 * @description 获取自定义证书的SSLSocketFactory
 */
public class MySSLSocketFactory {

    private static final String KEY_STORE_TYPE_BKS = "bks"; // 信任证书文件的类型
    private static final String KEY_STORE_TYPE_P12 = "PKCS12"; // 客户端证书文件的类型
    private static final String KEY_STORE_TRUST_PASSWORD = "YOUR_KEYSTORE_PASSWORD"; // BKS密码
    private static final String KEY_STORE_PASSWORD = "YOUR_KEYSTORE_PASSWORD"; // p12密码

    @SuppressWarnings("null")
    public static SSLSocketFactory getSocketFactory(
            Context context) {
        // 添加BKS证书
        InputStream trust_input = context.getResources().openRawResource(R.raw.trust);
        // 添加p12证书
        InputStream client_input = context.getResources().openRawResource(R.raw.client);
        SSLSocketFactory tSSLSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Needs a security provider that offers the BKS type; if none does, getInstance throws
            // and the method returns null.
            KeyStore trustStore = KeyStore.getInstance(KEY_STORE_TYPE_BKS);
            // 客户端信任的服务器端证书
            trustStore.load(trust_input, KEY_STORE_TRUST_PASSWORD.toCharArray());

            // 客户端证书
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
            keyStore.load(client_input, KEY_STORE_PASSWORD.toCharArray());
            TrustManagerFactory trustManagerFactory = null;
            trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory
                            .getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The private key is unlocked with the same password used to load the PKCS12 file, so
            // the file's store and key passwords must match it.
            keyManagerFactory.init(keyStore, KEY_STORE_PASSWORD.toCharArray());

            // With both managers, the context presents the client certificate and checks the
            // server only against the loaded trust store, not the system defaults.
            sslContext
                    .init(keyManagerFactory.getKeyManagers(),
                            trustManagerFactory.getTrustManagers(),
                            new SecureRandom());

            tSSLSocketFactory = sslContext.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                trust_input.close();
                client_input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tSSLSocketFactory;
    }

}
