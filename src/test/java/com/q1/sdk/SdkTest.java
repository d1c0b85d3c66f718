/*
 * Tests SdkBizDataApi's action tracking and CallbackManager's result delivery against the local
 * PayServer, which records each uploaded action code and report. Action codes come from the suffix
 * of a view id's resource name. Uploads happen on activity stop and return and at the end of a
 * seek bar drag, and list clicks are only logged. Each test gets a fresh server and a
 * re-initialised SdkManager with app id "app1".
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.q1.Waits;
import com.q1.sdk.analytics.SdkBizDataApi;
import com.q1.sdk.bo.FreeBo;
import com.q1.sdk.callback.CallbackManager;
import com.q1.sdk.config.UserConfig;
import com.q1.sdk.core.SdkManager;
import com.q1.sdk.helper.PayHelper;
import com.q1.stub.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private PayServer server;

    @Before
    public void init() {
        server = PayServer.start();
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), new UserConfig("app1", "demo", server.baseUrl()));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void actionCodeFromViewId() {
        // The upper-cased suffix of "btn_confirm_pay_bc_py05" gives "PY05". A name without such a
        // suffix gives "", and so does id 0, whose name lookup fails.
        assertEquals("PY05", SdkBizDataApi.getActionCode(R.id.btn_confirm_pay_bc_py05));
        assertEquals("", SdkBizDataApi.getActionCode(R.id.tv_price));
        assertEquals("", SdkBizDataApi.getActionCode(0));
    }

    @Test
    public void stopThenResumeUploadsActionCodes() {
        // The scene code is set before the activity exists, so the later return reports it.
        PayHelper.reportScene("PY");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // A resume with no stop before it uploads nothing; the stop uploads the user action code,
        // and the return the scene code and the user action code.
        controller.pause().stop();
        // Uploads are asynchronous, so the test waits for the count instead of reading the list at
        // once.
        Waits.until(() -> server.actions().size() == 1);
        controller.restart().start().resume();
        Waits.until(() -> server.actions().size() == 3);
        List<String> actions = server.actions();
        assertEquals("UA00", actions.get(0));
        // The two uploads made on return can arrive in either order, so they are compared as a
        // set.
        assertEquals(Set.of("PY01", "UA00"), new HashSet<>(actions.subList(1, 3)));
        // Each report carries the app id from the config passed to init.
        assertEquals("app1", server.reports().get(0).get("appId"));
    }

    @Test
    public void finishedSeekBarDragUploadsItsCodeAndReachesTheGame() {
        final List<Integer> stops = new ArrayList<>();
        SeekBar seekBar = new SeekBar(RuntimeEnvironment.getApplication());
        // This id's resource name ends in "py03", which gives the code "PY03".
        seekBar.setId(R.id.ll_wechat_bc_py03);
        // The wrapper tracks the drag and still forwards each event to the game's listener, as the
        // stops list shows.
        SeekBar.OnSeekBarChangeListener listener = SdkBizDataApi.trackSeekBar(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
                stops.add(bar.getId());
            }
        });
        seekBar.setOnSeekBarChangeListener(listener);
        // The listener is called directly instead of simulating a drag. Start and stop together
        // make exactly one upload.
        listener.onStartTrackingTouch(seekBar);
        listener.onStopTrackingTouch(seekBar);
        Waits.until(() -> server.actions().size() == 1);
        assertEquals(List.of("PY03"), server.actions());
        assertEquals(List.of(R.id.ll_wechat_bc_py03), stops);
    }

    @Test
    public void listClicksAreLogged() {
        // Null parent and view are accepted; only the positions reach the log.
        SdkBizDataApi.trackAdapterView(null, null, 2);
        SdkBizDataApi.trackAdapterViewGroup(null, null, 1, 3);
        String logs = ShadowLog.getLogsForTag("Q1SDK").toString();
        assertTrue(logs, logs.contains("position = 2") && logs.contains("groupPosition = 1; childPosition = 3"));
    }

    @Test
    public void resultReachesTheGamesListener() {
        final List<FreeBo> results = new ArrayList<>();
        CallbackManager.getInstance().setFreeListener(results::add);
        // Dispatch is synchronous, so the result can be read on the next line.
        CallbackManager.getInstance().dispatchFreeResult(1002, "unpaid");
        assertEquals(1002, results.get(0).code);
        assertEquals("unpaid", results.get(0).message);
    }
}
