// Stand-in for Google sign-in's account (not rebuilt): a() is the obfuscated name the code calls for the account id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    /**
     * Only the id here, unlike Google's account, which also carries the email and ID token.
     */
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String a() {
        return id;
    }
}
