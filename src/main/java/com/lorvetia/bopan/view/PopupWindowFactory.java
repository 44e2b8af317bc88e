/*
 * Builds ready-to-show popup windows that hold either one wheel picker or two linked wheel
 * pickers, each with Complete and Cancel buttons. The two-wheel builder fills the left wheel from
 * each pair's left model and swaps the right wheel's adapter whenever left scrolling stops, so the
 * right wheel follows the current left item. The single-wheel builder fills one wheel from a flat
 * list. Both take an optional adapter factory and fall back to MArrayWheelAdapter over the model
 * array when it is null. Complete hands the selection to the caller's listener and then dismisses,
 * Cancel only dismisses, and showing the returned window is left to the caller.
 */
package com.lorvetia.bopan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorvetia.bopan.OnWheelScrollListener;
import com.lorvetia.bopan.R;
import com.lorvetia.bopan.WheelView;
import com.lorvetia.bopan.adapter.AbstractWheelAdapter;
import com.lorvetia.bopan.adapter.MArrayWheelAdapter;
import com.lorvetia.bopan.model.DoubleWheelRelavanceModel;
import com.lorvetia.bopan.model.WheelModel;

import java.util.List;

public class PopupWindowFactory {

    /**
     * Lets callers supply their own adapters for the two-wheel window. The left method gets one
     * model per list entry in list order. The right method gets the child list of the selected
     * left entry and is called again each time left scrolling finishes.
     */
    public interface DoubleWheelRelavanceAdapterFactory {
        AbstractWheelAdapter getLeftWheelAdapter(Context context, WheelModel[] wheelModelArr);

        AbstractWheelAdapter getRightWheelAdapter(Context context, WheelModel[] wheelModelArr);
    }

    public interface SettingBounds {
        int getWinHeight();

        int getWinWidth();
    }

    /**
     * Single-wheel counterpart: the factory receives every model of the list as one array, in list
     * order.
     */
    public interface SingleWheelAdapterFactory {
        AbstractWheelAdapter getWheelAdapter(Context context, WheelModel[] wheelModelArr);
    }

    /**
     * Convenience overload with no adapter factory and the default background.
     */
    public static PopupWindow getDoubleWheelRelevanceWindow(Context context, final List<DoubleWheelRelavanceModel> relavanceModels, final IosDoubleWheelDialog.MButtonListener buttonListener) {
        return getDoubleWheelRelevanceWindow(context, relavanceModels, buttonListener, false);
    }

    public static PopupWindow getDoubleWheelRelevanceWindow(Context context, List<DoubleWheelRelavanceModel> relavanceModels, IosDoubleWheelDialog.MButtonListener buttonListener, DoubleWheelRelavanceAdapterFactory adapterFactory) {
        return getDoubleWheelRelevanceWindow(context, relavanceModels, buttonListener, adapterFactory, false);
    }

    /**
     * When haveRightLable is true, the root background becomes bopan_background_youjiao; the null
     * factory means default adapters on both wheels.
     */
    public static PopupWindow getDoubleWheelRelevanceWindow(Context context, final List<DoubleWheelRelavanceModel> relavanceModels, final IosDoubleWheelDialog.MButtonListener buttonListener, boolean haveRightLable) {
        return getDoubleWheelRelevanceWindow(context, relavanceModels, buttonListener, null, haveRightLable);
    }

    /**
     * Returns null only when relavanceModels is null. An empty list still yields a window whose
     * wheels get no adapter, and Complete then always reports (null, 0) because no index is below
     * size 0.
     */
    public static PopupWindow getDoubleWheelRelevanceWindow(Context context, final List<DoubleWheelRelavanceModel> relavanceModels, final IosDoubleWheelDialog.MButtonListener buttonListener, final DoubleWheelRelavanceAdapterFactory adapterFactory, boolean haveRightLable) {
        if (relavanceModels == null) {
            return null;
        }
        final PopupWindow window = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.win_double_wheel_relevance, null);
        if (haveRightLable) {
            view.setBackgroundResource(R.drawable.bopan_background_youjiao);
        }
        Button completeButton = (Button) view.findViewById(R.id.win_double_wheel_relevance_complete_button);
        Button cancelButton = (Button) view.findViewById(R.id.win_double_wheel_relevance_cancel_button);
        final WheelView leftWheelView = (WheelView) view.findViewById(R.id.win_double_wheel_relevance_left);
        final WheelView rightWheelView = (WheelView) view.findViewById(R.id.win_double_wheel_relevance_right);
        if (relavanceModels != null && relavanceModels.size() > 0) {
            // The array keeps list order, so wheel index i maps back to relavanceModels.get(i);
            // both the scroll listener and the Complete handler rely on that mapping.
            WheelModel[] leftmodels = new WheelModel[relavanceModels.size()];
            int i = 0;
            for (DoubleWheelRelavanceModel item : relavanceModels) {
                leftmodels[i] = item.getLeftModel();
                i++;
            }
            if (adapterFactory != null) {
                leftWheelView.setViewAdapter(adapterFactory.getLeftWheelAdapter(context, leftmodels));
            } else {
                MArrayWheelAdapter leftWheelViewAdapter = new MArrayWheelAdapter(context, leftmodels);
                leftWheelView.setViewAdapter(leftWheelViewAdapter);
            }
            // Refresh the right wheel with the models belonging to the selected left item
            leftWheelView.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    int curr = wheel.getCurrentItem();
                    // If the left item has no right list, no adapter is set, so the right wheel
                    // keeps whatever it showed before.
                    if (curr >= 0 && curr < relavanceModels.size()) {
                        DoubleWheelRelavanceModel leftItem = relavanceModels.get(curr);
                        List<WheelModel> rightModels = leftItem.getRightModelList();
                        if (rightModels != null) {
                            if (adapterFactory != null) {
                                WheelModel[] wm = rightModels.toArray(new WheelModel[rightModels.size()]);
                                rightWheelView.setViewAdapter(adapterFactory.getRightWheelAdapter(context, wm));
                                // Returning here skips building the default adapter below.
                                return;
                            }
                            MArrayWheelAdapter rightWheelViewAdapter = new MArrayWheelAdapter(context, rightModels.toArray(new WheelModel[rightModels.size()]));
                            rightWheelView.setViewAdapter(rightWheelViewAdapter);
                        }
                    }
                }
            });
            // Initial state: the left wheel is placed on index 0 and the right wheel is filled
            // directly from item 0's children, rather than waiting for a finished scroll to
            // trigger the listener.
            leftWheelView.setCurrentItem(0);
            DoubleWheelRelavanceModel leftItem = relavanceModels.get(0);
            List<WheelModel> rightModels = leftItem.getRightModelList();
            if (rightModels != null) {
                if (adapterFactory != null) {
                    WheelModel[] wm = rightModels.toArray(new WheelModel[rightModels.size()]);
                    rightWheelView.setViewAdapter(adapterFactory.getRightWheelAdapter(context, wm));
                } else {
                    MArrayWheelAdapter rightWheelViewAdapter = new MArrayWheelAdapter(context, rightModels.toArray(new WheelModel[rightModels.size()]));
                    rightWheelView.setViewAdapter(rightWheelViewAdapter);
                }
            }
        }
        // Complete passes the left model plus the right wheel's raw index, not a right model; the
        // caller resolves it through that model's right list. For example, left at 2 and right at
        // 1 gives onComplete(relavanceModels.get(2), 1). A null listener still dismisses.
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    int curr = leftWheelView.getCurrentItem();
                    if (curr >= 0 && curr < relavanceModels.size()) {
                        DoubleWheelRelavanceModel leftModel = relavanceModels.get(curr);
                        buttonListener.onComplete(leftModel, rightWheelView.getCurrentItem());
                    } else {
                        buttonListener.onComplete(null, 0);
                    }
                }
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        window.setContentView(view);
        // The window sizes itself to the inflated layout.
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Makes the PopupWindow's own background fully transparent, so only the inflated layout's
        // background is visible.
        window.getBackground().setAlpha(0);
        // Lets a tap outside the popup reach the window, so such a tap can close it.
        window.setOutsideTouchable(true);
        return window;
    }

    /**
     * The single-wheel builders inflate win_single_wheel2 and use the win_single_wheel_* ids.
     */
    public static PopupWindow getSingleWheelRelevanceWindow(Context context, final List<WheelModel> wheelModels, final IosSingleWheelDialog.MButtonListener buttonListener) {
        return getSingleWheelRelevanceWindow(context, wheelModels, buttonListener, null, false);
    }

    public static PopupWindow getSingleWheelRelevanceWindow(Context context, final List<WheelModel> wheelModels, final IosSingleWheelDialog.MButtonListener buttonListener, boolean haveRightLable) {
        return getSingleWheelRelevanceWindow(context, wheelModels, buttonListener, null, haveRightLable);
    }

    public static PopupWindow getSingleWheelRelevanceWindow(Context context, final List<WheelModel> wheelModels, final IosSingleWheelDialog.MButtonListener buttonListener, final SingleWheelAdapterFactory adapterFactory) {
        return getSingleWheelRelevanceWindow(context, wheelModels, buttonListener, adapterFactory, false);
    }

    /**
     * Follows the same rules as the two-wheel builder: a null list gives null, and an empty list
     * gives a window whose Complete reports onComplete(null).
     */
    public static PopupWindow getSingleWheelRelevanceWindow(Context context, final List<WheelModel> wheelModels, final IosSingleWheelDialog.MButtonListener buttonListener, final SingleWheelAdapterFactory adapterFactory, boolean haveRightLable) {
        if (wheelModels == null) {
            return null;
        }
        final PopupWindow window = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.win_single_wheel2, null);
        if (haveRightLable) {
            view.setBackgroundResource(R.drawable.bopan_background_youjiao);
        }
        Button completeButton = (Button) view.findViewById(R.id.win_single_wheel_complete_button);
        Button cancelButton = (Button) view.findViewById(R.id.win_single_wheel_cancel_button);
        final WheelView leftWheelView = (WheelView) view.findViewById(R.id.win_single_wheel_left);
        if (wheelModels != null && wheelModels.size() > 0) {
            WheelModel[] leftmodels = new WheelModel[wheelModels.size()];
            int i = 0;
            for (WheelModel item : wheelModels) {
                leftmodels[i] = item;
                i++;
            }
            // The factory gets a fresh array from toArray, while the default path reuses
            // leftmodels; both hold the same elements in list order.
            if (adapterFactory != null) {
                WheelModel[] wheelModelArr = new WheelModel[wheelModels.size()];
                leftWheelView.setViewAdapter(adapterFactory.getWheelAdapter(context, wheelModels.toArray(wheelModelArr)));
            } else {
                MArrayWheelAdapter leftWheelViewAdapter = new MArrayWheelAdapter(context, leftmodels);
                leftWheelView.setViewAdapter(leftWheelViewAdapter);
            }
        }
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    int curr = leftWheelView.getCurrentItem();
                    // The wheel was filled in list order, so its index indexes wheelModels
                    // directly.
                    if (curr >= 0 && curr < wheelModels.size()) {
                        WheelModel leftModel = wheelModels.get(curr);
                        buttonListener.onComplete(leftModel);
                    } else {
                        buttonListener.onComplete(null);
                    }
                }
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        window.setContentView(view);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.getBackground().setAlpha(0);
        window.setOutsideTouchable(true);
        return window;
    }
}
