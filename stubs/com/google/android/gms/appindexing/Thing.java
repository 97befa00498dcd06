/*
 * Stand-in for Play services app indexing's Thing (play-services-appindexing is served by no
 * package registry). Written from this app's callers (EditDiary, FormEntry): a page described
 * by a name and a URL, made with Thing.Builder. Nothing is indexed.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    final String name;
    final Uri url;

    Thing(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    public static class Builder {

        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, url);
        }
    }
}
