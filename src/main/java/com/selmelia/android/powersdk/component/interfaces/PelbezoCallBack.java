/*
 * Single-method callback that receives a tag and a message.
 */
package com.selmelia.android.powersdk.component.interfaces;

public interface PelbezoCallBack {
   void run(String tag, String message);
}
