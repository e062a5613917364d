/*
 * Checks HTTPS host names by passing each call to whatever default verifier was set when this
 * instance was built, so installing it as the new default keeps the earlier check in force.
 */
package com.jallerix.lm.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class DelegatingHostnameVerifier implements HostnameVerifier {
    final HttpFileDownloader httpFileDownloader;
    // the default verifier that was in place before this one was installed
    private final HostnameVerifier defaultVerifier;


    DelegatingHostnameVerifier(HttpFileDownloader downloader) {
        httpFileDownloader = downloader;
        // Read before the caller replaces the default, so this holds the previous verifier; a
        // second instance built the same way would wrap the first.
        defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }
}
