/*
 * Builds and shows a styled dialog with a title, optional content and either one or two buttons,
 * by inflating a layout and wrapping it in a Dialog through getDialog. Each button calls the
 * matching MyDialogBtnOnClickListener method when a listener is given, then dismisses the dialog.
 * The dialog is already shown when showBtnDialog returns it, so callers can keep the reference to
 * dismiss it later.
 */
package com.leo.libs.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.leo.libs.R;

/**
 * Dialog点击事件 Dialog显示等视图操作类
 * 
 * 
 */
@SuppressLint("InflateParams")
public class UtilView {


    /**
     * 设置Dialog按钮样式，1个的还是两个的
     */
    public enum DialogBtnType {
        /**
         * 一个按钮
         */
        oneBtn,
        /**
         * 两个按钮
         */
        doublebtn
    }

    /**
     * 自定义标题和btn点击事件实现类
     * <p/>
     * eg：new MyDialogBtnOnClickListener(){
     * <p/>
     * @Override public  btnLeftOnclick() {}
     * <p/>
     * @Override public btnRightOnclick() {} });
     */
    public interface MyDialogBtnOnClickListener {
        /**
         * 左面按钮实现方法
         *
         * @return
         */
        public Void btnLeftOnclick();

        /**
         * 右边按钮(单按钮)实现方法
         *
         * @return
         */
        public Void btnRightOnclick();
    }

    /**
     * 显示Btn Dialog，可以显示标题和内容
     *
     * @param context
     * @param btnType             ：DialogBtnType.oneBtn一个按钮，其他为两个按钮
     * @param title
     * @param content             Dialog内容，为空时不显示
     * @param btn1Text            两个按钮时左面按钮显示文字
     * @param btn2Text            右边按钮(单按钮)显示文字
     * @param btnTextSize         按钮文字大小(sp)，-1时不设置
     * @param onClickListener     实现MyDialogBtnOnClickListener
     * @param isCancelabel        是否可以点击空白出消失
     * @return mDialog
     */
    public static Dialog showBtnDialog(Context context, DialogBtnType btnType,
                                       String title, String content, String btn1Text, String btn2Text,
                                       int btnTextSize, final MyDialogBtnOnClickListener onClickListener,
                                       boolean isCancelabel) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with no parent drops the root's own layout attributes; the view is attached to
        // the Dialog in getDialog instead.
        View dialogView = inflater.inflate(R.layout.dialog_btn_one_double, null);

        // 自定义Dialog
        final Dialog mDialog = getDialog(context, dialogView);
        // When false, back presses and outside touches do not close the dialog; only the buttons'
        // dismiss calls do.
        mDialog.setCancelable(isCancelabel);

        View doubleBtnLL = dialogView.findViewById(R.id.dialog_double_btn_layout);
        Button oneBtn = (Button) dialogView.findViewById(R.id.dialog_one_btn);
        // Both side buttons are looked up inside the double-button layout, so they exist and get
        // text and listeners even when that layout is hidden.
        Button leftBtn = (Button) doubleBtnLL.findViewById(R.id.dialog_left_btn);
        Button rightBtn = (Button) doubleBtnLL.findViewById(R.id.dialog_right_btn);
        //设置按钮样式（单按钮还是双按钮）
        if (btnType == DialogBtnType.oneBtn) {//单按钮
            doubleBtnLL.setVisibility(View.GONE);
            oneBtn.setVisibility(View.VISIBLE);
        } else {//两个按钮
            // This branch runs for doublebtn and also for a null btnType.
            oneBtn.setVisibility(View.GONE);
            doubleBtnLL.setVisibility(View.VISIBLE);
        }
        //设置按钮文字大小
        if (btnTextSize != -1) {//有指定文字大小时执行
            //设置文字大小
            oneBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
            leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
            rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
        }
        //设置标题和内容
        TextView titleTV = (TextView) dialogView.findViewById(R.id.dialog_title_tv);
        TextView contentTV = (TextView) dialogView.findViewById(R.id.dialog_content_tv);
        titleTV.setText(title);
        contentTV.setText(content);
        leftBtn.setText(btn1Text);
        rightBtn.setText(btn2Text);
        // The single button shows btn2Text, the right-hand label; btn1Text is used only in the
        // two-button layout.
        oneBtn.setText(btn2Text);
        // TextUtils.isEmpty treats null and empty alike, so either one hides the content view and
        // leaves the title alone.
        if (!TextUtils.isEmpty(content)) {
            contentTV.setVisibility(View.VISIBLE);
        } else {
            contentTV.setVisibility(View.GONE);
        }
        // The single button counts as the right button and calls btnRightOnclick.
        oneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional; when it is null, a click only dismisses the dialog.
                if (onClickListener != null) {
                    onClickListener.btnRightOnclick();
                }
                // The dismiss runs after the callback, so a callback that throws leaves the dialog
                // open.
                mDialog.dismiss();
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.btnLeftOnclick();
                }
                mDialog.dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.btnRightOnclick();
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
        return mDialog;
    }

    /**
     * 自定义Dialog
     *
     * @param context
     * @param layout
     * @return
     */
    public static Dialog getDialog(Context context, View layout) {

        // R.style.base_dialog sets the dialog's theme; the caller must still call show(), as
        // showBtnDialog does.
        Dialog dialog = new Dialog(context, R.style.base_dialog);
        dialog.setContentView(layout);

        return dialog;
    }
    /********************************** 显示dialog相关 end ***********************************/

}
