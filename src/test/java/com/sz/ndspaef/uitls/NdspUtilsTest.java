/*
 * Builds frames with NdspUtils.packageCode and feeds them back through handlerResult, checking
 * which MsgEvents come out. A 0x87 frame carrying GBK JSON must yield one 1017 event whose
 * currentSong holds that JSON. A 0x83 frame cut to 8 bytes must post nothing, while the whole
 * frame posts its playState. Asserts follow each call with no waiting, relying on EventBus
 * delivering to the subscriber on the posting thread.
 */
package com.sz.ndspaef.uitls;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.sz.ndspaef.bean.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NdspUtilsTest {
    private final List<MsgEvent> events = new ArrayList<>();
    private NdspUtils utils;

    @Subscribe
    public void onEvent(MsgEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // A fresh init and registration before each test; events starts empty because each test
        // gets a new instance.
        utils = NdspUtils.init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance from collecting events posted while later tests run.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void currentSongReplyBecomesThePlayerPagesEvent() throws Exception {
        String song = "{\"ID\":3,\"Total\":5,\"PlayedTime\":12,\"TotalTime\":200,\"PlayPause\":1,"
                + "\"ALL\":0,\"Random\":0,\"Song\":\"夜曲.mp3\",\"Dir\":\"Rock\"}";

        // The song name is sent as GBK bytes, and it only comes back as the same text if
        // handlerResult decodes with the same charset.
        utils.handlerResult(utils.packageCode((byte) 0x87, song.getBytes("GBK")));

        assertEquals(1, events.size());
        assertEquals(1017, events.get(0).getType());
        JSONObject current = JSONObject.parseObject(events.get(0).getData().getString("currentSong"));
        assertEquals(3, current.getIntValue("ID"));
        assertEquals("夜曲.mp3", current.getString("Song"));
    }

    @Test
    public void aPlayStateReplyCutShortIsDropped() {
        byte[] state = utils.packageCode((byte) 0x83, new byte[]{1, 0, 1});

        // Only the first 8 bytes of the frame are passed: handlerResult must drop it, while the
        // whole frame then posts playState 1.
        utils.handlerResult(Arrays.copyOf(state, 8));
        assertEquals(0, events.size());
        utils.handlerResult(state);
        assertEquals(1, events.get(0).getData().getIntValue("playState"));
    }
}
