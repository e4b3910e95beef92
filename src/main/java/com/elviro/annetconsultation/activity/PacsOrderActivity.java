/*
 * Lets the user pick an imaging modality for each of three ordered slots and saves the picks in
 * the "pacs_order" SharedPreferences under the keys pacs1, pacs2 and pacs3. initView shows the
 * saved values, falling back to the default string, and builds a single popup list of typeOptions
 * that all three rows share. Tapping a row records which TextView and preference key the next pick
 * targets, then shows a dimming mask and the popup below that row. Picking an item writes the
 * option to that TextView and commits it. Every dismissal hides the mask through onDismiss.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.AdapterViewHolder;
import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.helper.ViewTextUtils;
import com.elviro.annetconsultation.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class PacsOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener{
    /**
     * Value labels for the three slots, in slot order.
     */
    private TextView pacs1TextView, pacs2TextView, pacs3TextView;
    /**
     * Label that the next list pick writes to; it stays null until a slot row has been tapped.
     */
    private TextView selectedTextView, dialogTitleView;
    private View dialogView, maskView;
    private ListView orderListView;
    private SharedPreferences prefs;
    private PopupWindow popupWindow;
    /**
     * Preference key paired with selectedTextView; the two are always set together in onClick.
     */
    private String prefKey;
    /**
     * The first entry is the localized default string, the same value shown when nothing is saved.
     * The list positions index this array directly, so its order must match the adapter's list.
     */
    private String[] typeOptions = new String[]{ResourceUtils.getString(R.string.default_str), "CR", "CT", "DSA", "DX", "ECG", "ES", "MR", "NM", "PETCT", "US", "SPECT",};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacs_order);
        initView();
    }

    private void initView() {
        // The preferences must be opened before the saved values are read a few lines below.
        prefs = getSharedPreferences("pacs_order", MODE_PRIVATE);
        initHead();
        headLayout.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightButton.setVisibility(View.INVISIBLE);
        ViewTextUtils.setText(titleView, ResourceUtils.getString(R.string.pacs_type_order));
        titleView.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this);
        findViewById(R.id.ll_pacs1).setOnClickListener(this);
        findViewById(R.id.ll_pacs2).setOnClickListener(this);
        findViewById(R.id.ll_pacs3).setOnClickListener(this);
        pacs1TextView = findViewById(R.id.tv_pacs1);
        pacs2TextView = findViewById(R.id.tv_pacs2);
        pacs3TextView = findViewById(R.id.tv_pacs3);
        pacs1TextView.setText(prefs.getString("pacs1", ResourceUtils.getString(R.string.default_str)));
        pacs2TextView.setText(prefs.getString("pacs2", ResourceUtils.getString(R.string.default_str)));
        pacs3TextView.setText(prefs.getString("pacs3", ResourceUtils.getString(R.string.default_str)));
        maskView = findViewById(R.id.v_pacs_oreder_mask);
        // Copied in the same order, so list position i maps to typeOptions[i]; for example,
        // position 2 is "CT".
        List<String> typeNames = new ArrayList<>();
        for (String type : typeOptions) {
            typeNames.add(type);
        }
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pacs_order, null);
        orderListView = dialogView.findViewById(R.id.lv_pacs_order);
        dialogView.findViewById(R.id.iv_pacs_order_close).setOnClickListener(this);
        dialogTitleView = dialogView.findViewById(R.id.tv_pacs_order_title);
        orderListView.setAdapter(new PacsTypeAdapter(this, typeNames, R.layout.item_pacs_order_type));
        orderListView.setOnItemClickListener(this);
        // A single popup instance is reused for all three slots; only the title and the target
        // change between openings.
        popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(this);
        // A background drawable is set so that touches outside the popup and the Back key can
        // dismiss it on platform versions that need one.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pacs1:
                selectedTextView = pacs1TextView;
                prefKey = "pacs1";
                // The target and key are stored before the popup opens; the title is updated
                // afterwards, while the popup is already showing.
                showPopup(v);
                dialogTitleView.setText(ResourceUtils.getString(R.string.order_str1));
                break;
            case R.id.ll_pacs2:
                selectedTextView = pacs2TextView;
                prefKey = "pacs2";
                showPopup(v);
                dialogTitleView.setText(ResourceUtils.getString(R.string.order_str2));
                break;
            case R.id.ll_pacs3:
                selectedTextView = pacs3TextView;
                prefKey = "pacs3";
                showPopup(v);
                dialogTitleView.setText(ResourceUtils.getString(R.string.order_str3));
                break;
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_pacs_order_close:
                // Dismissing here triggers onDismiss, which hides the mask.
                popupWindow.dismiss();
                break;
        }
    }

    private void showPopup(View v) {
        maskView.setVisibility(View.VISIBLE);
        popupWindow.showAsDropDown(v);
    }

    @Override
    public void onDismiss() {
        // Runs on every kind of dismissal: close icon, outside touch, Back key or item pick.
        maskView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the pick is stored.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The check guards against a pick arriving before any slot row has been tapped.
        if (selectedTextView != null) {
            selectedTextView.setText(typeOptions[position]);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefKey, typeOptions[position]);
            // commit writes to storage synchronously; its boolean success result is not checked.
            editor.commit();
        }
    }

    /**
     * Binds each modality string into the item layout's name text view.
     */
    public static class PacsTypeAdapter extends BaseListAdapter<String> {

        public PacsTypeAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convertItem(AdapterViewHolder holder, String data) {
            ((TextView) holder.getView(R.id.tv_pacstype_name_count)).setText(data);
        }
    }
}
