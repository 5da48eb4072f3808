/*
 * Runs the app once on a simulated device and dumps what a user would see. It grants the four
 * permissions, installs three calls dated relative to now plus one contact, and opens the activity
 * through create, start and resume. It then prints every visible text and the auto-start dialog's
 * message if it is showing, and draws the window into a PNG.
 */
package syvitix.bkm.spamprevention;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start: does the host's part (grants, the device's call log), opens the app from the launcher
 * intent as Android does, prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class SYVITIX_Launch {

    @Test
    public void launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // The calls are one hour, one minute and one day old, so the list shows them as missed,
        // incoming, outgoing, and the printed times change on every run.
        long now = System.currentTimeMillis();
        SYVITIX_DeviceData.install()
                .call("+919876543210", now - 3600000, CallLog.Calls.INCOMING_TYPE)
                .call("+15551234", now - 60000, CallLog.Calls.MISSED_TYPE)
                .call("02223334444", now - 86400000, CallLog.Calls.OUTGOING_TYPE)
                .contact("9876543210", "Asha");

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SYVITIX_MainActivity activity = Robolectric.buildActivity(SYVITIX_MainActivity.class, launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        print(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }

        // NATIVE graphics mode lets draw produce real pixels; the window size follows the
        // configured screen qualifier.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise the stream throws and the run fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }

    static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, so empty fields still show what they
            // ask for; a view with neither prints "[null]".
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth first, in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
