package com.sz.nakamichi_ndsk520a_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.uitls.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(View.VISIBLE, h.view(R.id.ll_splash).getVisibility());

        h.pickModel();

        assertEquals(View.GONE, h.view(R.id.ll_splash).getVisibility());
        assertEquals("DSP-A", h.text(R.id.tv_product));
        for (int tab : new int[]{R.id.tv_main, R.id.tv_output, R.id.tv_channel, R.id.tv_eq, R.id.tv_mixer,
                R.id.tv_player, R.id.tv_settings}) {
            assertTrue(h.view(tab).isShown());
        }
        // MyService opened the library and stored its delay step from ndsp_get_srate.
        assertTrue(h.waitFor(() -> DataManager.getInstance(h.app).readFloatData("delay_step") > 20f, 2000));
    }
}
