// Stand-in for Google sign-in's options (not rebuilt), with the obfuscated names the code calls: f is the default sign-in, the builder's a(String) asks an ID token for a server client id, b() asks the email, d() builds.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions f = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        public Builder a(String serverClientId) {
            // Any id, even an empty one, is stored here, unlike Google's builder, which rejects an
            // empty id or one that differs from an id given earlier.
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder b() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
