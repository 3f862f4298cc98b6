/*
 * Dropdown that lists the accounts stored in VisitorProvider, each row showing its name, its last
 * login time and a delete icon. Tapping a row passes its position and VisitorBean to the
 * OnAccountSelectListener and closes the popup. Deleting first asks for confirmation in a
 * ReminderDialog, then removes the entry from the shown list and from VisitorProvider. When no
 * entries remain, the popup closes and the OnActionCallback receives onSuccess(null). The Builder
 * sets both listeners right after construction, which works because they are read only when a
 * click happens.
 */
package com.brimerex.haogames.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.adapter.BaseListAdapter;
import com.brimerex.haogames.sdk.bean.VisitorBean;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.listener.DialogListener;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.provider.VisitorProvider;
import com.brimerex.haogames.sdk.utils.ShapeHelper;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import java.util.List;

public class HistoryAccountPopup extends PopupWindow {
    /**
     * Read when a row is tapped; may be null.
     */
    private OnAccountSelectListener selectListener;
    private OnActionCallback callback;

    public interface OnAccountSelectListener {
        void onAccountSelected(int position, VisitorBean bean);
    }

    /**
     * Protected, so code outside the package and its subclasses creates it through the Builder.
     */
    protected HistoryAccountPopup(Context context) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_history_account, null);
        setContentView(contentView);
        setOutsideTouchable(true);
        // A failure while styling is printed and ignored, so the popup still shows without the
        // rounded, shadowed shape.
        try {
            ShapeHelper.apply(contentView, new ShapeHelper.ShapeBuilder()
                    .setCornerRadius(ToastUtils.dp2px(15.0F))
                    .setShadowColor(context.getResources().getColor(R.color.colorEEEEEE))
                    .setShadowRadius(ToastUtils.dp2px(5.0F)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListView listView = contentView.findViewById(R.id.listView);

        final List<VisitorBean> accounts = VisitorProvider.getVisitors();

        if (accounts != null) {
            if (accounts.size() > 0) {
                // Each row gets 70dp, capped at 150dp. One account gives 70dp and two give 140dp;
                // three would give 210dp and are capped at 150dp. With a null or empty list the
                // height is left unset.
                setHeight(Math.min(ToastUtils.dp2px(70.0F) * accounts.size(), ToastUtils.dp2px(150.0F)));
            }
        }


        listView.setAdapter(new BaseListAdapter<VisitorBean>(context, R.layout.item_history_account, accounts) {
            @Override
            public void bindView(final View itemView, final int position, final VisitorBean visitor) {
                // A null entry is skipped without binding any views.
                if (visitor == null) return;

                TextView accountText = itemView.findViewById(R.id.text_account);
                accountText.setText(visitor.account);

                TextView lastTimeText = itemView.findViewById(R.id.text_last_time);
                lastTimeText.setText(itemView.getContext().getString(R.string.last_login_time,
                        ToastUtils.formatTime(visitor.timestamp, "yyyy-MM-dd HH:mm:ss")));

                View deleteView = itemView.findViewById(R.id.iv_delete);
                deleteView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onValidClick(View v) {
                        new ReminderDialog.Builder(v.getContext())
                                .setTitle(itemView.getContext().getString(R.string.reminder_tips))
                                .setMessage(itemView.getContext().getString(R.string.confirm_delete_account, visitor.account))
                                .setLeftText(itemView.getContext().getString(R.string.cancel))
                                .setRightText(itemView.getContext().getString(R.string.confirm))
                                .setRightListener(new DialogListener() {
                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                        // The shown list is changed first and the adapter
                                        // refreshed; then the stored record is removed by account
                                        // name.
                                        if (accounts != null) accounts.remove(visitor);

                                        notifyDataSetChanged();
                                        VisitorProvider.removeVisitorByAccount(visitor.account);

                                        // Close the popup once the last account is gone
                                        if (accounts == null || accounts.size() <= 0) {
                                            HistoryAccountPopup.this.dismiss();
                                            if (callback != null) {
                                                callback.onSuccess(null);
                                            }
                                        }
                                    }
                                })
                                .show();
                    }
                });

                itemView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onValidClick(View v) {
                        if (selectListener != null) {
                            // The listener is optional; the popup closes on any row tap even
                            // without one.
                            selectListener.onAccountSelected(position, visitor);
                        }
                        HistoryAccountPopup.this.dismiss();
                    }
                });
            }
        });

    }


    /**
     * Collects the listeners and assigns them to a newly constructed popup in build.
     */
    public static class Builder {
        private final Context context;
        private OnAccountSelectListener listener;
        private OnActionCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(OnAccountSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCallback(OnActionCallback callback) {
            this.callback = callback;
            return this;
        }

        public HistoryAccountPopup build() {
            HistoryAccountPopup popup = new HistoryAccountPopup(context);
            popup.selectListener = listener;
            popup.callback = callback;
            return popup;
        }
    }
}
