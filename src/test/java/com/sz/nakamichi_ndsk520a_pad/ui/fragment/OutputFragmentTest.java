package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.HandlerUtil;
import com.sz.nakamichi_ndsk520a_pad.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutputFragmentTest {
    private AppHarness h;

    @After
    public void tearDown() {
        h.close();
    }

    private String cell(int ch, int id) {
        RecyclerView grid = h.activity.getFragmentManager().findFragmentByTag("output").getView().findViewById(R.id.recyclerview);
        return ((TextView) grid.findViewHolderForAdapterPosition(ch).itemView.findViewById(id)).getText().toString();
    }

    /** Every cell shows the speaker name, CHn and gain that the device holds, as often as the page is shown. */
    private void assertGridShowsTheDevice() {
        for (int ch = 0; ch < 10; ch++) {
            Object[] speaker = h.device.request(45, ch);
            Object[] gain = h.device.request(49, ch);
            assertEquals(h.activity.getString(HandlerUtil.getChannelName((int) speaker[1], (int) speaker[2])),
                    cell(ch, R.id.tv_speak_type));
            assertEquals("CH" + (ch + 1), cell(ch, R.id.tv_channel_name));
            assertEquals("" + gain[2], cell(ch, R.id.tv_vol));
        }
    }

    @Test
    public void j19OutputOverviewShowsEachOutputAsTheDeviceHoldsIt() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        h.click(R.id.tv_output);
        h.idle(300);
        assertGridShowsTheDevice();
        // The device's default layout routes CH10 to the sub (6, 6).
        assertEquals(h.activity.getString(R.string.ch_router_sub), cell(9, R.id.tv_speak_type));

        // The device's values change while another page is shown; showing the page again reads them.
        h.click(R.id.tv_main);
        h.device.request(50, 3, 0, 41, 0);
        h.device.request(46, 8, 7, 0);
        h.click(R.id.tv_output);
        h.idle(300);
        assertEquals("41", cell(3, R.id.tv_vol));
        assertGridShowsTheDevice();
    }
}
