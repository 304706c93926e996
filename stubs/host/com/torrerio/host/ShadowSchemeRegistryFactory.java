// Stands in for the device's platform HTTP stack: httpclient's default https scheme takes the platform's SSLSocketFactory (android-all's, which wins in the sandbox) through httpclient's socket-factory adaptor.
package com.torrerio.host;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * httpclient 4.5's SchemeRegistryFactory.createDefault() hands the platform SSLSocketFactory to a
 * constructor that needs httpclient's own socket-factory interface (IncompatibleClassChangeError);
 * the adaptor constructor accepts the platform one.
 */
@Implements(className = "org.apache.http.impl.conn.SchemeRegistryFactory", isInAndroidSdk = false)
public class ShadowSchemeRegistryFactory {
	@Implementation
	public static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}
}
