// Stands in for the SafetyNet service of Google Play services (a host not rebuilt): answers attestation call 7 on its callback.
package com.google.android.gms.safetynet;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Not attached as a local interface, so clients reach it through their binder proxy and parcels.
 * The JWS is an HS256 token: header.payload.signature, the payload {"nonce":"<base64 nonce>"},
 * signed with the API key. No key: a failure Status and no data.
 */
public class SafetyNetServiceStandIn extends Binder {
    private static final String SERVICE = "com.google.android.gms.safetynet.internal.ISafetyNetService";
    private static final String CALLBACKS = "com.google.android.gms.safetynet.internal.ISafetyNetCallbacks";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 7) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(SERVICE);
        IBinder callbacks = data.readStrongBinder();
        byte[] nonce = data.createByteArray();
        String apiKey = data.readString();

        Parcel answer = Parcel.obtain();
        Parcel answerReply = Parcel.obtain();
        try {
            answer.writeInterfaceToken(CALLBACKS);
            answer.writeInt(1);
            if (TextUtils.isEmpty(apiKey)) {
                new Status(Status.DEVELOPER_ERROR, "No API key").writeToParcel(answer, 0);
                answer.writeInt(0);
            } else {
                new Status(Status.SUCCESS, null).writeToParcel(answer, 0);
                answer.writeInt(1);
                new zza(jws(nonce, apiKey)).writeToParcel(answer, 0);
            }
            callbacks.transact(1, answer, answerReply, 0);
            answerReply.readException();
        } finally {
            answer.recycle();
            answerReply.recycle();
        }
        reply.writeNoException();
        return true;
    }

    private static String jws(byte[] nonce, String apiKey) {
        // The token is HS256, keyed by the API key, with only a nonce claim. SafetyNet's
        // attestation is instead RS256 with a certificate chain and also reports fields such as
        // apkPackageName and ctsProfileMatch.
        String header = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encode(("{\"nonce\":\"" + Base64.encodeToString(nonce, Base64.NO_WRAP) + "\"}").getBytes(StandardCharsets.UTF_8));
        String signed = header + "." + payload;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return signed + "." + encode(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, FLAGS);
    }
}
