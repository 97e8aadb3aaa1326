/*
 * Calls the WeltaNia entry points against the loopback U2Server and checks what they leave behind:
 * strings in results, records in the devtools Provider, and what Robolectric saw (log lines,
 * toasts, started activities, permission requests). record and logged search those outputs. idle
 * moves the paused main looper's clock so delayed work runs. Some tests also reach static fields
 * of U2SDKService and SdkInfo directly.
 */
package com.weltania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.core.SdkInfo;
import com.weltania.android.utils.BRDevtool;
import com.weltania.devtools.Provider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

public class WeltaNiaTest extends SdkTestBase {

    /**
     * Returns the earliest record whose uri contains path, or null, in which case the next
     * getAsString fails the test. A broad path such as "/event/" matches whichever event was
     * inserted first.
     */
    private ContentValues record(String path) {
        for (ContentValues r : Provider.RECORDS) {
            if (r.getAsString("uri").contains(path)) {
                return r;
            }
        }
        return null;
    }

    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * idleFor moves the main looper clock forward and runs every task due by then, so idle(0) runs
     * only what is due now.
     */
    private void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Under Robolectric (a JVM) BRDevtool's offset 4 names the entry's caller, one frame above the
    // entry that Android names; these helpers stand where the entry's methods stand on Android.
    private void onUpRole() {
        WeltaNia.onUpRole(state, new WeltaNiaRole("r1", "Aster", "12", "s1", "Server 1", "3500"));
    }

    private void onActivityResult() {
        WeltaNia.onActivityResult(130, Activity.RESULT_OK, new Intent("done"));
    }

    private void onRequestPermissionsResult() {
        WeltaNia.onRequestPermissionsResult(130, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
    }

    @Test
    public void startOpensDevtoolsAndRecordsLoadVersionAndChannel() {
        // The devtools DebugActivity is started from the activity set up in startStandIns.
        assertEquals("com.weltania.devtools.ui.DebugActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The records below are read only after 2 s of looper time have run.
        idle(2);
        assertEquals("true", record("/code/").getAsString("data[5]"));
        assertEquals("9.6.4", record("/event/WeltaNia").getAsString("data[3]"));
        ContentValues channel = record("/event/Channel");
        assertEquals("U2Game", channel.getAsString("data[3]"));
        assertEquals("{\"flag\":\"bryq\",\"code\":\"bryq_sdk\"}", channel.getAsString("data[4]"));
    }

    @Test
    public void loginGivesUidAndBalancesAndFailureReachesGame() throws Exception {
        initAndLogin();
        assertEquals(10, U2SDKService.flb);
        // Delta 0 means these floating fields must match exactly.
        assertEquals(100, U2SDKService.ttb, 0);
        assertEquals(20, U2SDKService.djq, 0);
        assertEquals(30, U2SDKService.startCoin, 0);

        // The server reads this same object, so the next login finds no game with appId 9, and its
        // failure message reaches the listener as the value.
        data.getJSONArray("games").getJSONObject(0).put("appId", 9);
        WeltaNia.onLogin(false);
        awaitResult("login false 游戏或应用不存在");
    }

    @Test
    public void initFailsWhenIdsAreMissing() throws Exception {
        // Called first so the static sConfig is filled before the ids are taken out; the finally
        // block puts null back so the trimmed Properties goes away with this test.
        SdkInfo.getParams("U2GameId", "");
        Properties config = ReflectionHelpers.getStaticField(SdkInfo.class, "sConfig");
        config.remove("U2GameId");
        config.remove("U2AppId");
        try {
            WeltaNia.onInit(state);
            awaitResult("init false 游戏或应用不存在");
        } finally {
            ReflectionHelpers.setStaticField(SdkInfo.class, "sConfig", null);
        }
    }

    @Test
    public void logoutFromGameAndFromU2ReachTheGame() throws Exception {
        WeltaNia.onInit(state);
        awaitResult("init true ");
        WeltaNia.onLogout(state);
        // Both this logout through U2BridgeDelegate and the game's own call end as "logout true "
        // with an empty value, hence a count of 2; the message passed here does not appear.
        U2BridgeDelegate.bridge.logout("账号已在别处登录");
        assertEquals(2, Collections.frequency(results, "logout true "));
    }

    @Test
    public void exitReachesTheGame() {
        WeltaNia.onExit();
        // No await: the exit answer must already be the only entry when onExit returns.
        assertEquals(Collections.singletonList("exit true "), results);
    }

    @Test
    public void floatingIsRecordedAndLogged() {
        WeltaNia.onFloating(true);
        // Also checked without waiting, so onFloating logs and records before it returns.
        assertTrue(logged("WeltaNia", "onFloating...start...true"));
        assertEquals("true", record("/event/").getAsString("data[5]"));
    }

    @Test
    @Config(qualifiers = "land")
    public void lifecycleReachesU2Hooks() throws Exception {
        WeltaNia.onInit(state);
        awaitResult("init true ");
        // The "land" qualifier makes the configuration landscape; the flag is cleared first so the
        // assertion shows the lifecycle callbacks set it again.
        U2SDKService.appIsLandscape = false;
        Robolectric.buildActivity(Activity.class).setup().stop();
        assertTrue(U2SDKService.appIsLandscape);
        assertTrue(logged("U2SDK", "onActivityRestart"));
        assertTrue(logged("U2SDK", "onActivityResume"));
        assertTrue(logged("U2SDK", "onActivityStop"));
    }

    @Test
    public void activityAndPermissionResultsAreForwardedAndRecorded() {
        onActivityResult();
        onRequestPermissionsResult();
        assertTrue(logged("WeltaNia", "onActivityResult...start...130...-1...Intent { act=done }"));
        assertTrue(logged("WeltaNia", "onRequestPermissionsResult...start...130...[android.permission.WRITE_EXTERNAL_STORAGE]...[0]"));
        ContentValues result = record("/event/onActivityResult");
        // data[3] is the caller, here this test class; data[5] onward hold the arguments 130, -1
        // (RESULT_OK) and the intent's toString.
        assertEquals(getClass().getName(), result.getAsString("data[3]"));
        assertEquals("130", result.getAsString("data[5]"));
        assertEquals("-1", result.getAsString("data[6]"));
        assertEquals("Intent { act=done }", result.getAsString("data[7]"));
        ContentValues permission = record("/event/onRequestPermissionsResult");
        // The log above prints the array in bracket text, while the record stores it as a JSON
        // array.
        assertEquals("[\"android.permission.WRITE_EXTERNAL_STORAGE\"]", permission.getAsString("data[6]"));
    }

    @Test
    public void emptyItemsTakeNoSlotAndNestedArraysAreFlattened() {
        // Five items fill four slots from data[3]: "a", then 1 and "" from the flattened array,
        // then "{}"; the top-level "" takes none, and the list and state together fill only
        // data[6].
        BRDevtool.getInstance().sendEvent("Slots", "a", "", new Object[]{1, ""}, Collections.emptyList(), state);
        ContentValues slots = record("/event/Slots");
        assertEquals("a", slots.getAsString("data[3]"));
        assertEquals("1", slots.getAsString("data[4]"));
        assertEquals("", slots.getAsString("data[5]"));
        assertEquals("{}", slots.getAsString("data[6]"));
        assertFalse(slots.containsKey("data[7]"));
    }

    @Test
    public void thirdUpRoleRecordArmsThePermissionTest() {
        // Taking the pending start-for-result off the queue lets the assertNull below see only
        // what onUpRole starts.
        shadowOf(game).getNextStartedActivityForResult(); // the devtools app's own, opened at start
        onUpRole();
        onUpRole();
        idle(5);
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // The third report shows the toast at once and, 3 s later, starts DebugActivity for result
        // with code 130.
        onUpRole();
        idle(0);
        assertEquals("3s后将进行测试, 5s内请勿操作游戏", ShadowToast.getTextOfLatestToast());
        idle(3);
        ShadowActivity.IntentForResult debug = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(130, debug.requestCode);
        assertEquals(BRDevtool.DebugActivity.class.getName(), debug.intent.getComponent().getClassName());
        // Robolectric only records started intents, so the activity is built here from that
        // intent; on setup it sets RESULT_OK and finishes itself.
        Activity debugActivity = Robolectric.buildActivity(BRDevtool.DebugActivity.class, debug.intent).setup().get();
        assertTrue(debugActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(debugActivity).getResultCode());

        // One more second brings the permission request on game, again with code 130, and the
        // closing toast.
        idle(1);
        assertEquals(130, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals("测试结束, 请手动点击设备返回功能完善测试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestStoragePermissionFromThePageAsksTheTopActivity() throws Exception {
        // Calls from a thread other than the main one; after join, idle(0) runs any work it left
        // on the main looper, and the request must land on game with code 130.
        Thread page = new Thread(() -> BRDevtool.getInstance().requestStoragePermission());
        page.start();
        page.join();
        idle(0);
        assertEquals(130, shadowOf(game).getLastRequestedPermission().requestCode);
    }
}
