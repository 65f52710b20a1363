/*
 * Tests SplashActivity on its own, built directly with Robolectric rather than through AppHarness.
 * Picking a model with the permissions granted must start MainActivity and store the model. A
 * refused permission must show the permission_get_fail toast and start nothing. AppHarness is used
 * only for its permission list and its answering helper.
 */
package com.sz.nakamichi_ndsk520a_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.uitls.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void pickingAModelOpensMainActivityOnceThePermissionsAreAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class)).setup().get();

        // btn_2 picks the model the stored value below expects, DSP-B.
        splash.findViewById(R.id.btn_2).performClick();
        AppHarness.answerPermissions(splash, true);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DSP-B", DataManager.getInstance(app).readStringData("model"));
    }

    @Test
    public void aRefusedPermissionIsToldOnTheSplashAndStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        for (String p : AppHarness.PERMISSIONS) {
            // Set before the activity is built, so the refusal counts as an ordinary one, told by
            // a toast.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class)).setup().get();

        splash.findViewById(R.id.btn_1).performClick();
        AppHarness.answerPermissions(splash, false);

        assertEquals(app.getString(R.string.permission_get_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
