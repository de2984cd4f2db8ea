/*
 * Routes share requests by the platform field inside the request's data object. WeChat and Moments
 * go through wxShare, which builds a WXMediaMessage and sends it with the WeChat API. QQ and QZone
 * are answered at once with a not-implemented failure. Every answer reaches the caller through
 * callBack as the original request plus a status/msg object that defaults to failure. For WeChat,
 * the final status arrives later through a listener registered under WX_SHARE_CALLBACK. The
 * companion caches one Tencent instance, which qqShare creates and PwrQQShareActivity reads
 * through get().
 */
package com.selmelia.powersdk.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.selmelia.android.powersdk.base.PwrEnvConfigManager
import com.selmelia.android.powersdk.base.bean.PwrResults
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack
import com.selmelia.android.powersdk.base.interfaces.PwrRouteCustomService
import com.selmelia.android.powersdk.base.util.Base64ToBitmapUtils
import com.selmelia.android.powersdk.base.util.PwrJsonUtil
import com.selmelia.android.powersdk.base.util.PwrNotifyUtil
import com.selmelia.android.powersdk.component.log.PWRLogUtil
import com.selmelia.android.powersdk.component.util.PwrValidateUtil

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL

class PwrShareServiceImpl : PwrRouteCustomService() {

    companion object {
        private const val TAG = "PwrShareService"

        /**
         * Platform names are compared by exact string equality with the platform field; the public
         * constants are also read by PwrQQShareActivity.
         */
        private const val Wechat = "Wechat"

        private const val WechatMoments = "WechatMoments"

        const val QQ = "QQ"

        const val QZone = "QZone"

        /**
         * HTML and PICTURE are the operate values that wxShare and the QQ activity branch on.
         */
        const val HTML = "html"

        const val PICTURE = "picture"

        /**
         * Edge length in pixels of the square thumbnails made for both WeChat and QQ picture
         * shares.
         */
        const val THUMB_SIZE = 150

        /**
         * One SDK instance for the whole process, shared with PwrQQShareActivity.
         */
        private var tencent: Tencent? = null

        /**
         * The first non-null result is kept, and later calls return it whatever appId or
         * authorities they pass; a null result is retried on the next call.
         */
        fun createInstance(appId: String, applicationContext: Context, authorities: String): Tencent? {
            if (tencent == null) {
                tencent = Tencent.createInstance(appId, applicationContext, authorities)
            }

            return tencent
        }

        fun get(): Tencent? {
            return tencent
        }
    }

    /**
     * 分享网页
     */
    override fun shareHtml(context: Context?, jsonObject: JSONObject?, callback: PwrCommonCallBack?) {
        // This default fail object is what each early exit reports; only the QQ branch changes its
        // message.
        val callbackData = JSONObject()
        callbackData["status"] = "fail"
        callbackData["msg"] = "分享失败"

        // A null jsonObject yields null data, and callBack then returns without invoking the
        // callback because it needs jsonObject.
        val data = jsonObject?.getJSONObject("data")

        if (data == null) {
            callBack(callback, jsonObject, callbackData)
            return
        }

        val platform = PwrJsonUtil.getNotNullString(data, "platform")

        if (PwrValidateUtil.isBlank(platform)) {
            callBack(callback, jsonObject, callbackData)
            return
        }

        if (QQ == platform || QZone == platform) {
            PWRLogUtil.info(TAG, "暂不支持QQ分享")
            callbackData["msg"] = "暂未实现QQ分享"
            callBack(callback, jsonObject, callbackData)
        } else if (Wechat == platform || WechatMoments == platform) {
            // jsonObject cannot be null here, since data was read from it.
            wxShare(context, jsonObject!!, platform, HTML, callback)
        } else {
            callBack(callback, jsonObject, callbackData)
        }
    }

    /**
     * 分享图片
     */
    override fun sharePicture(context: Context, jsonObject: JSONObject?, callback: PwrCommonCallBack) {
        // Follows the same checks and routing as shareHtml, with PICTURE as the operate value.
        val callbackData = JSONObject()
        callbackData["status"] = "fail"
        callbackData["msg"] = "分享失败"

        val data = jsonObject?.getJSONObject("data")

        if (data == null) {
            callBack(callback, jsonObject, callbackData)
            return
        }

        val platform = PwrJsonUtil.getNotNullString(data, "platform")

        if (PwrValidateUtil.isBlank(platform)) {
            callBack(callback, jsonObject, callbackData)
            return
        }

        if (QQ == platform || QZone == platform) {
            PWRLogUtil.info(TAG, "暂不支持QQ分享")
            callbackData["msg"] = "暂未实现QQ分享"
            callBack(callback, jsonObject, callbackData)
        } else if (Wechat == platform || WechatMoments == platform) {
            wxShare(context, jsonObject!!, platform, PICTURE, callback)
        } else {
            callBack(callback, jsonObject, callbackData)
        }
    }

    /**
     * 使用微信分享
     */
    private fun wxShare(context: Context?, jsonObject: JSONObject, platform: String, operate: String, callback: PwrCommonCallBack?) {
        // This one object is reported by the immediate failures below and is also filled in by the
        // listener when WeChat's result is posted.
        val callbackData = JSONObject()
        callbackData["status"] = "fail"
        callbackData["msg"] = "分享失败"

        // The listener is registered before any check, so a result posted under WX_SHARE_CALLBACK
        // after sendReq replaces the defaults with the posted status and msg and is passed on
        // through callBack.
        PwrNotifyUtil.getInstance().register(PwrShareConstant.WX_SHARE_CALLBACK, object: PwrNotifyUtil.NotifyListen {
            override fun run(params: MutableMap<String, Any>) {
                val status = params["status"] as String?
                val msg = params["msg"] as String?
                callbackData["status"] = status
                callbackData["msg"] = msg
                callBack(callback, jsonObject, callbackData)
            }
        })

        val data = jsonObject.getJSONObject("data")

        if (data == null) {
            callBack(callback, jsonObject, callbackData)
            return
        }

        context ?: return
        val api = WXAPIFactory.createWXAPI(context, null)

        if (!api.isWXAppInstalled) {
            callbackData["msg"] = "未安装该应用"
            callBack(callback, jsonObject, callbackData)
            return
        }

        // The app is registered with wxShareAppId before the request is sent.
        api.registerApp(PwrEnvConfigManager.getInstance().wxShareAppId)

        var wxMediaMessage: WXMediaMessage? = null
        var shareType = ""

        try {
            // The thumbnail is downloaded synchronously, with up to 5 seconds to connect and 5
            // seconds to read; a null result leaves thumbData unset.
            if (HTML == operate) {
                val shareJson = data.getJSONObject("shareJson")
                shareType = "webpage"
                val webPageObj = WXWebpageObject()
                webPageObj.webpageUrl = PwrJsonUtil.getNotNullString(shareJson, "url")
                wxMediaMessage = WXMediaMessage(webPageObj)
                wxMediaMessage.title = PwrJsonUtil.getNotNullString(shareJson, "title")
                wxMediaMessage.description = PwrJsonUtil.getNotNullString(shareJson, "content")
                wxMediaMessage.thumbData = getImgFromNetUrl(PwrJsonUtil.getNotNullString(shareJson, "imageUrl"))
            } else if (PICTURE == operate) {
                // The full bitmap goes into WXImageObject, and a 150x150 scaled copy becomes the
                // PNG thumbData.
                val bitMap = Base64ToBitmapUtils.setImage(PwrJsonUtil.getNotNullString(data, "base64Image"))
                val imgObj = WXImageObject(bitMap)
                wxMediaMessage = WXMediaMessage(imgObj)
                val newBitmap = Bitmap.createScaledBitmap(bitMap, THUMB_SIZE, THUMB_SIZE, true)
                // Scaling returns a 150x150 image itself, which is then kept for the thumbnail.
                if (newBitmap != bitMap) bitMap.recycle()
                wxMediaMessage.thumbData = bmpToByteArray(newBitmap, true)
                shareType = "img"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PWRLogUtil.error(TAG, Log.getStackTraceString(e))
            callBack(callback, jsonObject, callbackData)
            return
        }

        // Wechat maps to the session scene and WechatMoments to the timeline scene.
        var scene = SendMessageToWX.Req.WXSceneSession

        if (Wechat == platform) {
            scene = SendMessageToWX.Req.WXSceneSession
        } else if (WechatMoments == platform) {
            scene = SendMessageToWX.Req.WXSceneTimeline
        }

        val req = SendMessageToWX.Req()
        req.scene = scene
        req.message = wxMediaMessage
        // For example, shareType "img" gives the transaction "img<millis>".
        req.transaction = buildTransaction(shareType)
        // A request the SDK refuses (invalid arguments, app not registered) gets no answer from WeChat.
        if (!api.sendReq(req)) {
            callBack(callback, jsonObject, callbackData)
        }
    }

    /**
     * Mirrors wxShare, but hands the share to PwrQQShareActivity, whose QQ_SHARE_CALLBACK post
     * reaches the listener registered here.
     */
    private fun qqShare(context: Context?, jsonObject: JSONObject, platform: String, operate: String, callback: PwrCommonCallBack?) {
        val callbackData = JSONObject()
        callbackData["status"] = "fail"
        callbackData["msg"] = "分享失败"

        PwrNotifyUtil.getInstance().register(PwrShareConstant.QQ_SHARE_CALLBACK, object: PwrNotifyUtil.NotifyListen {
            override fun run(params: MutableMap<String, Any>) {
                val status = params["status"] as String?
                val msg = params["msg"] as String?
                callbackData["status"] = status
                callbackData["msg"] = msg
                callBack(callback, jsonObject, callbackData)
            }
        })

        val data = jsonObject.getJSONObject("data")

        if (data == null) {
            callBack(callback, jsonObject, callbackData)
            return
        }

        context ?: return

        // For a package com.example.app this gives com.example.app.qqshare.fileprovider.
        val authorities = PwrEnvConfigManager.getInstance().appPkgName + PwrShareConstant.PROVIDER_AUTHORITIES_SUFFIX
        val tencent = createInstance(PwrEnvConfigManager.getInstance().qqAppId, context.applicationContext, authorities)

        if (tencent == null) {
            PWRLogUtil.error(TAG, "QQ分享初始化失败")
            callBack(callback, jsonObject, callbackData)
            return
        }

        if (!tencent.isQQInstalled(context)) {
            callbackData["msg"] = "未安装该应用"
            callBack(callback, jsonObject, callbackData)
            return
        }

        // These three extras are exactly the ones PwrQQShareActivity.onCreate reads; the request
        // is passed as Serializable.
        val intent = Intent(context, PwrQQShareActivity::class.java)
        intent.putExtra("object", jsonObject as Serializable)
        intent.putExtra("platform", platform)
        intent.putExtra("operate", operate)

        context.startActivity(intent)
    }

    /**
     * Does nothing if callback or jsonObject is null. PwrResults is built with true even for a
     * failed share, so callers must read callbackData.status for the outcome.
     */
    private fun callBack(callback: PwrCommonCallBack?, jsonObject: JSONObject?, callbackData: JSONObject) {
        callback ?: return
        jsonObject ?: return
        val resultJSON = JSONObject()
        resultJSON["jsonObject"] = jsonObject
        resultJSON["callbackData"] = callbackData
        callback.onSuccess(PwrResults(true, "", resultJSON))
    }

    /**
     * A null type gives just the millisecond digits; "webpage" gives "webpage<millis>".
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            type + System.currentTimeMillis()
        }
    }

    /**
     * Compresses to PNG, for which Android ignores the quality value. The bitmap is recycled after
     * compress because the bytes have already been written to the stream.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray? {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)

        if (needRecycle) {
            bmp.recycle()
        }

        val result = output.toByteArray()

        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Returns null for a blank URL or on any exception. The connect and read timeouts are 5 seconds
     * each.
     */
    private fun getImgFromNetUrl(strUrl: String?): ByteArray? {
        if (PwrValidateUtil.isBlank(strUrl)) {
            return null
        }

        var conn: HttpURLConnection? = null
        try {
            val url = URL(strUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            // For an HTTP error status, HttpURLConnection throws when the stream is requested, so
            // the catch below returns null.
            val inputStream: InputStream? = conn.inputStream
            return readInputStream(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs after readInputStream has returned or thrown, so the body has been read before
            // the connection is released.
            conn?.disconnect()
        }

        return null
    }

    /**
     * Reads to end of stream in 2048-byte chunks and then closes the stream, also when a read
     * fails. A null stream gives null.
     */
    private fun readInputStream(inputStream: InputStream?): ByteArray? {
        inputStream ?: return null

        val outStream = ByteArrayOutputStream()
        val buffer = ByteArray(2048)
        var len: Int
        try {
            // read returns -1 at end of stream, and each chunk writes only the len bytes actually
            // read.
            while ((inputStream.read(buffer).also { len = it }) != -1) {
                outStream.write(buffer, 0, len)
            }
        } finally {
            inputStream.close()
        }
        return outStream.toByteArray()
    }

}
