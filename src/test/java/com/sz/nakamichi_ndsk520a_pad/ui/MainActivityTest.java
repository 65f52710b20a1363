/*
 * Checks MainActivity as seen on screen: the model pick that leaves the splash, permission
 * refusals, tab switching, the exit dialog, tips and loading progress, keyboard hiding, and the
 * restart after a locale change. Each test builds an AppHarness and acts through clicks, key and
 * touch events. It reads views, dialogs and started intents back through Robolectric shadows. Two
 * tests reach a System.exit call, so exitStatus traps it with a SecurityManager and returns the
 * requested status instead of letting the test JVM end.
 */
package com.sz.nakamichi_ndsk520a_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.widget.LoadingDialog;
import com.sz.ndspaef.uitls.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHarness h;

    @After
    public void tearDown() {
        h.close();
    }

    @Test
    public void pickingAModelOpensTheMainScreenAndTheLibrary() throws Exception {
        h = new AppHarness();
        // Before a model is picked only the splash area is visible.
        assertEquals(View.VISIBLE, h.view(R.id.ll_splash).getVisibility());

        h.pickModel();

        assertEquals(View.GONE, h.view(R.id.ll_splash).getVisibility());
        assertEquals("DSP-A", h.text(R.id.tv_product));
        // After the pick, all seven tabs must be on screen.
        for (int tab : new int[]{R.id.tv_main, R.id.tv_output, R.id.tv_channel, R.id.tv_eq, R.id.tv_mixer,
                R.id.tv_player, R.id.tv_settings}) {
            assertTrue(h.view(tab).isShown());
        }
        // MyService opened the library and stored its delay step from ndsp_get_srate.
        assertTrue(h.waitFor(() -> DataManager.getInstance(h.app).readFloatData("delay_step") > 20f, 2000));
    }

    @Test
    public void refusedPermissionsStartNothingAndRefusedForGoodOpenTheSettingsPage() throws Exception {
        h = new AppHarness("DSP-A", null, false);
        ShadowPackageManager pm = shadowOf(h.app.getPackageManager());
        // While the system says a rationale should be shown, a refusal counts as an ordinary one:
        // the app only shows a tip and starts nothing.
        for (String p : AppHarness.PERMISSIONS) {
            pm.setShouldShowRequestPermissionRationale(p, true);
        }
        h.click(R.id.btn_1);
        AppHarness.answerPermissions(h.activity, false);
        assertEquals(h.activity.getString(R.string.permission_get_fail), h.tip());
        assertNull(shadowOf(h.activity).getNextStartedActivity());

        // Refused again, now with "don't ask again": the system shows no rationale any more.
        for (String p : AppHarness.PERMISSIONS) {
            pm.setShouldShowRequestPermissionRationale(p, false);
        }
        h.click(R.id.btn_1);
        AppHarness.answerPermissions(h.activity, false);
        assertEquals(h.activity.getString(R.string.deny_permission), h.tip());
        // A permanent refusal sends the user to this app's details page in system settings. The
        // intent's data is a package URI whose scheme-specific part is the package name.
        Intent settings = shadowOf(h.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(h.app.getPackageName(), settings.getData().getSchemeSpecificPart());
        // The main screen stays hidden and the splash stays visible.
        assertEquals(View.GONE, h.view(R.id.ll_main).getVisibility());
        assertEquals(View.VISIBLE, h.view(R.id.ll_splash).getVisibility());
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        h = new AppHarness();
        h.pickModel();
        int[] tabs = {R.id.tv_main, R.id.tv_output, R.id.tv_channel, R.id.tv_eq, R.id.tv_mixer, R.id.tv_player,
                R.id.tv_settings};
        // Fragment tags in the same order as tabs, so pages[j] belongs to tabs[j].
        String[] pages = {"home", "output", "delay", "eq", "mixer", "player", "settings"};
        // The selected tab is drawn in this red.
        int red = h.activity.getColor(R.color.action_sheet_red);
        // From the last tab back to the first, so that every tab is switched to.
        for (int i = tabs.length - 1; i >= 0; i--) {
            h.click(tabs[i]);
            h.idle(300);   // the page re-reads its values once shown
            // For every tab, only the clicked one (i == j) may have a visible fragment, red text
            // and a bold typeface. The tag name is each assert's failure message.
            for (int j = 0; j < tabs.length; j++) {
                TextView tab = h.view(tabs[j]);
                assertEquals(pages[j], i == j, h.activity.getFragmentManager().findFragmentByTag(pages[j]).isVisible());
                assertEquals(pages[j], i == j, tab.getCurrentTextColor() == red);
                assertEquals(pages[j], i == j, tab.getTypeface() != null && tab.getTypeface().getStyle() == Typeface.BOLD);
            }
        }
    }

    @Test
    public void backAsksToExitAndOkEndsTheApp() throws Exception {
        h = new AppHarness();
        // A full back press, down then up, which the activity answers with the exit_warn dialog
        // rather than finishing.
        h.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        h.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        h.idle(50);

        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(h.activity.getString(R.string.exit_warn), ((TextView) exit.findViewById(R.id.tv_title)).getText());
        // OK must make the app call System.exit with status 0. The trapped exit leaves the
        // activity finishing, which the next line checks.
        assertEquals(Integer.valueOf(0), exitStatus(() -> exit.findViewById(R.id.tv_ok).performClick()));
        assertTrue(h.activity.isFinishing());
    }

    @Test
    public void progressShowsAPercentageAndATipClosesItselfAfterThreeSeconds() throws Exception {
        h = new AppHarness();
        h.pickModel();
        // Taken before the click, so the elapsed time below spans the whole life of the tip.
        long shown = System.nanoTime();
        h.click(R.id.tv_preset_2);   // offline: the home page says so in a tip
        assertEquals(h.activity.getString(R.string.off_line_mode), h.tip());
        // The tip must close by itself within 5 s, but not before 3 s have passed since it
        // appeared.
        assertTrue(h.waitFor(() -> h.tip() == null, 5000));
        assertTrue((System.nanoTime() - shown) / 1_000_000 >= 3000);

        h.connect();   // the link's progress in the loading dialog, which closes at 100
        // findFirst().get() throws if no LoadingDialog was ever shown.
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog)
                .findFirst().get();
        assertEquals("100%", ((TextView) loading.findViewById(R.id.tv_progress)).getText().toString());
        assertFalse(loading.isShowing());
    }

    @Test
    public void aTapOutsideTheTextFieldHidesTheKeyboard() throws Exception {
        h = new AppHarness();
        h.pickModel();
        h.click(R.id.tv_settings);
        // Opens the scene settings, where the ed_mode_name field lives.
        h.click(R.id.tv_scene);
        View name = h.view(R.id.ed_mode_name);
        // Window coordinates, because tap dispatches at the activity level, not on the view.
        int[] at = new int[2];
        name.getLocationInWindow(at);
        InputMethodManager imm = h.app.getSystemService(InputMethodManager.class);

        // A tap in the field's centre must focus it and open the soft keyboard.
        tap(at[0] + name.getWidth() / 2f, at[1] + name.getHeight() / 2f);
        assertTrue(name.isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Robolectric's getCurrentFocus reports only what it is told: tell it the window's focus.
        shadowOf(h.activity).setCurrentFocus(h.activity.getWindow().getDecorView().findFocus());

        // This point is 40 px below the field's bottom edge, outside it. A tap there must hide the
        // keyboard.
        tap(at[0] + name.getWidth() / 2f, at[1] + name.getHeight() + 40);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void aLanguageChangeRestartsMainActivity() throws Exception {
        h = new AppHarness();
        h.pickModel();

        // The locale broadcast runs the app's handler, which starts MainActivity again and exits.
        // Trapping the exit keeps the test alive to read the restart intent.
        Integer status = exitStatus(() -> h.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED)));

        Intent restart = shadowOf(h.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry exactly these two flags, so the old task is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(h.activity.isFinishing());
        assertEquals(Integer.valueOf(0), status);
    }

    /**
     * Sends a down and then an up at the same window point, 50 ms apart in event time, then idles
     * so the click and focus handlers run.
     */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        h.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        h.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        h.idle(50);
    }

    /**
     * Runs what ends the app with System.exit trapped, so that the test JVM lives on: the app's
     * exit call throws there instead of ending the process. Returns the status it asked for, or
     * null if it asked for none.
     */
    @SuppressWarnings("removal")
    private Integer exitStatus(Runnable action) {
        // A one-element array so the anonymous SecurityManager can hand the status back.
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission means installing this manager changes nothing but exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit from ending the JVM. The exception unwinds out of the
                // app's call into the catch below.
                throw new SecurityException("System.exit(" + code + ")");
            }
        });
        try {
            action.run();
            // Idles inside the try, so exits posted to the looper after action returns are trapped
            // too.
            h.idle(200);
        } catch (SecurityException exited) {
            // The app's own exit call, trapped.
        } finally {
            // Removed in finally, so later code runs without it even if the action threw something
            // else.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
