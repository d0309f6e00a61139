/*
 * Builds a mutual-TLS socket factory from two raw resources. A BKS store of trusted certificates
 * feeds the TrustManagerFactory that checks the server. A PKCS12 client store feeds the
 * KeyManagerFactory that presents the client's key. Both go into one TLS SSLContext, whose socket
 * factory is returned.
 */
package com.garridex.xiaoshi.net;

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

public class MySSLSocketFactory {

	private final static String KEY_STORE_TYPE_BKS = "bks";
	private final static String KEY_STORE_TYPE_P12 = "PKCS12";
	// 生成证书时需要的密码
	private static final String KEY_STORE_PASSWORD = "KEYSTORE_PASSWORD";
	/**
	 * Opens the PKCS12 client store and also unlocks its private key in kmf.init, so the store and
	 * key passwords must match.
	 */
	private static final String KEY_STORE_TRUST_PASSWORD = "KEYSTORE_PASSWORD";

	/**
	 * 获得SSLSocketFactory
	 */
	public static SSLSocketFactory getSocketFactory(Context context) {

		// Stays null if any load or init step throws, so callers get null instead of an exception
		// and must check for it.
		SSLSocketFactory ssfFactory = null;
		// 获得证书的输入流
		InputStream tts = context.getResources().openRawResource(R.raw.trust);
		InputStream ttc = context.getResources().openRawResource(R.raw.client);
		// The streams are opened before the try so the finally block can close them whether
		// loading succeeds or fails.
		try {
			// 构造SSL上下文对象
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// 构造信任证书密钥库对象
			KeyStore tks = KeyStore.getInstance(KEY_STORE_TYPE_BKS);
			// 构造客户端证书密钥库对象
			KeyStore cks = KeyStore.getInstance(KEY_STORE_TYPE_P12);

			// 加载信任证书密钥库
			tks.load(tts, KEY_STORE_PASSWORD.toCharArray());
			// 加载客户端证书密钥库
			cks.load(ttc, KEY_STORE_TRUST_PASSWORD.toCharArray());

			// 信任证书处理工厂
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// 初始化信任证书处理工厂
			tmf.init(tks);
			// 客户端证书密钥工厂
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// 初始化客户端证书密钥工厂
			kmf.init(cks, KEY_STORE_TRUST_PASSWORD.toCharArray());
			// 初始化SSL上下文环境
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
			// 获得SSLSocketFactory
			ssfFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				tts.close();
				ttc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A non-null result means both stores loaded and the context was initialised with their
		// managers.
		return ssfFactory;
	}

}
