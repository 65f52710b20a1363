package com.sz.nakamichi_ndsk520a_pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.ui.MainActivity;
import com.sz.nakamichi_ndsk520a_pad.widget.TipDialog;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.service.MyService;
import com.sz.ndspaef.uitls.DataManager;
import com.sz.ndspaef.uitls.NdspUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import dspdevice.DspDevice;

/**
 * Runs the app in Robolectric the way a user does, with the DSP-device stand-in on loopback:
 * the host's part (permissions, Wi-Fi, service binding, time) is done here, everything else by
 * the app's own code through its views.
 */
public final class AppHarness {
    public static final String[] PERMISSIONS = {"android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    public final Application app = RuntimeEnvironment.getApplication();
    public DspDevice device;
    public MainActivity activity;
    public MyService service;
    private ActivityController<MainActivity> controller;
    private ServiceController<MyService> serviceController;

    /** Starts the launcher activity with Wi-Fi up and, when model is not null, a device of that model. */
    @SuppressWarnings("unchecked")
    public AppHarness(String model, File usb, boolean grantPermissions) throws Exception {
        System.setProperty("ndsp.discovery.address", "127.0.0.1");
        if (model != null) {
            device = new DspDevice(model, 0, 0, usb);
            device.start();
        }
        if (grantPermissions) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        serviceController = Robolectric.buildService(MyService.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.onBind(new Intent()));
        // The activity that the manifest names as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
    }

    /** A device of the first model and the permissions granted. */
    public AppHarness() throws Exception {
        this("DSP-A", null, true);
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        idle(50);
    }

    /** Lets ms pass, both on the main looper's clock and for the app's own threads. */
    public void idle(long ms) {
        for (long t = 0; t < ms; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** Taps the first model button and waits for the main screen. */
    public void pickModel() {
        click(R.id.btn_1);
        waitFor(() -> view(R.id.ll_main).getVisibility() == View.VISIBLE, 3000);
    }

    /** Taps the connect bar and waits until the device's values are loaded (1013). */
    public void connect() {
        click(R.id.ll_connect);
        if (!waitFor(() -> DataManager.getInstance(app).readBooleanData("ifLoadSuccess"), 20000)) {
            throw new AssertionError("not linked: " + text(R.id.tv_connect));
        }
        idle(1500);
    }

    public void pickModelAndConnect() {
        pickModel();
        connect();
    }

    /** Ends the app and the device, and clears what the app keeps in statics between runs. */
    public void close() {
        service.disconnect();
        JNAEffectRespCurv.INSTANCE.ndsp_dev_link(0, 2);
        controller.pause().stop().destroy();
        serviceController.destroy();
        if (device != null) {
            device.stop();
        }
        NdspUtils.instance = null;
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the app's tip dialog (TipDialog, dialog_tips) while it shows, else null. */
    public String tip() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TipDialog && d.isShowing()) {
                return ((TextView) d.findViewById(R.id.tv_tip)).getText().toString();
            }
        }
        return null;
    }

    /** Taps opener (ll_master / ll_mixer) and, in the source dialog it opens, the enabled entry named name. */
    public void pickSource(int opener, int name) {
        click(opener);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview1);
        String wanted = activity.getString(name);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(R.id.btn_item);
            if (wanted.equals(item.getText().toString()) && item.isEnabled()) {
                item.performClick();
                idle(50);
                return;
            }
        }
        throw new AssertionError("no enabled entry " + wanted);
    }

    /**
     * Answers the activity's pending permission request as the system does when the user allows
     * or refuses all of them.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();   // the same request, off the started list
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen with an Intent from the running app, as a caller would; the caller destroys it. */
    public <T extends Activity> ActivityController<T> startScreen(Class<T> screen) {
        activity.startActivity(new Intent(activity, screen));
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<T> c = Robolectric.buildActivity(screen, started).setup();
        idle(500);
        return c;
    }

    /** The dialog of this activity shown last and still showing, or null. */
    public Dialog topDialog(Activity owner) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == owner && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The message of the activity's top dialog (the library's message or tip layout), or null. */
    public String message(Activity owner) {
        Dialog top = topDialog(owner);
        TextView text = top == null ? null : top.findViewById(com.sz.ndspaef.R.id.tv_msg) != null
                ? top.findViewById(com.sz.ndspaef.R.id.tv_msg) : top.findViewById(com.sz.ndspaef.R.id.tv_message_title);
        return text == null ? null : text.getText().toString();
    }

    /** Taps the button of the activity's top dialog after checking its label. */
    public void answer(Activity owner, int button, String label) {
        TextView b = topDialog(owner).findViewById(button);
        if (!label.contentEquals(b.getText())) {
            throw new AssertionError("button " + b.getText() + ", not " + label);
        }
        b.performClick();
        idle(300);
    }

    /**
     * Steering-wheel keys: taps a key button, presses the key on the device while the learn dialog
     * shows, and returns the message that follows it.
     */
    public String learnKey(Activity owner, View button, int keyId, boolean longPress) {
        button.performClick();
        idle(100);
        Dialog learning = topDialog(owner);
        if (learning == null || learning.findViewById(com.sz.ndspaef.R.id.btn_msg_no) == null
                || device.pressKey(keyId, longPress) < 0) {
            throw new AssertionError("not learning");
        }
        waitFor(() -> !learning.isShowing() && message(owner) != null, 3000);
        return message(owner);
    }

    /** The drawable resource a view's background was made from. */
    public int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Waits until the device answers the get op with these values (status first), and fails if it never does. */
    public void assertDevice(Object[] want, int op, Object... in) {
        waitFor(() -> Arrays.equals(want, device.request(op, in)), 3000);
        Object[] got = device.request(op, in);
        if (!Arrays.equals(want, got)) {
            throw new AssertionError("op " + op + " " + Arrays.toString(in) + ": " + Arrays.toString(got) + ", not " + Arrays.toString(want));
        }
    }
}
