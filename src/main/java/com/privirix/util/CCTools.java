/*
 * Static helpers that share no state. They round dp to pixels and reformat server time strings.
 * They build payment deadlines with a new SimpleDateFormat on each call and mask phone and ID
 * numbers. They round, convert and save bitmaps, send a media-scanner broadcast and set window
 * brightness. The date methods never throw on unreadable text: they hand back their input, or a
 * relative "Nm" string, instead. The absolute path saveBitmap returns is the kind of path
 * refreshImage takes.
 */
package com.privirix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 常用工具：尺寸换算、日期格式、号码打码、图片处理. Server times come as "yyyy-MM-dd HH:mm" with
 * or without ":ss"; the seconds are ignored.
 */
@SuppressLint("SimpleDateFormat")
public class CCTools {

    /**
     * SimpleDateFormat.parse(String) reads only as much text as this pattern needs, so a trailing
     * ":ss" is left unread rather than causing a failure.
     */
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String SHOW_DATE_PATTERN = "yyyy年MM月dd日 HH:mm";

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at density
     * 1.5 gives 15.5, which becomes 15, and 10dp at 2.75 gives 28.0, which becomes 28. For
     * negative values the cast truncates toward zero, so -1dp at density 2 gives -1.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 服务器时间转为显示用的 "yyyy年MM月dd日 HH:mm"；无法解析时原样返回（null 返回 ""）.
     */
    public static String dateFormat(String value) {
        return dateFormat(value, SERVER_DATE_PATTERN, SHOW_DATE_PATTERN);
    }

    /**
     * 把 fromPattern 格式的时间转为 toPattern 格式；无法解析时原样返回（null 返回 ""）.
     */
    public static String dateFormat(String value, String fromPattern, String toPattern) {
        if (value == null) {
            return "";
        }
        try {
            // A new formatter per call keeps the method usable from any thread. Parsing is lenient
            // by default, so out-of-range fields such as month 13 roll over instead of failing.
            Date date = new SimpleDateFormat(fromPattern).parse(value);
            return new SimpleDateFormat(toPattern).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * 支付截止时间：下单时间加 minutes 分钟，格式 "yyyy-MM-dd HH:mm"（支付宝 it_b_pay 的绝对时间）.
     * An order time that cannot be read gives the relative form "45m", which it_b_pay also
     * accepts.
     */
    public static String getOverTime(String orderTime, int minutes) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_PATTERN);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(orderTime));
            // Calendar.add carries into the day, month and year: an order at 23:50 plus 30 minutes
            // gives 00:20 of the next day.
            calendar.add(Calendar.MINUTE, minutes);
            return format.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return minutes + "m";
        }
    }

    public static String getTimeString(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 手机号中间四位打码：13812341234 → 138****1234. Values of 7 characters or fewer are returned
     * unchanged.
     */
    public static String hidePartPhoneNo(String phoneNo) {
        // The bound keeps both substrings in range. Eleven digits hide exactly the middle four,
        // while 8 characters such as "12345678" become "123****5678", hiding only the '4'.
        if (phoneNo == null || phoneNo.length() <= 7) {
            return phoneNo;
        }
        return phoneNo.substring(0, 3) + "****" + phoneNo.substring(phoneNo.length() - 4);
    }

    /**
     * 身份证号简短打码（列表用）：只留前四位和后四位，中间固定为四个*. Values of 8 characters or
     * fewer are returned unchanged.
     */
    public static String hidePartIdNo(String idNo) {
        // An 18-character number keeps 4 + 4 characters and shows four asterisks for the 10 hidden
        // ones, so the result is always 12 characters long.
        if (idNo == null || idNo.length() <= 8) {
            return idNo;
        }
        return idNo.substring(0, 4) + "****" + idNo.substring(idNo.length() - 4);
    }

    /**
     * 身份证号打码并保持长度：前四位和后四位之外的每一位换成*.
     */
    public static String hidePartLongIdNo(String idNo) {
        if (idNo == null || idNo.length() <= 8) {
            return idNo;
        }
        StringBuilder sb = new StringBuilder(idNo.substring(0, 4));
        // Appends length minus 8 asterisks: 10 for an 18-character number, 7 for a 15-character
        // one.
        for (int i = 4; i < idNo.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idNo.substring(idNo.length() - 4)).toString();
    }

    /**
     * 圆角图片，圆角半径为宽度除以 ratio；ratio 为2时得到圆形（正方形图片）.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float ratio) {
        // Draws an opaque rounded rect as a mask on a transparent canvas. The source is then drawn
        // with SRC_IN, so only pixels inside the mask keep its colour.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // Only the width sets the radius: width 200 with ratio 2 gives 100, a circle when the
        // height is also 200, and ratio 10 gives 20px corners.
        final float roundPx = bitmap.getWidth() / ratio;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // The mode is set after the mask is drawn. If it were set before, the mask would itself be
        // composited SRC_IN onto empty pixels and leave nothing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 数组转为可修改的List.
     */
    public static List<String> getListFormArray(String[] array) {
        // Arrays.asList is fixed-size and writes through to the array; copying it into an
        // ArrayList allows add and remove and leaves the array alone.
        return new ArrayList<String>(Arrays.asList(array));
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap throws
        // IllegalArgumentException for a size that is not positive.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw paints only into the drawable's bounds, so they are set to the whole bitmap; this
        // also changes the bounds the drawable keeps afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 保存图片到 dir/fileName（目录不存在时创建），返回文件路径. A ".png" name is saved as PNG, any
     * other as JPEG.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) throws IOException {
        File dirFile = new File(dir);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dirFile, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The check ignores case, so "a.PNG" is saved as PNG, and ".jpg", ".webp" or no
            // extension all get JPEG bytes. Quality 100 has no effect on PNG.
            Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("cannot write " + file.getPath());
            }
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * 通知媒体库扫描新图片，使其出现在相册中.
     */
    public static void refreshImage(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * 设置当前窗口的亮度，0到1，1为最亮.
     */
    public static void changeAppBrightness(Activity activity, float brightness) {
        // The attributes are read, changed and written back because changes reach the window only
        // through setAttributes. Values 0 to 1 affect this window only; BRIGHTNESS_OVERRIDE_NONE
        // (-1) returns control to the system setting.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }
}
