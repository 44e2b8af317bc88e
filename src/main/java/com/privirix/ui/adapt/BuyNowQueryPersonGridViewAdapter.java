/*
 * Shows contacts as a grid of selectable names and keeps the selection as a set of list positions
 * in checkedIndexs. Built with a grid, the adapter attaches itself and sends item taps to
 * clickItem. clickItem applies the single or multi mode and the maxPersonCount limit, then reports
 * each change to the IBuyticketsContacterListener. Each newly loaded list replaces the old one and
 * gets a blank ContacterBean appended as an add-contact cell, which clickItem and createView
 * recognise by its last position while isShowAddButton is set. If nothing is checked after
 * loading, the owner entry is selected automatically unless its details are incomplete.
 */
package com.privirix.ui.adapt;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.ContacterBean;
import com.privirix.ui.ContactInfoActivity;
import com.privirix.ui.view.MyGridView;
import com.privirix.util.IdcardValidator;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BuyNowQueryPersonGridViewAdapter extends HorseBaseAdapter<ContacterBean> {
    private boolean isMorePerson = true; // 是否选择多个选中人员， true是可多个选中人员，false是只能选中一个

    private boolean isShowAddButton = false; // 选中人员是否添加添加按钮如果添加则显示

    /**
     * These are positions in the current list, not beans. Loading a new list clears the items but
     * not this set, so a selection carries over, and auto-selection only runs when the set is
     * empty.
     */
    private Set<Integer> checkedIndexs;
    private IBuyticketsContacterListener contacterListener;

    private MyGridView personGridView;
    private IdcardValidator idcardValidator;

    private int maxPersonCount = 1;// 最多可添加多少

    public BuyNowQueryPersonGridViewAdapter(BaseActivity context, MyGridView personGridView) {
        super(context);
        this.personGridView = personGridView;
        // init runs after personGridView is stored because it needs the grid to attach the adapter
        // and the click listener.
        init();
    }

    private void init() {
        idcardValidator = new IdcardValidator();
        checkedIndexs = new HashSet<Integer>();
        // Without a grid, clickItem only runs when other code calls it directly.
        if (personGridView != null) {
            personGridView.setAdapter(this);
            personGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickItem(position);
                }
            });
        }
    }

    public List<ContacterBean> getCheckedContacterBeans() {
        List<ContacterBean> checkedBeans = new ArrayList<ContacterBean>();
        if (checkedIndexs == null || getList() == null) {
            return checkedBeans;
        }
        // Each stored position is looked up in the current list. Beans come out in the set's
        // iteration order, not necessarily sorted by position.
        Iterator<Integer> indexIterator = checkedIndexs.iterator();
        while (indexIterator.hasNext()) {
            checkedBeans.add(getList().get(indexIterator.next()));
        }

        return checkedBeans;
    }

    /**
     * Appends an empty ContacterBean to the caller's list to serve as the add-contact cell. The
     * flag stops a second one from being added. Because the call happens before the list reaches
     * the base adapter, the placeholder ends up last.
     */
    public void showAddButton(List<ContacterBean> list) {
        if (isShowAddButton || list == null)
            return;

        isShowAddButton = true;
        list.add(new ContacterBean());
    }

    public void hideAddButton() {
        if (isShowAddButton) {
            isShowAddButton = false;
            // Removes the adapter's last item, which is the placeholder only while isShowAddButton
            // is true.
            getList().remove(getList().size() - 1);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置最多可选人数
     */
    public void setMaxPersonCount(int maxPersonCount) {
        this.maxPersonCount = maxPersonCount;
    }

    public Set<Integer> getCheckedIndexs() {
        return checkedIndexs;
    }

    public void setCheckedIndexs(Set<Integer> checkedIndexs) {
        // The given set replaces the internal one by reference, so later clicks change the
        // caller's set too.
        this.checkedIndexs = checkedIndexs;

        notifyDataSetChanged();
    }

    public IBuyticketsContacterListener getContacterListener() {
        return contacterListener;
    }

    public void setContacterListener(IBuyticketsContacterListener contacterListener) {
        this.contacterListener = contacterListener;
    }

    /**
     * true是可多个选中人员，false是只能选中一个
     */
    public boolean getIsMorePerson() {
        return isMorePerson;
    }

    /**
     * 设置是否选择多个人员，true是可多个选中人员，false是只能选中一个
     */
    public void setIsMorePerson(boolean isMorePerson) {
        this.isMorePerson = isMorePerson;
    }

    @Override
    public void addListBottom(List<ContacterBean> list) {
        // The old items are cleared and the flag is reset first, so showAddButton adds a fresh
        // placeholder to the incoming list instead of returning early.
        clearList();
        isShowAddButton = false;
        showAddButton(list);
        super.addListBottom(list);
        // Auto-selection only runs when no position is checked, so a selection that carried over
        // is not overridden.
        if (checkedIndexs.size() == 0) {
            autoSelectContacter();
        }
        notifyDataSetChanged();
    }

    @Override
    public void addListTop(List<ContacterBean> list) {
        // Same sequence as addListBottom, only handing the list to the base adapter's top
        // insertion.
        clearList();
        isShowAddButton = false;
        showAddButton(list);
        super.addListTop(list);
        if (checkedIndexs.size() == 0) {
            autoSelectContacter();
        }
        notifyDataSetChanged();
    }

    /**
     * 自动选中本人,再没有选中的情况下自动选中“本人” 如果本人信息未完善，那就不自动选中。
     */
    public void autoSelectContacter() {
        List<ContacterBean> list = getList();
        if (list == null || list.size() <= 0) {
            return;
        }
        int n = list.size();
        boolean haveSelected = false;
        // The scan stops at the first owner whose details are incomplete and selects nobody. The
        // first complete owner it finds becomes the only checked position, and the listener is
        // told.
        for (int i = 0; i < n; i++) {
            ContacterBean contacterBean = list.get(i);
            if (isOwenerNoName(contacterBean)) {
                break;
            }
            if ("1".equals(contacterBean.getOwenerFlag())) {
                haveSelected = true;
                checkedIndexs.clear();
                checkedIndexs.add(i);
                break;
            }
        }
        if (haveSelected && contacterListener != null) {
            contacterListener.onCheckedContacterChanged(checkedIndexs);
            return;
        }
    }

    public void clickItem(final int index) {
        // Ignores taps when there is no listener or the index is outside 0 to getCount() - 1. With
        // getCount() 5, index 5 fails because 5 + 1 > 5. When the add cell is shown, a tap on the
        // last position calls onAddContacter instead of changing the selection.
        if (contacterListener == null || index < 0 || index + 1 > getCount()) {
            return;
        }
        // 最后一个是添加
        if (isShowAddButton && index + 1 == getCount()) {
            // “添加联系人”按钮点击
            contacterListener.onAddContacter();
        } else {
            // An unchecked position is being picked here. The else branch handles a tap on a
            // position that is already checked.
            if (!checkedIndexs.contains(index)) {
                // An incomplete owner is never checked. Instead, a two-button dialog can open
                // ContactInfoActivity for that contact with REQUEST_CODE_MODIFY_USERINFO. It
                // returns before the refresh, so the listener is not called.
                if (isOwenerNoName(getItem(index))) {
                    // 填写资料弹出框
                    ViewUtil.show2BtnDialog(context, R.string.dialog_fill_userinfo, R.string.dialog_fill_othertime, R.string.dialog_fill_now, new ViewUtil.MyDialog2BtnOnClickListener() {
                        public Void btn1Onclick() {
                            return null;
                        }

                        public Void btn2Onclick() {
                            Intent intent = new Intent(context, ContactInfoActivity.class);
                            intent.putExtra("key_contact", getItem(index));
                            context.startActivityForResult(intent, BaseActivity.REQUEST_CODE_MODIFY_USERINFO);
                            return null;
                        }
                    });
                    return;
                }

                // Single mode and a limit of one both clear the set first, so the tap replaces the
                // previous pick.
                if (!isMorePerson) {
                    checkedIndexs.clear();
                }
                if (maxPersonCount == 1) {
                    checkedIndexs.clear();
                }
                // A full set blocks the add. With maxPersonCount 3 and three checked, a fourth tap
                // shows the toast and leaves the set unchanged. A limit of zero or less blocks
                // every add.
                if (maxPersonCount <= checkedIndexs.size()) {
                    UtilToast.showToast(context, String.format(context.getString(R.string.toast_add_contact_max), maxPersonCount));
                    return;
                }
                checkedIndexs.add(index);
            } else {
                // Unchecking is only allowed when the limit is above one. With a limit of one, the
                // chosen person can only be replaced, though the view still refreshes and the
                // listener is still called.
                if (maxPersonCount > 1) {
                    checkedIndexs.remove(index);
                }
            }

            // 选择后更新数据
            notifyDataSetChanged();

            // The listener receives the live set, so changes it makes affect the adapter's
            // selection.
            contacterListener.onCheckedContacterChanged(checkedIndexs);
        }

    }

    // 本人未完善
    private boolean isOwenerNoName(ContacterBean contacterBean) {
        // An owner counts as incomplete when the owner flag is "1" and either the real name is
        // empty or the ID card number fails validation.
        return (contacterBean != null && "1".equals(contacterBean.getOwenerFlag())
                && (TextUtils.isEmpty(contacterBean.getRealname()) || !idcardValidator.isValidatedAllIdcard(contacterBean.getIdcard())));
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view with a null tag is also re-inflated, so a view without a ViewHolder is never
        // cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_gridview2, null);
            viewHolder = new ViewHolder();
            viewHolder.addView = convertView.findViewById(R.id.item_my_gridview_add_tv);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.item_my_gridview_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // While the flag is set, the last position is the add cell and shows only addView.
        if (isShowAddButton && position == getCount() - 1) {
            viewHolder.addView.setVisibility(View.VISIBLE);
            viewHolder.textView.setVisibility(View.GONE);
        } else {
            viewHolder.addView.setVisibility(View.GONE);
            viewHolder.textView.setVisibility(View.VISIBLE);
            Object object = getItem(position);
            if (object == null || !(object instanceof ContacterBean))
                return convertView;

            ContacterBean contacterBean = (ContacterBean) object;
            // Checked positions get the selected background and red text, and others are reset to
            // the normal look. A reused cell may still carry either look from its last position.
            if (checkedIndexs.contains(position)) {
                viewHolder.textView.setBackgroundResource(R.drawable.bg_item_gridview_select);
                viewHolder.textView.setTextColor(Color.RED);
            } else {
                viewHolder.textView.setBackgroundResource(R.drawable.bg_item_gridview_normal);
                viewHolder.textView.setTextColor(Color.BLACK);
            }
            // An incomplete owner is labelled with the "me" string and the "incomplete" string on
            // two lines instead of a name.
            if (isOwenerNoName(contacterBean)) {
                viewHolder.textView.setText(context.getString(R.string.me) + "\n" + context.getString(R.string.no_complete));
            } else {
                viewHolder.textView.setText(contacterBean.getRealname());
            }
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView textView;
        public View addView;
    }

    /**
     * Callbacks from clickItem and autoSelectContacter. Selection changes pass the checked
     * position set, and a tap on the add cell asks the host to add a contact.
     */
    public interface IBuyticketsContacterListener {
        /**
         * 改变选中项目
         *
         * @param checkedIndexs
         */
        public void onCheckedContacterChanged(Set<Integer> checkedIndexs);

        /**
         * 添加观影人员
         */
        public void onAddContacter();
    }

}
