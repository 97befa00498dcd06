/*
 * Stand-in for Play services app indexing's AppIndexApi (play-services-appindexing is served by
 * no package registry). Written from this app's callers (EditDiary, FormEntry): the type of
 * AppIndex.AppIndexApi, which reports the start and end of an Action.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
