/*
 * Robolectric tests of sharing to WeChat and QQ through the "/share/service" route provider, which
 * share() gets the same way the program does. The test plays the WeChat side: installWeChat
 * installs a package with the signature the SDK checks, sentToWeChat reads the request back from
 * the started intent, and answerFromWeChat sends a response through the SDK's messaging and builds
 * WXEntryActivity from it. QQ picture shares start PwrQQShareActivity directly with the extras
 * that qqPictureShare sets, and collect what it reports through PwrNotifyUtil. Native graphics
 * mode gives bitmaps real pixels, so PNGs encode and decode.
 */
package com.selmelia.powersdk.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrResults;
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack;
import com.selmelia.android.powersdk.base.interfaces.PwrRouteService;
import com.selmelia.android.powersdk.base.util.PwrNotifyUtil;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velvotro.powerapp.gongtt.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares from the app's start, through the route the program reaches PwrShareServiceImpl by.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PwrShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set from each success callback and reset to null by share(), so a stale answer can't pass
     * the next check.
     */
    private JSONObject answer;

    private final PwrCommonCallBack callBack = new PwrCommonCallBack() {
        @Override
        public void onSuccess(PwrResults pwrResults) {
            // The data of a successful result is a JSONObject whose callbackData holds status and
            // msg; answers with the fail status arrive here too.
            answer = ((JSONObject) pwrResults.getData()).getJSONObject("callbackData");
        }

        @Override
        public void onFailed(PwrResults pwrResults) {
            // Any onFailed ends the test, so every expected answer, failed shares included, must
            // come through onSuccess.
            throw new AssertionError(pwrResults.getMsg());
        }
    };

    @Test
    public void webPageAndPictureReachWeChatSdk() throws Exception {
        installWeChat();
        byte[] thumb = png(Color.BLUE, 8);
        // Port 0 takes a free local port; the server hands out the thumbnail at /t.png for the
        // share's imageUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/t.png", exchange -> {
            exchange.sendResponseHeaders(200, thumb.length);
            exchange.getResponseBody().write(thumb);
            exchange.close();
        });
        server.start();
        try {
            share("shareHtml", "{data:{platform:'Wechat',shareJson:{title:'会议通知',content:'周五开会',url:'https://example.com/n',"
                    + "imageUrl:'http://127.0.0.1:" + server.getAddress().getPort() + "/t.png'}}}");
        } finally {
            // The server stops right after share returns, so the thumbnail must already have been
            // fetched by then.
            server.stop(0);
        }
        SendMessageToWX.Req req = sentToWeChat();
        // Platform Wechat maps to the session scene; WechatMoments, below, maps to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("会议通知", req.message.title);
        assertEquals("周五开会", req.message.description);
        assertEquals("https://example.com/n", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The 8-pixel thumbnail reaches the request byte for byte.
        assertArrayEquals(thumb, req.message.thumbData);

        // The picture goes into the request's base64Image as NO_WRAP base64, with no line breaks.
        share("sharePicture", "{data:{platform:'WechatMoments',base64Image:'"
                + Base64.encodeToString(png(Color.RED, 4), Base64.NO_WRAP) + "'}}");
        req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(4, bitmap.getWidth());
        // The colour is checked with a margin rather than an exact value: pixel (1, 1) must be
        // almost pure red after the round trip.
        assertTrue(Color.red(bitmap.getPixel(1, 1)) > 240 && Color.green(bitmap.getPixel(1, 1)) < 16);
        // The thumbnail is scaled to 150 pixels wide, even from the 4-pixel picture.
        assertEquals(150, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
    }

    @Test
    public void weChatAnswerReachesTheCallerAsSuccessOrFailure() throws Exception {
        installWeChat();
        share("shareHtml", "{data:{platform:'Wechat',shareJson:{title:'t',url:'https://example.com/'}}}");
        // Each share is answered in turn: ERR_OK gives success, and ERR_USER_CANCEL below gives
        // fail with the cancel message.
        answerFromWeChat(BaseResp.ErrCode.ERR_OK);
        assertEquals("success", answer.getString("status"));

        share("shareHtml", "{data:{platform:'Wechat',shareJson:{title:'t',url:'https://example.com/'}}}");
        answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("fail", answer.getString("status"));
        assertEquals("取消分享", answer.getString("msg"));
    }

    @Test
    public void qqShareActivityHandsThePictureToQqAndReportsItsAnswer() throws Exception {
        Map<String, Object> reported = new HashMap<>();
        // A 300-pixel picture, so the saved copy below shows the scaling down to 150.
        ActivityController<PwrQQShareActivity> controller = qqPictureShare(Base64.encodeToString(png(Color.RED, 300), Base64.NO_WRAP), reported);

        ShadowActivity activity = shadowOf(controller.get());
        // setup() has already run the activity's start, which hands the picture to QQ through a
        // start for result.
        ShadowActivity.IntentForResult toQq = activity.getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", toQq.intent.getPackage());
        assertEquals("工通", toQq.intent.getStringExtra("appName"));
        assertEquals(5, toQq.intent.getIntExtra("req_type", 0));
        assertEquals(2, toQq.intent.getIntExtra("cflag", 0));
        // This is the authority passed to createInstance in qqPictureShare: the app package plus
        // the provider suffix.
        assertEquals("com.velvotro.powerapp.gongtt.qqshare.fileprovider", toQq.intent.getData().getAuthority());
        String localImage = toQq.intent.getStringExtra("imageLocalUrl");
        byte[] saved = Files.readAllBytes(new File(localImage).toPath());
        assertEquals(150, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());

        // An OK result from QQ is reported as success, and the picture saved for it is deleted.
        activity.receiveResult(toQq.intent, Activity.RESULT_OK, new Intent());
        assertEquals("success", reported.get("status"));
        assertFalse(new File(localImage).exists());
    }

    @Test
    public void aShareTheWeChatSdkRefusesIsAnsweredFail() throws Exception {
        installWeChat();
        // a web page without its url: the SDK's argument check refuses the request
        share("shareHtml", "{data:{platform:'Wechat',shareJson:{title:'t'}}}");
        assertEquals("fail", answer.getString("status"));
        assertEquals("分享失败", answer.getString("msg"));
    }

    @Test
    public void qqShareActivityWithAnUndecodablePictureReportsFailAndFinishes() {
        Map<String, Object> reported = new HashMap<>();
        // A base64 string that decodes to no picture makes the activity report fail and finish
        // itself.
        PwrQQShareActivity activity = qqPictureShare("AA==", reported).get();
        assertEquals("fail", reported.get("status"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesAreAnsweredAsTheCodeChecks() {
        // An empty request has no data, so the answer is a plain share failure.
        share("shareHtml", "{}");
        assertEquals("fail", answer.getString("status"));
        assertEquals("分享失败", answer.getString("msg"));

        share("sharePicture", "{data:{platform:'QZone',base64Image:'AA=='}}");
        assertEquals("暂未实现QQ分享", answer.getString("msg"));

        // No WeChat package is installed in this test, so the answer says the app is missing.
        share("shareHtml", "{data:{platform:'Wechat',shareJson:{title:'t'}}}");
        assertEquals("未安装该应用", answer.getString("msg"));

        Map<String, Object> reported = new HashMap<>();
        PwrNotifyUtil.getInstance().register(PwrShareConstant.QQ_SHARE_CALLBACK, reported::putAll);
        // Started with no extras at all, the QQ share activity still reports fail.
        Robolectric.buildActivity(PwrQQShareActivity.class, new Intent()).setup();
        assertEquals("fail", reported.get("status"));
    }

    private void share(String method, String request) {
        answer = null;
        // The provider runs with the application as its context, not an activity, so what it
        // starts is read from the application's shadow.
        PwrRouteService service = (PwrRouteService) ARouter.getInstance().build("/share/service").navigation();
        service.run(app, method, JSONObject.parseObject(request), callBack);
    }

    /** PwrQQShareActivity started as qqShare starts it for a QQ picture share; what it reports goes to reported. */
    private ActivityController<PwrQQShareActivity> qqPictureShare(String base64Image, Map<String, Object> reported) {
        PwrEnvConfigManager env = PwrEnvConfigManager.getInstance();
        // The share service instance is created first, with the QQ app id and the file provider
        // authority that later appears on QQ's intent.
        PwrShareServiceImpl.Companion.createInstance(env.getQqAppId(), app, env.getAppPkgName() + PwrShareConstant.PROVIDER_AUTHORITIES_SUFFIX);
        // putAll merges whatever the activity reports into the caller's map.
        PwrNotifyUtil.getInstance().register(PwrShareConstant.QQ_SHARE_CALLBACK, reported::putAll);
        JSONObject request = JSONObject.parseObject("{data:{platform:'QQ',base64Image:'" + base64Image + "'}}");
        Intent intent = new Intent(app, PwrQQShareActivity.class).putExtra("object", request)
                .putExtra("platform", PwrShareServiceImpl.QQ).putExtra("operate", PwrShareServiceImpl.PICTURE);
        return Robolectric.buildActivity(PwrQQShareActivity.class, intent).setup();
    }

    /** WeChat as another app: installed, with the signature the SDK checks for. */
    private void installWeChat() throws Exception {
        // The expected signature is read from the SDK class itself, so it matches whatever the SDK
        // in use checks.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private SendMessageToWX.Req sentToWeChat() {
        // Takes the next started intent off the queue, checks that it went to WeChat and rebuilds
        // the request from its extras.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return new SendMessageToWX.Req(sent.getExtras());
    }

    /** WeChat's answer, sent the way the SDK sends messages between the two apps. */
    private void answerFromWeChat(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // MMessageActV2.send starts an activity of this app; building WXEntryActivity from that
        // intent lets it handle the response and answer the share's callback.
        Intent toApp = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), toApp.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, toApp).setup();
    }

    private static byte[] png(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
