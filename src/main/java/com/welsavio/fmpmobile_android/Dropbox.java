/*
 * Holds one Dropbox API client, shared through static fields, and manages the OAuth access token
 * kept in the app's global settings under dropbox_access_token. setAccessToken reads the stored
 * token, or takes the one left by a finished OAuth flow and stores it, then builds the client once
 * with the host and port from resources. Every request passes through an OkHttp interceptor that
 * rewrites the URL's port to dbxPort. removeToken clears the stored token and the static client
 * and config, so the next setAccessToken starts again.
 */
package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class Dropbox {

    // Dropbox
    private static DbxClientV2 dbxClient;
    /**
     * Static, so every Dropbox instance shares one client and one config; both are built lazily
     * and reset by removeToken.
     */
    private static DbxRequestConfig dbxRequestConfig;
    // The Dropbox server the settings name (res/values/dropbox.xml); the SDK's URLs carry no port
    private static String dbxHost;
    /**
     * Read by the interceptor on each request, so the value from the latest setAccessToken
     * applies.
     */
    private static int dbxPort;

    public void setAccessToken(Context context) {
        SharedPreferences settings = Utility.GlobalSettings(context);
        String accessToken = settings.getString("dropbox_access_token", null);
        // Host and port are read first because initAndLoadData and getRequestConfig depend on
        // them.
        dbxHost = context.getString(R.string.dropboxHost);
        dbxPort = context.getResources().getInteger(R.integer.dropboxPort);

        if (accessToken == null) {
            // The token from a completed OAuth flow, if there is one; storing it lets later calls
            // find it in settings. When there is none, no client is built and getDbxClient stays
            // null.
            accessToken = Auth.getOAuth2Token();

            if (accessToken != null) {
                settings.edit().putString("dropbox_access_token", accessToken).apply();
                initAndLoadData(accessToken);
            }
        }
        else {
            initAndLoadData(accessToken);
        }
    }

    public boolean hasToken(Context context) {
        SharedPreferences settings = Utility.GlobalSettings(context);
        String accessToken = settings.getString("dropbox_access_token", null);
        return accessToken != null;
    }

    public String getToken(Context context) {
        SharedPreferences settings = Utility.GlobalSettings(context);
        String accessToken = settings.getString("dropbox_access_token", null);
        return accessToken;
    }

    public void removeToken(Context context) {
        // Clearing both static fields lets the next setAccessToken build a new client; otherwise
        // the old one would be reused. The finished OAuth flow's result is dropped too, or the
        // next setAccessToken would store its token again.
        dbxClient = null;
        dbxRequestConfig = null;
        AuthActivity.result = null;
        SharedPreferences settings = Utility.GlobalSettings(context);
        settings.edit().remove("dropbox_access_token").apply();
    }

    // Creates the shared client once, using the given access token
    private void initAndLoadData(String accessToken) {
        if (dbxClient == null) {
            // The same host serves all four DbxHost roles.
            dbxClient = new DbxClientV2(getRequestConfig(), accessToken, new DbxHost(dbxHost, dbxHost, dbxHost, dbxHost));
        }
    }

    public static DbxRequestConfig getRequestConfig() {
        // Built once; the port, however, is read fresh on every request through the interceptor.
        if (dbxRequestConfig == null) {
            dbxRequestConfig = DbxRequestConfig.newBuilder("fmp-dropbox")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClientBuilder()
                            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                    .url(chain.request().url().newBuilder().port(dbxPort).build()).build()))
                            .build()))
                    .build();
        }

        return dbxRequestConfig;
    }

    /**
     * Starts the SDK's OAuth2 flow; a later setAccessToken collects the resulting token through
     * Auth.getOAuth2Token.
     */
    public void startOAuth2Authentication(Context context, String dropboxAppKey) {
        Auth.startOAuth2Authentication(context, "YOUR_DROPBOX_APP_KEY");
    }

    /**
     * Null until setAccessToken has a token, and null again after removeToken.
     */
    public static DbxClientV2 getDbxClient() {return dbxClient;}
}
