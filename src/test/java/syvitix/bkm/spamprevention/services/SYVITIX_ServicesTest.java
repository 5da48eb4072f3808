/*
 * Drives the app's services under Robolectric and checks what they leave behind: the caller
 * popup's overlay, its clicks and drag, what the boot broadcast starts and schedules, and the
 * receiver service's foreground notification. The popup tests pass the caller in through static
 * fields on SYVITIX_IncomingCallReceiver and read the overlay back from the shadowed
 * WindowManager. Each test checks recorded side effects, such as started intents, stopSelf, alarms
 * and looper tasks, rather than a real screen.
 */
package syvitix.bkm.spamprevention.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import syvitix.bkm.spamprevention.R;
import syvitix.bkm.spamprevention.SYVITIX_MainActivity;
import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_CallerService;
import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_IncomingCallReceiver;

@RunWith(RobolectricTestRunner.class)
public class SYVITIX_ServicesTest {

    Application app = RuntimeEnvironment.getApplication();
    WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

    /**
     * The static caller fields must be set before create(), because the popup is expected to show
     * them as soon as it is created; color_code 1 is expected to give red_bg and 0 blue_bg.
     */
    ServiceController<SYVITIX_FloatingPopup> popup(int color_code) {
        SYVITIX_IncomingCallReceiver.number = "+15551234";
        SYVITIX_IncomingCallReceiver.name = "Asha";
        SYVITIX_IncomingCallReceiver.color_code = color_code;
        return Robolectric.buildService(SYVITIX_FloatingPopup.class).create();
    }

    /**
     * Robolectric's shadow keeps every view added through the WindowManager, so the tests take
     * get(0) as the popup and expect an empty list after teardown.
     */
    List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void popupShowsTheCallerInTheRedStyleAndCloses() {
        ServiceController<SYVITIX_FloatingPopup> service = popup(1);
        View view = overlays().get(0);
        assertEquals("Asha", ((TextView) view.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("+15551234", ((TextView) view.findViewById(R.id.tv_number)).getText().toString());
        assertEquals(R.drawable.red_bg, shadowOf(view.findViewById(R.id.popup).getBackground()).getCreatedFromResId());

        view.findViewById(R.id.close).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Robolectric only records stopSelf, so destroy is driven by hand to run the service's
        // teardown, which must remove the overlay.
        service.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void popupMoreOpensTheMainScreenAndDragMovesIt() {
        ServiceController<SYVITIX_FloatingPopup> service = popup(0);
        View view = overlays().get(0);
        assertEquals(R.drawable.blue_bg, shadowOf(view.findViewById(R.id.popup).getBackground()).getCreatedFromResId());

        long now = SystemClock.uptimeMillis();
        View popupView = view.findViewById(R.id.popup);
        // A drag from y 800 to 950 should move the window by the 150-pixel difference, leaving the
        // layout y at 150.
        popupView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 800, 0));
        popupView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 950, 0));
        assertEquals(150, ((WindowManager.LayoutParams) view.getLayoutParams()).y);

        view.findViewById(R.id.tv_more).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SYVITIX_MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("+15551234", started.getStringExtra("number"));
        assertEquals("Asha", started.getStringExtra("name"));
        assertEquals(0, started.getIntExtra("code", -1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bootStartsBothServicesAndTheRepeatingAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches the boot receiver only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService returns intents in start order, so the receiver service must start
        // before the caller service.
        assertEquals(SYVITIX_RecieverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SYVITIX_CallerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The alarm must repeat every 20 seconds, and its PendingIntent must wrap an intent for
        // the caller service.
        assertEquals(20000, alarm.getIntervalMs());
        assertEquals(SYVITIX_CallerService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anotherActionStartsNothing() {
        // Calling onReceive directly skips any manifest filter, so the receiver itself must ignore
        // actions other than boot completed.
        new SYVITIX_Boot_BroadCast().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void recieverServicePostsItsForegroundNotificationUntilDestroyed() {
        ServiceController<SYVITIX_RecieverService> controller = Robolectric.buildService(SYVITIX_RecieverService.class).create().startCommand(0, 1);
        SYVITIX_RecieverService service = controller.get();
        // Idling lets any startup work the service posted finish before the foreground
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Service is Enabled", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        controller.destroy();
        // Advancing two seconds runs any delayed work; a next task time of zero then means nothing
        // is left scheduled on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
