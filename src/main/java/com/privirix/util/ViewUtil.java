/*
 * Static Android UI helpers for opening a URL or placing a phone call, building dialogs from
 * layouts, showing toasts, handling the soft keyboard and sizing a ListView to its rows. Every
 * dialog is made by getDialog, which wraps an inflated view in a Dialog themed R.style.dialog; the
 * builders then find buttons by id, set their texts and attach click handlers that dismiss the
 * dialog and, where a listener is given, forward the click to one of three callback interfaces.
 * The getDoubleButtonDialog variants return the dialog unshown, so the caller must call show(),
 * while the show* methods show it themselves. Several overloads that take string resource ids
 * resolve them and delegate, and a text size of -1 keeps the size from the layout.
 */
package com.privirix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.base.BaseException;
import com.privirix.net.MyWebSetting;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilString;
import com.leo.libs.utils.UtilToast;

import java.util.Map;

/**
 * Every layout here is inflated with a null root because it becomes a dialog's whole content, the
 * pattern the InflateParams lint check flags.
 */
@SuppressLint("InflateParams")
public class ViewUtil {

    /**
     * Public and non-final, so any caller can overwrite these 320 by 480 defaults.
     */
    public static int SCREEN_WIDTH = 320;
    public static int SCREEN_HEIGHT = 480;

    /**
     * Opens the URL in whichever activity handles ACTION_VIEW; an empty URL only shows the
     * invalid-url toast.
     */
    public static void openBrowser(Context context, String httpUrlString) {
        if (UtilString.isEmpty(httpUrlString)) {
            UtilToast.showToast(context, context.getString(R.string.invalid_url));
        } else {
            String s = httpUrlString;

            if (!s.startsWith("http://") && !s.startsWith("https://")) {
                s = "http://" + httpUrlString;
            }

            // Failures from parsing or from startActivity, such as no activity able to handle the
            // intent, end in the open-failure toast instead of propagating.
            try {
                Uri uri = Uri.parse(s);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);

            } catch (Exception e) {
                UtilToast.showToast(context, context.getString(R.string.open_url_fail));
            }
        }
    }

    /**
     * Builds a dialog from popwin_double_btn with two labelled action buttons and a cancel button,
     * without showing it. Each action button dismisses first and then calls its listener method,
     * so the listener runs after the dialog is gone; the listener must be non-null because clicks
     * call it unchecked. Cancel only dismisses and calls no listener.
     */
    public static Dialog getDoubleButtonDialog(Context context, String btn1Text, String btn2Text,
            final DoubleButtonWindowListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popwin_double_btn, null);

        // Declared final so the anonymous click handlers below can capture it.
        final Dialog dialog = getDialog(context, contentView);

        Button btn1 = (Button) contentView.findViewById(R.id.popwin_double_btn_button1_bt);
        Button btn2 = (Button) contentView.findViewById(R.id.popwin_double_btn_button2_bt);
        Button cancelButton = (Button) contentView.findViewById(R.id.popwin_double_btn_cancel_bt);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        btn1.setText(btn1Text);
        btn2.setText(btn2Text);

        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                listener.onButton1Clicked();
            }
        });

        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                listener.onButton2Clicked();
            }
        });

        return dialog;
    }

    /**
     * Same wiring as getDoubleButtonDialog but inflates popwin_double_btn2, which must hold the
     * same three button ids, or findViewById returns null and setOnClickListener throws.
     */
    public static Dialog getDoubleButtonDialog2(Context context, String btn1Text, String btn2Text,
            final DoubleButtonWindowListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popwin_double_btn2, null);

        final Dialog dialog = getDialog(context, contentView);

        Button btn1 = (Button) contentView.findViewById(R.id.popwin_double_btn_button1_bt);
        Button btn2 = (Button) contentView.findViewById(R.id.popwin_double_btn_button2_bt);
        Button cancelButton = (Button) contentView.findViewById(R.id.popwin_double_btn_cancel_bt);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        btn1.setText(btn1Text);
        btn2.setText(btn2Text);

        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                listener.onButton1Clicked();
            }
        });

        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                listener.onButton2Clicked();
            }
        });

        return dialog;
    }

    /**
     * Every dialog in this class is created here, with the given view as its whole content.
     */
    public static Dialog getDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Turns an exception into user text by using its message as a key into the error map from
     * MyWebSetting: a message "E01" with a mapped entry shows that entry, while an unmapped key or
     * an empty entry shows the raw message. Either way the toast is long; a null exception shows
     * nothing.
     */
    public static void showCCExceptionMsg(Context context, BaseException e) {
        if (e != null) {
            final Map<String, String> errorMap = MyWebSetting.getInstance().getErrorMap();
            String errorMsg = errorMap.get(e.getMessage());
            if (UtilString.isEmpty(errorMsg)) {
                errorMsg = e.getMessage();
            }
            UtilToast.showToast(context, errorMsg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Resource-id form with no text size; it passes -1 so the buttons keep the size from the
     * layout.
     */
    public static void show2BtnDialog(Context context, int msg, int btn1Text, int btn2Text,
            MyDialog2BtnOnClickListener onClickListener) {
        show2BtnDialog(context, msg, btn1Text, btn2Text, -1, onClickListener);
    }

    /**
     * Builds and immediately shows a message dialog from show_2_btn_dialog2. The left button fires
     * btn1Onclick and the right fires btn2Onclick, each calling the listener before dismissing,
     * which is the reverse of getDoubleButtonDialog's order. The listener must be non-null.
     */
    public static void show2BtnDialog(Context context, String msg, String btnText1, String btnText2, int btnTextSize,
            final MyDialog2BtnOnClickListener onClickListener) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.show_2_btn_dialog2, null);
        final Dialog dialog = getDialog(context, dialogView);
        Button leftBtn = (Button) dialogView.findViewById(R.id.dialog_leftbutton);
        Button rightBtn = (Button) dialogView.findViewById(R.id.dialog_rightbutton);
        // -1 keeps the layout's text size; any other value is applied in sp to both buttons, e.g.
        // 16 gives 16sp.
        if (btnTextSize != -1) {
            leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
            rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
        }
        TextView msgTV = (TextView) dialogView.findViewById(R.id.show_2_btn_dialog_msg_tv);
        msgTV.setText(msg);
        leftBtn.setText(btnText1);
        rightBtn.setText(btnText2);
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickListener.btn1Onclick();
                dialog.dismiss();
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickListener.btn2Onclick();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a titled dialog in one of two modes and returns it, so the caller can keep or dismiss
     * it. When isMustUpdate is true only the single button is visible, labelled btnText2 and
     * firing btn2Onclick; otherwise the left and right pair fires btn1Onclick and btn2Onclick.
     * Every button calls the listener before dismissing.
     */
    public static Dialog show1BtnDialog(Context context, String title, String msg, String btnText1, String btnText2,
            int btnTextSize, final MyDialog2BtnOnClickListener onClickListener, boolean cancelable,
            boolean isMustUpdate) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.show_1_btn_dialog, null);
        final Dialog dialog = getDialog(context, dialogView);
        // With cancelable false the back key cannot cancel the dialog, so a button press is the
        // only way out.
        dialog.setCancelable(cancelable);
        View btn2Layout = dialogView.findViewById(R.id.dialog_2_btn_layout);
        Button btn = (Button) dialogView.findViewById(R.id.dialog_1_button);
        // The pair buttons are looked up inside dialog_2_btn_layout, so they are found and wired
        // even while that layout is hidden.
        Button btnLeft = (Button) btn2Layout.findViewById(R.id.dialog_leftbutton);
        Button btnRight = (Button) btn2Layout.findViewById(R.id.dialog_rightbutton);

        if (isMustUpdate) {
            btn2Layout.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
            btn2Layout.setVisibility(View.VISIBLE);
        }

        // Only the single button takes btnTextSize; the pair keeps the sizes from the layout.
        if (btnTextSize != -1) {
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
        }
        TextView titleTV = (TextView) dialogView.findViewById(R.id.show_2_btn_dialog_title_tv);
        TextView msgTV = (TextView) dialogView.findViewById(R.id.show_2_btn_dialog_msg_tv);
        titleTV.setText(title);
        msgTV.setText(msg);
        btnLeft.setText(btnText1);
        btnRight.setText(btnText2);
        // The single button gets the same label as the right button; both fire btn2Onclick.
        btn.setText(btnText2);
        // TextUtils.isEmpty is true for both null and "", so either hides the message view and
        // leaves the title alone.
        if (!TextUtils.isEmpty(msg)) {
            msgTV.setVisibility(View.VISIBLE);
        } else {
            msgTV.setVisibility(View.GONE);
        }

        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickListener.btn2Onclick();
                dialog.dismiss();
            }
        });
        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickListener.btn1Onclick();
                dialog.dismiss();
            }
        });

        btnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickListener.btn2Onclick();
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Resolves all three string resources with context.getString and delegates to the String form;
     * an unknown id throws Resources.NotFoundException.
     */
    public static void show2BtnDialog(Context context, int msg, int btn1Text, int btn2Text, int btnTextSize,
            MyDialog2BtnOnClickListener onClickListener) {

        show2BtnDialog(context, context.getString(msg), context.getString(btn1Text), context.getString(btn2Text),
                btnTextSize, onClickListener);
    }

    /**
     * Short toast centred on screen with no x or y offset.
     */
    public static void toastCenter(Context context, String info) {
        Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        // 自定义Toast的位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastCenter(Context context, int resId) {
        Toast toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
        // 自定义Toast的位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Short toast at the system's default position, unlike toastCenter.
     */
    public static void toast(Context context, int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a one-button message dialog from show_dialog; the confirm button only dismisses and
     * keeps its label from the layout.
     */
    public static void showDialog(Activity act, String msg) {
        View dialogView = act.getLayoutInflater().inflate(R.layout.show_dialog, null);
        final Dialog dialog = getDialog(act, dialogView);
        Button confirmBtn = (Button) dialogView.findViewById(R.id.show_dialog_confirm_btn);
        TextView msgTV = (TextView) dialogView.findViewById(R.id.show_dialog_msg_tv);
        msgTV.setText(msg);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showDialog(Activity act, int msg) {
        // Passes a null listener, which the target checks before calling.
        showDialog(act, msg, null);
    }

    /**
     * The confirm button's label comes from the btText string resource, and -1 for btnTextSize
     * keeps the layout size. The listener may be null; when present it runs before the dialog is
     * dismissed.
     */
    public static void showDialog(Activity act, String msg, int btText, int btnTextSize,
            final MyDialogBtnOnClickListener onClickListener) {
        View dialogView = act.getLayoutInflater().inflate(R.layout.show_dialog, null);
        final Dialog dialog = getDialog(act, dialogView);
        Button confirmBtn = (Button) dialogView.findViewById(R.id.show_dialog_confirm_btn);
        confirmBtn.setText(btText);
        if (btnTextSize != -1) {
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
        }
        TextView msgTV = (TextView) dialogView.findViewById(R.id.show_dialog_msg_tv);
        msgTV.setText(msg);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.btnOnclick();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showDialog(Activity act, String msg, int btText, final MyDialogBtnOnClickListener onClickListener) {
        // Passes -1 so the confirm button keeps its layout text size.
        showDialog(act, msg, btText, -1, onClickListener);
    }

    public static void showDialog(Activity act, int msg, int btText, final MyDialogBtnOnClickListener onClickListener) {
        // Resolves the message resource with act.getString before delegating.
        showDialog(act, act.getString(msg), btText, onClickListener);
    }

    public static void showDialog(Activity act, int msg, final MyDialogBtnOnClickListener onClickListener) {
        View dialogView = act.getLayoutInflater().inflate(R.layout.show_dialog, null);
        final Dialog dialog = getDialog(act, dialogView);
        Button confirmBtn = (Button) dialogView.findViewById(R.id.show_dialog_confirm_btn);
        TextView msgTV = (TextView) dialogView.findViewById(R.id.show_dialog_msg_tv);
        // setText with an int treats msg as a string resource id, so the TextView resolves it
        // itself; the confirm button keeps its label from the layout.
        msgTV.setText(msg);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.btnOnclick();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hides the soft keyboard for the window holding view, and a null view is a no-op.
     * HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED in place.
     */
    public static void hideKeyboard(Activity act, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Toggles rather than opens, so if the keyboard is already showing this call hides it. view
     * must be non-null because its window token is read unchecked.
     */
    public static void openKeyboard(Activity act, View view) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
    }

    /**
     * The returned listener hides the keyboard for editText when Enter goes down.
     */
    public static OnKeyListener hideKyeboardListener(final Activity act, final EditText editText) {
        return new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN makes one Enter press act once instead of on both key down
                // and key up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard(act, editText);
                }
                // Returning false leaves the event unconsumed, so the view's normal Enter handling
                // still runs.
                return false;
            }
        };
    }

    /**
     * 根据所有子项的高度设置ListView的高度，并设置10像素的外边距。
     * 
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // A ListView without an adapter keeps its current height.
        if (listAdapter == null) {
            return;
        }

        // The height is the sum of the row heights plus one divider between each pair of rows,
        // e.g. 3 rows of 50 with a divider of 2 give 150 + 2 × 2 = 154. An empty adapter gives 0
        // because the divider count is clamped at 0. The list's layout params must already exist
        // and be MarginLayoutParams to take the fixed 10-pixel margins on all sides.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView asks the adapter for a fresh view rather than reusing a row.
            View listItem = listAdapter.getView(i, null, listView);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            listItem.setLayoutParams(lp);
            // A spec of 0 is MeasureSpec.UNSPECIFIED for both width and height, so each row
            // reports its natural wrap-content height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // 获取ListView的layout参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 将所有子项的高度和分割线高度相加，作为ListView的高度
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        ((MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        // 重新设置ListView的layout参数
        listView.setLayoutParams(params);
    }

    /**
     * 根据所有子项的高度设置ListView的高度。
     * 
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren1(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Same height calculation as setListViewHeightBasedOnChildren, but the margins are left
        // untouched, so any LayoutParams type works.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            listItem.setLayoutParams(lp);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // 获取ListView的layout参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 将所有子项的高度和分割线高度相加，作为ListView的高度
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // 重新设置ListView的layout参数
        listView.setLayoutParams(params);
    }

    /**
     * Fake bold draws thicker strokes on the existing paint without changing the typeface;
     * cancelTextViewBold turns it off again.
     */
    public static void setTextViewBold(TextView tView) {
        tView.getPaint().setFakeBoldText(true);
    }

    /**
     * Replaces the typeface with monospace italic, so the font family changes along with the
     * style.
     */
    public static void setTextViewItalic(TextView tView) {
        tView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
    }

    public static void cancelTextViewBold(TextView tView) {
        tView.getPaint().setFakeBoldText(false);
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialler with the number filled
     * in, e.g. "123" becomes the URI "tel:123".
     */
    public static void callPhone(Context context, String callNum) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNum));
        // NEW_TASK lets the call start from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Callbacks for show2BtnDialog and show1BtnDialog: btn1Onclick is for the left button and
     * btn2Onclick for the right or single button. Both return Void, so implementations must return
     * null.
     */
    public interface MyDialog2BtnOnClickListener {
        Void btn1Onclick();

        Void btn2Onclick();
    }

    /**
     * Callback for the confirm button of the showDialog overloads that take a listener; it runs
     * before the dialog is dismissed.
     */
    public interface MyDialogBtnOnClickListener {
        Void btnOnclick();
    }

    /**
     * Callbacks for getDoubleButtonDialog and getDoubleButtonDialog2; each one runs after its
     * dialog has been dismissed.
     */
    public interface DoubleButtonWindowListener {
        public void onButton1Clicked();

        public void onButton2Clicked();
    }
}
