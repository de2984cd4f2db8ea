/*
 * Runs one QQ or QZone share for a request passed in as Intent extras: the serialized request
 * object, a platform name and an operate type. onCreate checks the extras, builds the SDK
 * parameter Bundle and calls the Tencent instance cached by PwrShareServiceImpl. The SDK's answer
 * comes back through onActivityResult into uiListener. Every listener outcome posts a status and
 * message under QQ_SHARE_CALLBACK, deletes the temporary image and finishes. localImgPath is the
 * state shared between the picture branch, which writes the file, and the cleanup that runs once
 * the share ends.
 */
package com.selmelia.powersdk.share

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.selmelia.android.powersdk.base.PwrEnvConfigManager
import com.selmelia.android.powersdk.base.util.Base64ToBitmapUtils
import com.selmelia.android.powersdk.base.util.PwrJsonUtil
import com.selmelia.android.powersdk.base.util.PwrNotifyUtil
import com.selmelia.android.powersdk.component.log.PWRLogUtil
import com.selmelia.android.powersdk.component.util.PWRFileUtil
import com.selmelia.android.powersdk.component.util.PwrValidateUtil

class PwrQQShareActivity : Activity() {

    companion object {
        /**
         * Log tag for the error logged when building or sending the share throws.
         */
        private val TAG: String = PwrQQShareActivity::class.java.simpleName
    }

    /**
     * Empty until the picture branch saves a temporary PNG; deleteLocalImgFile treats the empty
     * value as "no file to remove".
     */
    private var localImgPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent == null) {
            callback("fail", "分享失败")
            finish()
            return
        }

        // Reads back the fastjson object that qqShare stores with putExtra as Serializable; a
        // missing extra gives null.
        val shareObject= intent.getSerializableExtra("object") as JSONObject?
        val platform = intent.getStringExtra("platform")
        val operate = intent.getStringExtra("operate")

        if (shareObject == null) {
            callback("fail", "分享失败")
            finish()
            return
        }

        if (PwrValidateUtil.isBlank(platform) || PwrValidateUtil.isBlank(operate)) {
            callback("fail", "分享失败")
            finish()
            return
        }

        // This is the instance cached by PwrShareServiceImpl.createInstance, and get() returns
        // null until that call has succeeded, so the service must create it before starting this
        // activity.
        val tencent = PwrShareServiceImpl.get()

        if (tencent == null) {
            callback("fail", "分享失败")
            finish()
            return
        }

        // The share payload sits under data; shareJson and base64Image are read from it below.
        val data = shareObject.getJSONObject("data")

        if (data == null) {
            callback("fail", "分享失败")
            finish()
            return
        }

        val params = Bundle()
        params.putString("appName", PwrEnvConfigManager.getInstance().appName)

        // Any throw while building params or calling the SDK is reported as "fail" and ends the
        // share as its listener does.
        try {
            // The shareJson keys are mapped to the SDK's names: content becomes summary and url
            // becomes targetUrl.
            if (PwrShareServiceImpl.HTML == operate) {
                val shareJson = data.getJSONObject("shareJson")
                params.putInt("req_type", 1)
                params.putString("title", PwrJsonUtil.getNotNullString(shareJson, "title"))
                params.putString("summary", PwrJsonUtil.getNotNullString(shareJson, "content"))
                params.putString("targetUrl", PwrJsonUtil.getNotNullString(shareJson, "url"))
                params.putString("imageUrl", PwrJsonUtil.getNotNullString(shareJson, "imageUrl"))
            } else if (PwrShareServiceImpl.PICTURE == operate) {
                params.putInt("req_type", 5)
                val bitmap = Base64ToBitmapUtils.setImage(PwrJsonUtil.getNotNullString(data, "base64Image"))
                // The image is scaled to THUMB_SIZE square (150x150) whatever its aspect ratio.
                // The source is recycled at once because only the scaled copy is saved, unless
                // scaling returned the source itself (already 150x150).
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, PwrShareServiceImpl.THUMB_SIZE, PwrShareServiceImpl.THUMB_SIZE, true)
                if (scaledBitmap != bitmap) bitmap.recycle()
                // The file name comes from the current time in milliseconds, giving tempDir +
                // "<millis>.png".
                localImgPath = PWRFileUtil.getTempImageDir() + System.currentTimeMillis() + ".png"
                PWRFileUtil.saveBitmap(scaledBitmap, localImgPath)
                params.putString("imageLocalUrl", localImgPath)
                // Once the file is written the bitmap is no longer needed, because the SDK is
                // given only the path.
                scaledBitmap.recycle()
            }

            // The platform chooses both the cflag value and which SDK method receives uiListener.
            if (PwrShareServiceImpl.QQ == platform) {
                params.putInt("cflag", 2)
                tencent.shareToQQ(this@PwrQQShareActivity, params, uiListener)
            } else if (PwrShareServiceImpl.QZone == platform) {
                params.putInt("cflag", 1)
                tencent.shareToQzone(this@PwrQQShareActivity, params, uiListener)
            }
        } catch (e: Throwable) {
            PWRLogUtil.error(TAG, "分享失败" + Log.getStackTraceString(e), true)
            callback("fail", "分享失败")
            deleteLocalImgFile()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results with request code 10103 are handed to Tencent.onActivityResultData together
        // with uiListener; other results are ignored.
        if (10103 == requestCode) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)
        }
    }

    /**
     * All four outcomes report, clean up and finish in the same order; onWarning is counted as a
     * failure, and onError falls back to the generic message when the SDK gives none.
     */
    private val uiListener: IUiListener = object: DefaultUiListener() {
        override fun onComplete(response: Any?) {
            super.onComplete(response)
            callback("success", "分享成功")
            deleteLocalImgFile()
            finish()
        }

        override fun onError(error: UiError?) {
            super.onError(error)
            callback("fail", error?.errorMessage ?: "分享失败")
            deleteLocalImgFile()
            finish()
        }

        override fun onCancel() {
            super.onCancel()
            callback("fail", "取消分享")
            deleteLocalImgFile()
            finish()
        }

        override fun onWarning(code: Int) {
            super.onWarning(code)
            callback("fail", "分享失败")
            deleteLocalImgFile()
            finish()
        }

    }

    /**
     * Posts a map with status and msg to whatever listener is registered under QQ_SHARE_CALLBACK,
     * such as the one qqShare registers.
     */
    private fun callback(status: String, msg: String) {
        val map = mutableMapOf<String, Any>()
        map["status"] = status
        map["msg"] = msg
        PwrNotifyUtil.getInstance().notify(PwrShareConstant.QQ_SHARE_CALLBACK, map)
    }

    private fun deleteLocalImgFile() {
        // An empty path means nothing was saved, so no delete is attempted.
        if ("" == localImgPath) {
            return
        }
        PWRFileUtil.deleteFile(localImgPath)
    }

}
