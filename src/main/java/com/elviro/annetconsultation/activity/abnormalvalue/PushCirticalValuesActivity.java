/*
 * Shows the push messages held by the push manager, grouped into one row per patient, for either
 * lab and exam critical values or medical-insurance updates, chosen by the intent's pushType.
 * onCreate builds the header and list first, then applyPushType sets the type and title before the
 * first load, and onResume loads again every time the screen returns. Tapping a row marks that
 * patient's pushes as read and opens PushDetailActivity with the row's group. The right header
 * text toggles readFilter, which is handed to the adapter.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.PushDetailActivity;
import com.elviro.annetconsultation.adapter.PushListAdapter;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;
import com.elviro.annetconsultation.im.ImManager;
import com.elviro.annetconsultation.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验检查推送消息列表，医保记录列表
 */

public class PushCirticalValuesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private PushListAdapter listAdapter;
	/**
	 * Shared with the adapter, which was built on this list, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	List<PushSamePatientBean> samePatientList = new ArrayList<>();
	private int pushType = 0;// 默认为检验加押的推送信息
	/**
	 * Toggled between 1 and 0 by the header text and passed to the adapter on each load.
	 */
	private int readFilter = 1;

	/**
	 * 加载通知列表数据
	 */
	private void loadPushList() {
		// * 把同一个患者的推送合并到 PushSamePatientBean 的子项list中。
		List<PushSamePatientBean> patientGroups = groupByPatient(ImManager.getInstance().getPushManager().getPushList(pushType));
		// The list is cleared before the empty check, so an empty result shows an empty list
		// instead of old rows.
		samePatientList.clear();
		if (patientGroups == null || patientGroups.size() < 1) {
			listAdapter.notifyDataSetChanged();
			return;
		}
		samePatientList.addAll(patientGroups);
		// The filter is only reapplied when there are rows to show.
		listAdapter.setReadFilter(readFilter);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 把PushBaseBean 按患者编号 "patientSno" 分组
	 */
	private List<PushSamePatientBean> groupByPatient(List<PushBaseBean> pushList) {
		// The first pass collects each distinct patientSno in first-seen order. The second pass
		// then scans all pushes once per patient. For example, pushes A1 read, B1 unread, A2
		// unread and A3 unread give group A as A3, A2, A1 and group B as B1.
		List<PushSamePatientBean> resultList = new ArrayList<>();
		List<String> patientSnoList = new ArrayList<>();
		for (PushBaseBean pushBaseBean : pushList) {
			String patientSno = pushBaseBean.getPatientSno();
			if (!patientSnoList.contains(patientSno)) {
				patientSnoList.add(patientSno);
			}
		}
		for (String patientSno : patientSnoList) {
			PushSamePatientBean bean = new PushSamePatientBean();
			List<PushBaseBean> unreadList = new ArrayList<>();
			List<PushBaseBean> readList = new ArrayList<>();
			for (PushBaseBean pushBaseBean : pushList) {
				// This cleanup sits in the per-patient loop and runs for every push, not only the
				// ones matching the current patient.
				StringUtils.removeEmptyCriticalValues(pushBaseBean.getCriticalValues());
				StringUtils.removeEmptyMedicalInsurances(pushBaseBean.getMedicalInsurances());
				// TextUtils.equals treats two nulls as equal, so pushes without a patientSno form
				// one group.
				if (TextUtils.equals(patientSno, pushBaseBean.getPatientSno())) {
					if ("0".equals(pushBaseBean.getIsRead())) {
						// Inserting at the front reverses the order of unread pushes, while read
						// pushes keep their list order.
						unreadList.add(0, pushBaseBean);
					} else {
						readList.add(pushBaseBean);
					}
				}
			}
			// 未读的排在前面
			List<PushBaseBean> childList = new ArrayList<>();
			childList.addAll(unreadList);
			childList.addAll(readList);
			bean.setPushBaseBeanList(childList);
			resultList.add(bean);
		}
		return resultList;
	}

	private void initData() {
		// The type must be set before loading because getPushList is called with it. This also
		// replaces the title set in initViews.
		applyPushType();

		loadPushList();
	}

	private void initViews() {
		// initHead runs first because the header fields are used right after it.
		initHead();

		headLayout.setBackgroundResource(R.color.common_base_head);
		backButton.setImageResource(R.drawable.annet_nav_back_black);
		rightButton.setImageResource(R.drawable.annet_nav_scan_grey);
		// INVISIBLE hides the scan button but keeps its space, while the right text is removed
		// from the layout.
		rightButton.setVisibility(View.INVISIBLE);
		rightText.setVisibility(View.GONE);
		titleView.setText(StringUtils.getString(R.string.examine_values));
		titleView.setTextColor(getResources().getColor(R.color.common_font_black));

		backButton.setOnClickListener(this);
		rightText.setOnClickListener(this);

		listView = findViewById(R.id.lv_push_msg_list);
		listView.setOnItemClickListener(this);
		listAdapter = new PushListAdapter(this, samePatientList, R.layout.item_push_critical_values);

		listView.setAdapter(listAdapter);
	}

	/**
	 * 根据intent的数据，应用于标题的显示，0是检验检查，1是医保
	 */
	private void applyPushType() {
		Intent intent = getIntent();
		String pushType = intent.getStringExtra("pushType");
		// A missing or unknown type leaves pushType at 0 with the lab title from initViews.
		if ("AnnetPushCirticalValues".equals(pushType)) {
			this.pushType = 0;
			titleView.setText(StringUtils.getString(R.string.examine_values));
		} else if ("AnnetPushMedicalInsurance".equals(pushType)) {
			this.pushType = 1;
			titleView.setText(StringUtils.getString(R.string.medical_insurance_update));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_basehead_back:
			finish();
			break;
		case R.id.tv_basehead_right_text:
			// Any value other than 0 switches to 0, and 0 switches back to 1.
			if (readFilter == 0) {
				readFilter = 1;
			} else {
				readFilter = 0;
			}
			listAdapter.setReadFilter(readFilter);
			listAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_cirtical_values_list);
		initViews();
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PushSamePatientBean samePatientBean = samePatientList.get(position);
		List<PushBaseBean> pushBaseBeanList = samePatientBean.getPushBaseBeanList();
		if (pushBaseBeanList == null || pushBaseBeanList.size() < 1) {
			return;
		}
		// The first child's patientSno and name stand for the whole group, since every child in a
		// group shares the same patientSno.
		String patientSno = pushBaseBeanList.get(0).getPatientSno();
		String name = pushBaseBeanList.get(0).getName();
		// The type is passed as the string "0" or "1".
		ImManager.getInstance().getPushManager().markAsRead(patientSno, "" + pushType);

		Intent detailIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putSerializable("samePatientBean", samePatientBean);
		detailIntent.putExtras(extras);
		Intent intent = getIntent();
		if (intent != null) {
			String pushType = intent.getStringExtra("pushType");
			// pushType and the patient name are only forwarded when the launching intent carried a
			// non-empty pushType.
			if (!StringUtils.isEmpty(pushType)) {
				detailIntent.putExtra("pushType", pushType);
				detailIntent.putExtra("patientName", name);
			}
		}
		detailIntent.setClass(this, PushDetailActivity.class);
		startActivity(detailIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up read changes made by the detail screen, and it runs after the
		// initial load on first launch too.
		loadPushList();
	}
}
