/*
 * Holds the notification keys that share results are posted under and the suffix appended to the
 * package name to form the QQ file provider authority.
 */
package com.selmelia.powersdk.share

class PwrShareConstant {

    companion object {
        /**
         * wx 分享回调通知
         */
        const val WX_SHARE_CALLBACK = "wxShareCallback"

        /**
         * qq 分享回调通知
         */
        const val QQ_SHARE_CALLBACK = "qqShareCallback"

        /**
         * file provider 声明的authorities后缀
         */
        const val PROVIDER_AUTHORITIES_SUFFIX = ".qqshare.fileprovider"
    }

}
