// Stand-in for Firebase Authentication (not rebuilt): a provider sign-in completes with the user that setProviderSignIn handed back, or fails when none signed in there.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // The provider's side: the user who signs in there next, per provider id.
    private static final Map<String, FirebaseUser> providerSignIns = new HashMap<>();

    private FirebaseUser currentUser;

    /** Test hook, playing the provider: the next sign-in with this provider hands back this user, once. */
    public static synchronized void setProviderSignIn(String providerId, String uid, String email) {
        providerSignIns.put(providerId, new FirebaseUser(uid, email));
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        final FirebaseUser user;
        synchronized (FirebaseAuth.class) {
            // The user comes from setProviderSignIn and is used once, unlike Firebase, which runs
            // the provider's web sign-in and completes the Task later.
            user = providerSignIns.remove(provider.getProviderId());
        }
        if (user == null) {
            return Tasks.forException(new Exception("No user signed in with " + provider.getProviderId()));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
