/*
 * Shows a draggable caller card over other apps while a call rings. onCreate copies number, name
 * and color_code from the incoming-call receiver's static fields, then incomingDisplay inflates
 * the card, sizes it in forUI, fills and wires it in init, and adds it to the window manager.
 * Closing the card or tapping "more" calls stopSelf, and onDestroy removes the view. The card
 * reflects the statics at creation only, so the receiver stops and restarts the service to show a
 * new call.
 */
package syvitix.bkm.spamprevention.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import syvitix.bkm.spamprevention.SYVITIX_MainActivity;
import syvitix.bkm.spamprevention.R;
import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_IncomingCallReceiver;

public class SYVITIX_FloatingPopup extends Service {
    String incomingNumber = " ";
    String incomingName = " ";
    WindowManager windowManager;
    WindowManager.LayoutParams paramsIn;
    TextView tv_name, tv_number, tv_more;
    View viewIn;
    Context context;
    LinearLayout popup;
    ImageView close;
    int color_code;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        incomingNumber = SYVITIX_IncomingCallReceiver.number;
        incomingName = SYVITIX_IncomingCallReceiver.name;
        color_code = SYVITIX_IncomingCallReceiver.color_code;
        // The card is added in onCreate, not onStartCommand, so starting a service that is already
        // running shows nothing new.
        incomingDisplay();
    }

    public void incomingDisplay() {
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);

        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        paramsIn = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
        );

        LayoutInflater inflaterLayout = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // A null parent is passed because the window manager, not a view hierarchy, hosts this
        // root view.
        viewIn = inflaterLayout.inflate(R.layout.syvitix_call_popup, null);
        popup = viewIn.findViewById(R.id.popup);
        close = viewIn.findViewById ( R.id.close );
        tv_number = viewIn.findViewById ( R.id.tv_number );
        tv_name = viewIn.findViewById ( R.id.tv_name );
        tv_more = viewIn.findViewById ( R.id.tv_more );

        // These params, not paramsIn, are the ones passed to addView and later moved by dragging.
        wmPara = getWindowManagerLayoutParams(Gravity.CENTER, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sizing and filling happen before addView so the card first appears at its final size and
        // colours.
        forUI();
        init ();
        windowManager.addView(viewIn, wmPara);

        // ACTION_DOWN records the raw touch Y and the window's y; each ACTION_MOVE sets y to that
        // start plus the finger's travel, e.g. start y 0, touch at 800, finger at 950 gives y 150.
        // Returning true consumes every event on the card.
        popup.setOnTouchListener(new View.OnTouchListener() {
            // This aliases the wmPara object, so drag changes stay in the field.
            WindowManager.LayoutParams params = wmPara;
            int startY;
            float touchX;
            float touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Save current popup position and touch position
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        startY = params.y;

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        // Popup only moves vertically
                        params.y = startY + (int) (event.getRawY() - touchY);

                        // Redraw popup in new position
                        windowManager.updateViewLayout(viewIn, params);
                        break;
                }
                return true;
            }

        });
    }

    /**
     * Built once in incomingDisplay and shared with the touch listener, which changes its y.
     */
    WindowManager.LayoutParams wmPara;

    private WindowManager.LayoutParams getWindowManagerLayoutParams(int gravity, int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // Below API 23 the popup is a system error window, as in incomingDisplay; API 23 to 25 use
        // TYPE_TOAST, and from API 26 apps may only use TYPE_APPLICATION_OVERLAY, so the O check
        // comes last to override it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable leaves key input with the app underneath, and not touch modal lets touches
        // outside the card reach other windows.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = width;
        layoutParams.height = height;
        // x starts at -250 and y at 0; dragging only ever changes y.
        layoutParams.x = -250;
        layoutParams.y = 0;
        return layoutParams;
    }

    private void init() {

        tv_number.setText(incomingNumber);
        tv_name.setText(incomingName);

        // 0 is the receiver's value for calls it did not reject; any other value gets the red
        // style.
        if (color_code == 0) {
            popup.setBackground(getResources().getDrawable(R.drawable.blue_bg));
            close.setImageResource(R.drawable.blue_close);
        } else {
            popup.setBackground(getResources().getDrawable(R.drawable.red_bg));
            close.setImageResource(R.drawable.red_close);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopSelf leads to onDestroy, which removes the card from the screen.
                stopSelf();
            }
        });

        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SYVITIX_MainActivity.class);
                Bundle bundle = new Bundle();
                // Falls back to the receiver's stripped number when its number is empty.
                if(SYVITIX_IncomingCallReceiver.number.equals("")){
                    bundle.putString("number",SYVITIX_IncomingCallReceiver.strippedNumber);
                }else {
                    bundle.putString("number",SYVITIX_IncomingCallReceiver.number);
                }

                bundle.putString("name",incomingName);
                bundle.putInt("code", color_code);
                // NEW_TASK is required when starting an activity from a Service context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtras(bundle);
                // The activity receives number, name and code extras, and the popup then closes
                // itself.
                startActivity(i);
                stopSelf();
            }
        });
    }

    /**
     * Scales sizes from a 1080 by 1920 reference screen with integer arithmetic: on 720 by 1280
     * the card is 950*720/1080 = 633 wide and 449*1280/1920 = 299 tall, and the close button is
     * 81*720/1080 = 54 on both sides, using width twice so it stays square.
     */
    private void forUI() {

        /**Device Height or Width dynamically*/
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        /**popup*/
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(950 * width / 1080, 449 * height / 1920);
        popup.setLayoutParams(layoutParams);

        /**Close*/
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(81 * width / 1080, 81 * width / 1080);
        close.setLayoutParams(closeParams);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a kill the system recreates the service, and onCreate then reads whatever the
        // receiver's statics hold at that moment.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service destroyed before incomingDisplay inflated the card.
        if (viewIn != null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.removeView(viewIn);
        }
    }
}
