/*
 * Application subclass that, when the process starts, sets up the map SDK, an image loader caching
 * under AppConstants.IMAGE_DIR, analytics online config, the web host, and push registration, then
 * builds the drawer menu into AppConstants.homeMenuItems. Static helpers store the login result as
 * JSON in shared preferences under "login_result_json" and copy its hm_token into MyWebSetting. A
 * lazily created Gson instance, mGson, is shared by these helpers.
 */
package com.privirix.app;

import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.privirix.bean.HomeMenuItemBean;
import com.privirix.bean.LoginResultBean;
import com.privirix.net.MyWebSetting;
import com.dorvotix.ui.R;
import com.leo.libs.app.BaseApplication;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilString;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppApplication extends BaseApplication {
    public static boolean LOGIN_FOR_SERVER_ONGLY = true;
    private BitmapUtils bitmapUtils;
    private static Gson mGson = null;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(getApplicationContext());
        this.bitmapUtils = new BitmapUtils(this, AppConstants.IMAGE_DIR);
        this.bitmapUtils.configDefaultLoadingImage(R.drawable.default_img_list);
        this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img_list);
        // RGB_565 stores 2 bytes per pixel with no alpha, against 4 for ARGB_8888, halving decoded
        // bitmap memory.
        this.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        MobclickAgent.updateOnlineConfig(this);
        MyWebSetting.getInstance().setHost(getString(R.string.base_host));
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        Set<String> set = new HashSet<>();
        set.add("Android");
        // Registers with the alias from MyWebSetting.getMobileIMEI and the single tag "Android",
        // with no result callback.
        JPushInterface.setAliasAndTags(getApplicationContext(), MyWebSetting.getMobileIMEI(getApplicationContext()), set, null);
        // The menu is built once here; readers of homeMenuItems see null until onCreate has run.
        AppConstants.homeMenuItems = getMenuItems();
    }

    /**
     * Creates one item per string in item_menu_texts, and the index chooses the icon pair. Indices
     * 0–6 each have their own pair, and any later index reuses the setting_more pair of index 6;
     * with nine texts, items 6, 7 and 8 share icons.
     */
    private List<HomeMenuItemBean> getMenuItems() {
        List<HomeMenuItemBean> items = new ArrayList<>();
        String[] itemTexts = getResources().getStringArray(R.array.item_menu_texts);
        for (int i = 0; i < itemTexts.length; i++) {
            HomeMenuItemBean menuItem = new HomeMenuItemBean(itemTexts[i]);
            switch (i) {
                case 0:
                    menuItem.setDrawableId(R.drawable.drawer_item_my_ticket_package);
                    menuItem.setIconSelectDrawableId(R.drawable.drawer_item_my_ticket_package_select);
                    break;
                case 1:
                    menuItem.setDrawableId(R.drawable.drawer_item_my_order);
                    menuItem.setIconSelectDrawableId(R.drawable.drawer_item_my_order_select);
                    break;
                case 2:
                    menuItem.setDrawableId(R.drawable.drawer_item_my_collection);
                    menuItem.setIconSelectDrawableId(R.drawable.drawer_item_my_collection_select);
                    break;
                case 3:
                    menuItem.setDrawableId(R.drawable.drawer_item_my_contacters);
                    menuItem.setIconSelectDrawableId(R.drawable.drawer_item_my_contacters_select);
                    break;
                case 4:
                    menuItem.setDrawableId(R.drawable.drawer_item_my_address);
                    menuItem.setIconSelectDrawableId(R.drawable.drawer_item_my_address_select);
                    break;
                case 5:
                    menuItem.setDrawableId(R.drawable.drawer_item_message_center);
                    menuItem.setIconSelectDrawableId(R.drawable.drawer_item_message_center_select);
                    break;
                case 6:
                    menuItem.setDrawableId(R.drawable.drawer_item_setting_more);
                    menuItem.setIconSelectDrawableId(R.drawable.drawer_item_setting_more_select);
                    break;
                default:
                    menuItem.setDrawableId(R.drawable.drawer_item_setting_more);
                    menuItem.setIconSelectDrawableId(R.drawable.drawer_item_setting_more_select);
                    break;
            }
            items.add(menuItem);
        }
        return items;
    }

    /**
     * Returns null when nothing is stored, since the default is an empty string, and in that case
     * leaves the token untouched. Otherwise it parses the JSON and, as a side effect, sets the
     * token from hm_token, or to "" when parsing gives null.
     */
    public static LoginResultBean getLoginResultBean(Context context) {
        String json = (String) UtilSharePreferences.getData(context, AppConstants.SP_NAME, "login_result_json", "");
        if (UtilString.isEmpty(json)) {
            return null;
        }
        if (mGson == null) {
            mGson = new Gson();
        }
        LoginResultBean resultBean = mGson.fromJson(json, LoginResultBean.class);
        if (resultBean != null) {
            MyWebSetting.getInstance().setToken(resultBean.getHm_token());
        } else {
            MyWebSetting.getInstance().setToken("");
        }
        return resultBean;
    }

    /**
     * Stores the raw JSON, then re-reads it through getLoginResultBean. For an empty json that
     * call returns null without touching the token, so the branch below is what clears the token
     * to "".
     */
    public static void setLoginResultBean(Context context, String json) {
        UtilSharePreferences.putData(context, AppConstants.SP_NAME, "login_result_json", json);
        LoginResultBean resultBean = getLoginResultBean(context);
        if (resultBean != null) {
            MyWebSetting.getInstance().setToken(resultBean.getHm_token());
        } else {
            MyWebSetting.getInstance().setToken("");
        }
    }

    /**
     * Replaces the stored login result with the parsed profile, but first overwrites its hm_token
     * with the token currently held in MyWebSetting, so the session token survives. The json must
     * parse to a non-null bean.
     */
    public static void setUserInfo(Context context, String json) {
        if (mGson == null) {
            mGson = new Gson();
        }
        LoginResultBean resultBean = mGson.fromJson(json, LoginResultBean.class);
        resultBean.setHm_token(MyWebSetting.getInstance().getToken());
        UtilSharePreferences.putData(context, AppConstants.SP_NAME, "login_result_json", mGson.toJson(resultBean));
    }

    /**
     * Returns the shared image loader configured in onCreate; it is null before onCreate runs.
     */
    public BitmapUtils getBitmapUtils() {
        return this.bitmapUtils;
    }
}
