/*
 * The app's own copy of Android's hidden telephony interface, holding only what the app calls:
 * SYVITIX_IncomingCallReceiver.rejectCall ends a ringing call through it. The SDK's class path has
 * no endCall(), so the build compiles against this copy; on a device the framework's interface is
 * the one loaded.
 */
package com.android.internal.telephony;

public interface ITelephony {

    boolean endCall();
}
