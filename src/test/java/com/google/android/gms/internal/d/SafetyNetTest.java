/*
 * Runs the attestation path from end to end against in-process binders. attest builds a new client
 * on the main looper, connects it to the given binder and returns the result of k.a: its a() is
 * the JWS text and its b() is the Status. Only the binder and the key change between tests.
 * SafetyNetServiceStandIn gives the normal replies, and a hand-written Binder gives a reply of the
 * wrong kind.
 */
package com.google.android.gms.internal.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNetServiceStandIn;
import com.google.android.gms.safetynet.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SafetyNetTest {
    /**
     * A fixed nonce lets the decoded JWS payload be compared with an exact string.
     */
    private static final byte[] NONCE = "nonce-0123456789".getBytes(StandardCharsets.UTF_8);
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void attestationSetsJwsAndStatus() {
        b_2.b_3 result = attest(new SafetyNetServiceStandIn(), "K1");
        assertTrue(result.b().isSuccess());
        String[] jws = result.a().split("\\.");
        assertEquals(3, jws.length);
        String payload = new String(Base64.decode(jws[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
        assertEquals("{\"nonce\":\"" + Base64.encodeToString(NONCE, Base64.NO_WRAP) + "\"}", payload);
        // Two keys must give different tokens, so the key affects the output.
        assertNotEquals(result.a(), attest(new SafetyNetServiceStandIn(), "K2").a());
    }

    @Test
    public void emptyKeyTakesTheManifestKey() {
        // With an empty key and no manifest meta-data, attestation fails and carries no JWS.
        b_2.b_3 none = attest(new SafetyNetServiceStandIn(), "");
        assertFalse(none.b().isSuccess());
        assertNull(none.a());

        Bundle metaData = new Bundle();
        metaData.putString("com.google.android.safetynet.ATTEST_API_KEY", "K1");
        // Robolectric's package info can be changed, so this puts the key into the app's manifest
        // meta-data as PackageManager reports it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // Two separate K1 attestations must match, so the output repeats for the same key and
        // nonce. A null key must therefore resolve to the manifest's K1.
        assertEquals(attest(new SafetyNetServiceStandIn(), "K1").a(), attest(new SafetyNetServiceStandIn(), null).a());
    }

    @Test
    public void otherRepliesThrow() {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Checks the incoming interface token, then reads the callbacks binder that the
                // client wrote right after it.
                data.enforceInterface("com.google.android.gms.safetynet.internal.ISafetyNetService");
                IBinder callbacks = data.readStrongBinder();
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
                // The 1 marks a non-null parcelable ahead of the Status, in the layout that
                // AIDL-generated code reads.
                answer.writeInt(1);
                new Status(Status.SUCCESS, null).writeToParcel(answer, 0);
                // 11 is the status-only reply
                Parcel answerReply = Parcel.obtain();
                callbacks.transact(11, answer, answerReply, 0);
                // readException rethrows any exception the callbacks side wrote into its reply, so
                // a failure there comes out inside this transaction.
                answerReply.readException();
                return true;
            }
        };
        // A status-only reply, sent where an attestation is awaited, must end the call in
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> attest(service, "K1"));
    }

    private b_2.b_3 attest(IBinder service, String apiKey) {
        n client = new n(app, Looper.getMainLooper(), new com.google.android.gms.common.internal.e(), null, null);
        client.connect(service);
        return k.a(new com.google.android.gms.common.api.d(client), NONCE, apiKey).a();
    }
}
