/*
 * Drives the screens opened from a running meeting client under Robolectric against a local
 * MeetingServer, with Bob as a raw WCP room connection whose received messages are copied into
 * m_BobReceived. setUp starts the server for each test; join launches the screen class iMeetingApp
 * picks for the intent, waits for login, then joins Bob with a role and waits until the client
 * lists a second user. bobSends and bobGets exchange PDUs with the client, find looks up views by
 * resource name, and started and tapSettingsRow follow the screens the client opens. tearDown
 * expects m_Main to be set, which every test does through join or directly.
 */
package pelbezo.imeeting;

import static pelbezo.imeeting.MeetingJoinTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pelbezo.av.IPCameraMgr;
import pelbezo.docview.PPTView;
import pelbezo.docview.VPDocImageView;
import pelbezo.imeeting.viewcontroller.DetailedInfoActivity;
import pelbezo.imeeting.viewcontroller.IPCameraActivityHD;
import pelbezo.imeeting.viewcontroller.IPCameraActivityTV;
import pelbezo.mtmgr.PDU.ChatPDU;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;
import pelbezo.mtmgr.PDU.RequestNamingPDU;
import pelbezo.wcp.IWCPConnection;
import pelbezo.wcp.IWCPConnectionSink;
import pelbezo.wcp.WCP;
import standin.MeetingServer;

/**
 * The meeting screens opened from the running meeting client (MainActivity against the stand-in
 * meeting server), with Bob as a second participant on the wire.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {
    private MeetingServer m_Server;
    private ActivityController<MainActivity> m_Main;
    private IWCPConnection m_Bob;
    /**
     * Filled from the connection's sink and drained by bobGets; each test gets a fresh queue with
     * its instance.
     */
    private final LinkedBlockingQueue<ByteBuffer> m_BobReceived = new LinkedBlockingQueue<ByteBuffer>();

    @Before
    public void setUp() throws Exception {
        m_Server = MeetingServer.start(7000, 7001);
    }

    @After
    public void tearDown() {
        if (m_Bob != null) {
            m_Bob.disconnect();
        }
        // Not null-checked: every test assigns m_Main before it can fail.
        m_Main.destroy();
        m_Server.stop();
    }

    private MainActivity join(String listenType) throws Exception {
        return join(listenType, (short) 4);
    }

    // Alice's client joins meeting 4720 with listenType, Bob joins on the wire with bobRole
    private MainActivity join(String listenType, short bobRole) throws Exception {
        Intent intent = new Intent().putExtra("ServerIP", "127.0.0.1").putExtra("MeetId", "4720")
                .putExtra("userId", "5001").putExtra("NickName", "Alice").putExtra("listenType", listenType)
                .putExtra("timesId", "1");
        m_Main = (ActivityController) Robolectric.buildActivity(iMeetingApp.getInstance().getMainActivityClass(intent), intent).setup();
        run(20000, MeetingMgr.getInstance()::isMeetingLogined);
        assertTrue(MeetingMgr.getInstance().isMeetingLogined());
        m_Bob = WCP.createWCPConnection();
        m_Bob.setSink(new IWCPConnectionSink() {
            public void onConnect(IWCPConnection sender, int reason) {
            }

            public void onDisconnect(IWCPConnection sender, int reason) {
            }

            public void onReceive(IWCPConnection sender, ByteBuffer data) {
                // Each buffer is copied from its position to its limit into a new buffer, so
                // reading it later does not depend on the delivered one.
                m_BobReceived.add((ByteBuffer) ByteBuffer.allocate(data.remaining()).put(data.duplicate()).flip());
            }
        });
        m_Bob.connect("127.0.0.1", 7001, (byte) 49);
        JoinMeetingPDU join = new JoinMeetingPDU();
        join.dwMeetingID = 4720;
        join.szNickName = "Bob";
        join.ullWebUserID = 5002;
        join.wUserRole = bobRole;
        // The pause lets Bob's connection come up before the join is sent.
        Thread.sleep(500);
        bobSends(join);
        // Waits up to 3 s until the client counts more than one user with status 0, that is, until
        // it has Bob.
        run(3000, () -> UserMgr.getInstance().getUsersWithStatus(0).size() > 1);
        return m_Main.get();
    }

    private void bobSends(IPDU pdu) {
        // PDUs are encoded into a fixed 1000-byte buffer; flip limits the send to the encoded
        // bytes.
        ByteBuffer buf = ByteBuffer.allocate(1000);
        pdu.encode(buf);
        buf.flip();
        m_Bob.send(buf);
    }

    private ByteBuffer bobGets(short cmd) throws Exception {
        // Skips messages of one byte or less and those with another command; skipped messages are
        // lost to later calls. Returns null once nothing arrives for 5 s, which tests use to prove
        // a message was not sent.
        for (ByteBuffer msg; (msg = m_BobReceived.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (msg.remaining() > 1 && msg.order(ByteOrder.LITTLE_ENDIAN).getShort(0) == cmd) {
                return msg;
            }
        }
        return null;
    }

    private static View find(Activity activity, String idName) {
        // Looks the id up by resource name in the activity's package, so views are named as in the
        // layout.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    // the main screen's button opens the settings page; the row holding key (or the value key) is tapped
    private Activity tapSettingsRow(MainActivity main, String button, String key) {
        // Rows are maps: a row holding key as a map key is clicked as a list item, a row holding
        // key as a value gets its check view clicked. Every matching row is acted on, not only the
        // first, and the looper is idled afterwards so the taps take effect.
        find(main, button).performClick();
        Activity page = started(main, DetailedInfoActivity.class);
        ListView list = (ListView) find(page, "detailed_info_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            java.util.Map<?, ?> row = (java.util.Map<?, ?>) list.getAdapter().getItem(i);
            if (row.containsKey(key)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            } else if (row.containsValue(key)) { // a switch row
                list.getAdapter().getView(i, null, list).findViewById(R.id.detailed_item_check).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return page;
    }

    // the next screen the activity started (permission requests skipped), which must be cls
    private static <T extends Activity> T started(Activity activity, Class<T> cls) {
        // Started intents without a component, such as permission requests, are skipped until the
        // first explicit one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The next screen is built from the very intent the activity started, so it gets the same
        // extras.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event's down time and event time are both now, at y 10; idling afterwards lets the
        // view's handling finish.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chatPhotoIsUploadedAndNamedInAChatMessage() throws Exception {
        MainActivity main = join("-2");
        // A 64x48 JPEG in the cache dir stands as the photo the user picks.
        File picked = new File(main.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        main.getChatViewController().doIntoAlbum();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Requests for a result are read until the pick intent; the result below answers that
        // intent with the file's Uri.
        while (!Intent.ACTION_PICK.equals(pick.getAction())) { // the presenter's desktop share asks first
            pick = shadowOf(main).getNextStartedActivityForResult().intent;
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ChatUploadImageActivity upload = started(main, ChatUploadImageActivity.class);

        // no WebDAV server: the upload fails and the screen stays
        WebDAVServerMgr.getInstance().enbleWebDAVServer(false);
        find(upload, "btn_photosure").performClick();
        run(3000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("很抱歉，上传图片失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!upload.isFinishing());
        WebDAVServerMgr.getInstance().enbleWebDAVServer(true);

        find(upload, "btn_rotation").performClick();
        find(upload, "btn_photosure").performClick();
        // After rotating, the send must finish the screen and send Bob a chat message (command
        // -32198).
        run(5000, upload::isFinishing);
        ChatPDU chat = new ChatPDU();
        chat.decode(bobGets((short) -32198));
        String content = chat.ChatList.get(0).m_content;
        assertEquals("1", chat.ChatList.get(0).PropMap.get(ChatPDU.CONIMAGE));
        // The message content has one character on each side of the stored path; the path with a
        // leading slash looks up the uploaded bytes in the server's WebDAV files.
        byte[] stored = m_Server.m_WebDAV.files.get("/" + content.substring(1, content.length() - 1));
        Bitmap image = android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The 64x48 picture comes back taller than wide after the rotation.
        assertTrue(image.getHeight() > image.getWidth()); // rotated
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aRecalledChatLeavesTheDesktopShareFloatAndTheOthersStay() throws Exception {
        // Overlays are allowed before join, so the chat float can be shown once the desktop share
        // starts.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = join("-2");
        run(20000, DSMeetingMgr.getInstance()::isMeetingLogined);
        // the presenter shares the desktop: the capture service shows the chat float
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<pelbezo.av.DesktopCaptureService> service =
                Robolectric.buildService(pelbezo.av.DesktopCaptureService.class).create();
        // Binding the capture service returns the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, pelbezo.av.DesktopCaptureService.class), service.get().onBind(null));
        pelbezo.av.DesktopCaptureMgr.getInstance().startMediaProjectionService(main);
        // Answers the projection request the client started with RESULT_OK, which starts the
        // capture.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        run(2000, DesktopShareMgr.getInstance()::isDesktopCapture);
        for (String text : new String[]{"first", "second"}) {
            ChatPDU chat = new ChatPDU();
            chat.PropMap.put(ChatPDU.SENDERNAME, "Bob");
            chat.ChatList.add(new pelbezo.mtmgr.PDU.ChatInfo());
            chat.ChatList.get(0).m_content = text;
            bobSends(chat);
        }
        ListView list = null;
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                main.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
            // The first window view that holds the chat float list is kept.
            list = list != null ? list : (ListView) v.findViewById(R.id.chat_float_listView);
        }
        ListView shown = list;
        run(3000, () -> shown.getAdapter().getCount() == 2);
        ChatPDU recall = new ChatPDU(); // the first message, by the index the room gave it
        // The recall names only the index the first message was given, taken from the list's own
        // item.
        recall.PropMap.put(ChatPDU.CHATINDEX, ((ChatPDU) shown.getAdapter().getItem(0)).PropMap.get(ChatPDU.CHATINDEX));
        pelbezo.av.DesktopCaptureMgr.getInstance().onDelete(recall);
        // Checked with no wait: onDelete must remove just that message, leaving "second".
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("second", ((ChatPDU) shown.getAdapter().getItem(0)).ChatList.get(0).m_content);
        DesktopShareMgr.getInstance().stopDesktopCapture();
        service.destroy();
    }

    @Test
    public void chatTypedIsSentAndAnswersShowUntilClassOverDisablesTheInput() throws Exception {
        MainActivity main = join("-2");
        TextView input = (TextView) find(main, "main_chat_input"), messages = (TextView) find(main, "main_chat_list");
        View send = find(main, "main_chat_send");
        // Sent while empty; the first chat Bob reads must therefore be the typed text, proving
        // nothing went out here.
        send.performClick(); // empty: not sent
        input.setText("你好");
        send.performClick();
        ChatPDU chat = new ChatPDU();
        chat.decode(bobGets((short) -32198));
        assertEquals("你好", chat.ChatList.get(0).m_content);
        assertEquals("Alice", chat.getSenderName());

        ChatPDU answer = new ChatPDU();
        answer.PropMap.put(ChatPDU.SENDERNAME, "Bob");
        answer.ChatList.add(new pelbezo.mtmgr.PDU.ChatInfo());
        answer.ChatList.get(0).m_content = "收到";
        bobSends(answer);
        run(3000, () -> messages.getText().toString().contains("收到"));
        // The list must show both lines in order, each as sender, colon and text.
        assertEquals("Alice: 你好\nBob: 收到", messages.getText().toString());

        find(main, "main_class_over").performClick();
        // The class-over click must disable both the input and the send button.
        assertTrue(!input.isEnabled() && !send.isEnabled());
    }

    @Test
    public void callHostReachesTheHostAndWithoutOneTips() throws Exception {
        // Bob joins with role 64, so a host is present for the first call.
        MainActivity main = join("-2", (short) 64);
        find(main, "main_call_host").performClick();
        // The call must reach Bob as command -31475 and give the success toast.
        assertNotNull(bobGets((short) -31475));
        run(1000, () -> false);
        assertEquals("呼叫助教发送成功", ShadowToast.getTextOfLatestToast());

        m_Bob.disconnect();
        m_Bob = null;
        // Once Bob has left and only Alice is counted, the second call must give the other toast.
        run(3000, () -> UserMgr.getInstance().getUsersWithStatus(0).size() == 1);
        find(main, "main_call_host").performClick();
        run(1000, () -> false);
        assertEquals("当前无助教", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rollCallSlideSignsIn() throws Exception {
        MainActivity main = join("0");
        RequestNamingPDU start = new RequestNamingPDU();
        // A 30 s roll call; the tips show a prompt with the time left.
        start.wTime = 30;
        bobSends(start);
        TextView tips = (TextView) find(main, "rollcall_tips");
        run(3000, () -> tips.getText().length() > 0);
        assertTrue(tips.isShown());
        assertTrue(tips.getText().toString().startsWith("下方右滑签到，还剩"));
        View block = find(main, "rollcall_sliderblock_layout");
        // Slide distances are taken from the slide layout's width.
        int width = find(main, "rollcall_slide_layout").getWidth();

        // too short a slide: back to the start, nothing sent
        touch(block, MotionEvent.ACTION_DOWN, 5);
        // Half the width is too short: on release the block's leftMargin must be back at 0.
        touch(block, MotionEvent.ACTION_MOVE, width / 2);
        touch(block, MotionEvent.ACTION_UP, width / 2);
        assertEquals(0, ((android.widget.RelativeLayout.LayoutParams) block.getLayoutParams()).leftMargin);

        touch(block, MotionEvent.ACTION_DOWN, 5);
        // Moves in 40-pixel steps from 20 to the full width, then releases at the width, which
        // must send the reply.
        for (int x = 20; x < width; x += 40) {
            touch(block, MotionEvent.ACTION_MOVE, x);
        }
        touch(block, MotionEvent.ACTION_UP, width);
        ReplyNamingPDU reply = new ReplyNamingPDU();
        reply.decode(bobGets((short) -32206));
        assertEquals(MeetingMgr.myUserID(), reply.dwUserID);
        // The reply's entry 2 is read as little-endian and its int at 16 must be above 2.
        ByteBuffer track = ByteBuffer.wrap(reply.MemInfoMap.get((byte) 2)).order(ByteOrder.LITTLE_ENDIAN);
        assertTrue(track.getInt(16) > 2);
        run(3000, () -> tips.getText().toString().contains("签到成功"));
        assertEquals("恭喜，签到成功哦~", tips.getText().toString());

        // a roll call ended before its time is up sends no timeout answer
        run(3000, () -> !tips.isShown());
        // A 2 s roll call, ended by the server with command -32204 before its time runs out.
        start.wTime = 2;
        bobSends(start);
        run(3000, tips::isShown);
        assertTrue(tips.isShown());
        m_Server.command("send -32204");
        run(3000, () -> !tips.isShown());
        assertTrue(!tips.isShown());
        run(3000, () -> false);
        // After 3 more seconds and the 5 s of bobGets, no reply (command -32206) may have been
        // sent.
        assertNull(bobGets((short) -32206));
    }

    @Test
    public void settingsPageSavesTheChoices() throws Exception {
        MainActivity main = join("0");
        // Tapping denoiseHigh must store denoiseStatus 2, and the third row must show Alice with
        // her web id.
        ListView rows = (ListView) find(tapSettingsRow(main, "main_setting", "denoiseHigh"), "detailed_info_list");
        assertTrue(((java.util.Map<?, ?>) rows.getAdapter().getItem(2)).containsValue("Alice(WEBID:5001)"));
        assertEquals(2, iMeetingApp.getInstance().getpreint("denoiseStatus", 1));
        // The settings button is pressed again, so the second tap runs on a newly opened page.
        tapSettingsRow(main, "main_setting", "cameraBack");
        assertEquals(1, iMeetingApp.getInstance().getpreint("cameraType", 0));
    }

    @Test
    public void teacherAllowsPublicChatOnTheClassAuthorityPage() throws Exception {
        Intent intent = new Intent().putExtra("ServerIP", "127.0.0.1").putExtra("MeetId", "4720")
                .putExtra("userId", "5001").putExtra("NickName", "Alice").putExtra("listenType", "-3").putExtra("timesId", "1");
        // Started directly as the teacher screen with listenType -3.
        ActivityController<MainActivityTeacher> teacher = Robolectric.buildActivity(MainActivityTeacher.class, intent).setup();
        m_Main = (ActivityController) teacher;
        run(20000, MeetingMgr.getInstance()::isMeetingLogined);
        // Bit 1 of the attendees' default privileges must be off before the tap and on after it.
        assertEquals(0, PrivilegeMgr.getInstance().getAttendeeDefaultPriv() & 1);
        tapSettingsRow(teacher.get(), "main_authority", "PrivPublicChat");
        assertEquals(1, PrivilegeMgr.getInstance().getAttendeeDefaultPriv() & 1);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void ipCameraIsFoundEnabledAndSaved() throws Exception {
        // An open socket on a free local port, so the camera's URL points at something that
        // accepts connections.
        java.net.ServerSocket camera = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        // The property describes one camera whose URL points at that socket, with the same user
        // and password typed below.
        System.setProperty("onvif.cameras", "cam1|rtsp://127.0.0.1:" + camera.getLocalPort() + "/live|admin|123");
        try {
            Intent intent = new Intent().putExtra("ServerIP", "127.0.0.1").putExtra("MeetId", "4720").putExtra("IPVCamera", "1")
                    .putExtra("userId", "5001").putExtra("NickName", "Alice").putExtra("listenType", "0").putExtra("timesId", "1");
            m_Main = (ActivityController) Robolectric.buildActivity(iMeetingApp.getInstance().getMainActivityClass(intent), intent).setup();
            run(20000, MeetingMgr.getInstance()::isMeetingLogined);
            Activity page = tapSettingsRow(m_Main.get(), "main_setting", "cameraIPCamera");
            Activity ipc = started(page, IPCameraActivityHD.class);
            ListView devices = (ListView) find(ipc, "listView_device");
            run(5000, () -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
            ((TextView) find(ipc, "edit_user")).setText("admin");
            ((TextView) find(ipc, "edit_pwd")).setText("123");
            // Picking the found device with the typed credentials must fill the URL field with the
            // camera's address.
            devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
            TextView url = (TextView) find(ipc, "edit_url");
            run(5000, () -> url.getText().length() > 0);
            assertEquals("rtsp://127.0.0.1:" + camera.getLocalPort() + "/live", url.getText().toString());

            // only rtsp and rtmp play
            url.setText("http://127.0.0.1/live");
            // An http URL must be refused with the protocol message and not be used.
            find(ipc, "btn_switch").performClick();
            assertEquals("仅支持rtsp与rtmp协议", ((TextView) find(ipc, "label_msg")).getText().toString());

            url.setText("rtsp://127.0.0.1:" + camera.getLocalPort() + "/live");
            find(ipc, "btn_switch").performClick();
            // An rtsp URL must start the camera, and the saved config must hold that URL.
            run(5000, IPCameraMgr::queryConfigUsing);
            assertEquals("摄像头启动成功", ((TextView) find(ipc, "label_msg")).getText().toString());
            assertEquals(url.getText().toString(), IPCameraMgr.queryConfigUrl());
        } finally {
            // Cleared in finally, so the property and socket do not outlive a failed test.
            System.clearProperty("onvif.cameras");
            camera.close();
        }
    }

    // the visible page's answer to script
    private static String eval(PPTView ppt, String script) {
        // Runs script in each visible WebView child and keeps the last answer; idling the looper
        // lets the callbacks run. The answer is JSON, so a string comes back in quotes, and it is
        // null if no child is visible.
        final String[] value = {null};
        for (int i = 0; i < ppt.getChildCount(); i++) {
            if (ppt.getChildAt(i).getVisibility() == View.VISIBLE) {
                ((android.webkit.WebView) ppt.getChildAt(i)).evaluateJavascript(script, v -> value[0] = v);
            }
        }
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    @Test
    public void docViewsShowTheSlideStepAndDrawOverThePage() throws Exception {
        MainActivity main = join("0");
        PPTView ppt = new PPTView(main);
        ppt.initWebView();
        // Loads h5ppt.html from the test resources and waits until the view reports it is ready.
        ppt.gotoSlide(getClass().getResource("/h5ppt.html").toURI().toString(), false);
        run(3000, ppt::isOK);
        assertTrue(ppt.isOK());
        ppt.gotoAnim(2);
        run(1000, () -> false);
        assertEquals("\"1,2\"", eval(ppt, "VPCurrentStatus()"));
        ppt.gotoAnim(3);
        run(1000, () -> false);
        assertEquals("\"1,3\"", eval(ppt, "VPCurrentStatus()"));
        // a step the page refuses leaves it where it was
        ppt.gotoAnim(9);
        run(1000, () -> false);
        assertEquals("\"1,3\"", eval(ppt, "VPCurrentStatus()"));

        VPDocImageView page = new VPDocImageView(main);
        // Laid out at 40x30, the page must hand the draw listener a rect covering its whole
        // bounds.
        page.layout(0, 0, 40, 30);
        final android.graphics.Rect[] drawn = {null};
        page.setOnDrawListener((canvas, rc) -> drawn[0] = rc);
        page.draw(new android.graphics.Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(new android.graphics.Rect(0, 0, 40, 30), drawn[0]);
    }

    @Test
    @Config(qualifiers = "sw600dp-television")
    public void tvSubCameraConfigIsSaved() throws Exception {
        // IPCameraMgr writes the six default configs when it is made; each test starts with empty preferences
        java.lang.reflect.Field instance = IPCameraMgr.class.getDeclaredField("_instance");
        // Setting the singleton to null makes IPCameraMgr be built again for this test.
        instance.setAccessible(true);
        instance.set(null, null);
        // The TV mode is set before the screen starts, so the client chooses the TV camera screen.
        shadowOf((android.app.UiModeManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.UI_MODE_SERVICE)).setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION);
        Intent intent = new Intent().putExtra("ServerIP", "127.0.0.1").putExtra("MeetId", "4720").putExtra("IPVCamera", "1")
                .putExtra("HelperIDByUser", "9").putExtra("userId", "5001").putExtra("NickName", "Alice")
                .putExtra("listenType", "0").putExtra("timesId", "1");
        m_Main = (ActivityController) Robolectric.buildActivity(iMeetingApp.getInstance().getMainActivityClass(intent), intent).setup();
        run(20000, MeetingMgr.getInstance()::isMeetingLogined);
        Activity tv = started(tapSettingsRow(m_Main.get(), "main_setting", "cameraIPCamera"), IPCameraActivityTV.class);
        // The third sub-camera button edits the entry at index 2 of the saved list.
        find(tv, "btn_subCamera3").performClick();
        TextView url = (TextView) find(tv, "edit_url");
        url.setText("ftp://127.0.0.1/cam");
        // An ftp URL must be refused with the protocol message and not be saved.
        find(tv, "btn_save").performClick();
        assertEquals("仅支持rtsp与rtmp协议", ((TextView) find(tv, "label_msg")).getText().toString());
        url.setText("rtsp://127.0.0.1:8554/student");
        find(tv, "btn_save").performClick();
        assertEquals("保存完成", ((TextView) find(tv, "label_msg")).getText().toString());
        // The rtsp URL must be saved at index 2 along with that entry's name.
        IPCameraMgr.IPCInfo saved = IPCameraMgr.querySubCameraConfig().get(2);
        assertEquals("学生跟踪", saved.name);
        assertEquals("rtsp://127.0.0.1:8554/student", saved.url);
        // the camera agent's start flag would outlive this test
        java.lang.reflect.Field byUser = pelbezo.vpagent.VPAgentMeetingMgr.class.getDeclaredField("m_biVPVideoStartedByUser");
        byUser.setAccessible(true);
        // Resetting the flag through reflection keeps it from carrying over into later tests.
        byUser.set(pelbezo.vpagent.VPAgentMeetingMgr.getInstance(), false);
    }
}
