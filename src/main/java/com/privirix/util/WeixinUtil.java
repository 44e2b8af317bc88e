/*
 * Wraps the WeChat SDK. getApi creates an IWXAPI for the app id from resources and registers it,
 * and both public methods go through it, so every call builds a fresh instance. sendReq wraps a
 * URL in a webpage message with an optional thumbnail and sends it to the chat or timeline scene.
 */
package com.privirix.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvotix.ui.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享工具. The app is registered with R.string.weixin_app_id before each use.
 */
public class WeixinUtil {

    // 缩略图边长（像素），压缩后远小于微信32KB的限制
    private static final int THUMB_SIZE = 100;

    private static IWXAPI getApi(Context context) {
        String appId = context.getString(R.string.weixin_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        return api;
    }

    /**
     * 微信已安装且版本支持开放接口.
     */
    public static boolean isWXAppInstalledAndSupported(Context context) {
        IWXAPI api = getApi(context);
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * 分享网页到微信.
     * 
     * @param scene 1：朋友圈，0：好友会话
     */
    public static void sendReq(Context context, String title, String description,
            String webpageUrl, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // The thumbnail is scaled to exactly 100×100 with filtering, whatever the source's
            // aspect ratio; the bitmap passed in is left as it is.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond time gives each share its own transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Every value other than 1 goes to the chat session, not only 0.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        getApi(context).sendReq(req);
    }
}
