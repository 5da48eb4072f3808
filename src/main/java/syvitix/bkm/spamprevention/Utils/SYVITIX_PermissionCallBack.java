/*
 * Callbacks reporting whether auto-start permission was granted or denied.
 */
package syvitix.bkm.spamprevention.Utils;

public interface SYVITIX_PermissionCallBack {

    void onAutoStartPermissionGranted();

    void onAutoStartPermissionDenied();

}
