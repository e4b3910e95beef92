/*
 * Searches one hospital's patients in one of three modes (inpatient, discharged or outpatient),
 * which newInstance stores in the fragment arguments. Inpatient search runs live as the user types
 * once the query reaches two characters, and also on the search button or Enter. Outpatient and
 * discharged searches send the chosen condition name and a time index, both taken from two
 * selection views. The presenter returns results through showPatients, which refills the list the
 * adapter wraps. A row click passes the patient to the presenter and, when the host is
 * SearchPatientActivity, to that activity and a tracking call.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity;
import com.elviro.annetconsultation.adapter.SearchPatientAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.TrackUtils;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultation.view.SelectionConditionView;

import java.util.ArrayList;
import java.util.List;

public class SearchPatientFragment extends Fragment implements SearchPatientView {
    /**
     * Besides choosing which presenter search is called, the mode decides whether the condition
     * selectors exist and which tab number is tracked on a row click.
     */
    public enum SearchType {
        InHospital,
        LeaveHospital,
        Outpatient,
    }

    protected Context context;
    private SelectionConditionView conditionView;
    private SelectionConditionView timeView;
    /**
     * Filled only by initConditions for non-inpatient modes; it stays null for InHospital, which
     * updateConditionLabels checks for.
     */
    private List<String> conditionNames; //搜索条件名字列表
    private EditText searchInput; //搜索输入框
    private final List<PatientBean> patients = new ArrayList<>();
    private SearchPatientAdapter adapter;
    private NewHospitalBean hospital;
    private LinearLayout extendLayout; //搜索条件和时间layout
    private SearchType searchType;
    private View rootView;
    /**
     * Index-aligned with the options shown by timeView, so a selected index maps straight to a
     * label.
     */
    private List<String> timeNames;
    private TextView conditionLabel, timeLabel;
    private TextView searchOrCancelView; // 搜索/取消按钮
    private SearchPatientPresenter presenter;

    /**
     * Both values go into the arguments bundle rather than fields, so they survive the system
     * recreating the fragment.
     */
    public static SearchPatientFragment newInstance(NewHospitalBean hospitalBean, SearchType searchType) {
        SearchPatientFragment fragment = new SearchPatientFragment();
        Bundle args = new Bundle();
        args.putSerializable("HOSPITAL_KEY", hospitalBean);
        args.putSerializable("SEARCH_TYPE", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_patient, container, false);
            // Must run before initViews and the presenter constructor, since both read searchType
            // and hospital; initViews dereferences searchType, so the arguments from newInstance
            // are required.
            readArguments();
            initViews(rootView);

            presenter = new SearchPatientPresenterImpl(searchType, hospital);
            presenter.attachView(this);
            // Called after attachView so the presenter already has its view when it starts.
            presenter.start();
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // 历史清空搜索按钮
        view.findViewById(R.id.tv_search_history).setOnClickListener(v -> {
            // After history is cleared, the selectors are hidden again and the summary strip shows
            // the current choices.
            presenter.clearHistory();
            updateConditionLabels();
        });
        //扩展条件内部搜索条件、病人状态标签
        extendLayout = view.findViewById(R.id.ll_extend_text);
        conditionLabel = view.findViewById(R.id.tv_extend_text_1);
        timeLabel = view.findViewById(R.id.tv_extend_text_2);
        // 展开收起箭头
        ImageView extendArrow = view.findViewById(R.id.iv_extend_img);
        // 展开收起控件
        View extendToggle = view.findViewById(R.id.ll_extend);

        if (searchType.equals(SearchType.InHospital)) {
            extendToggle.setVisibility(View.GONE); // 住院病人不显示展开条件
        } else {

            extendToggle.setOnClickListener((v) -> { // 展开、折叠条件
                // When the summary strip is hidden, it is shown and updateConditionLabels hides
                // both selectors; otherwise the strip is hidden and the selectors are shown so a
                // new choice can be made.
                if (extendLayout.getVisibility() == View.GONE) {
                    extendLayout.setVisibility(View.VISIBLE);
                    extendArrow.setImageResource(R.drawable.annet_nav_down_grey_small);// 箭头朝下
                    updateConditionLabels(); // 更新外部显示的条件

                } else {
                    extendLayout.setVisibility(View.GONE);
                    extendArrow.setImageResource(R.drawable.annet_nav_up_grey_small);
                    // 显示条件选择控件
                    conditionView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                }
            });
        }
        /* 搜索取消按钮点击*/
        searchOrCancelView = view.findViewById(R.id.tv_search_or_cancel);
        searchOrCancelView.setOnClickListener(v -> {
            // The button's current text is its state. The TextWatcher below sets it to search when
            // the trimmed input has text and to cancel when it is empty.
            if (searchOrCancelView.getText().toString().equals(getString(R.string.search_str))) {
                //搜索按钮点击，执行搜索
                search(); // 开始搜索
            } else {
                // 执行取消，退出当前activity
                ((Activity) context).finish();
            }
        });
        // onKeyListener
        searchInput = view.findViewById(R.id.et_search_input);
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter sends a down and an up event: search once, on the up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    search();
                }
                // Returning true for both the down and the up event consumes Enter, so the input
                // field does not also handle it.
                return true;
            }
            return false;
        });
        // 输入框内容监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The text is trimmed, so whitespace-only input counts as empty and the button
                // shows cancel.
                String content = searchInput.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    searchOrCancelView.setText(R.string.wechat_cancel);
                    searchOrCancelView.setTextColor(ContextCompat.getColor(context, R.color.common_font_black));
                } else {
                    searchOrCancelView.setText(R.string.search_str);
                    searchOrCancelView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    // Typing "ab" sends a search but "a" does not; each further keystroke at or
                    // above two characters sends another request.
                    if (content.length() >= 2 && searchType.equals(SearchType.InHospital)) { //住院病历实时搜索
                        presenter.searchInHospital(content);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        conditionView = view.findViewById(R.id.selection_condition);
        timeView = view.findViewById(R.id.selection_condition_time);
        // For inpatient mode conditionNames is null, so this only hides the selectors and shows
        // the strip with both labels empty.
        if (searchType == SearchType.InHospital) {
            updateConditionLabels();
        } else {
            initConditions();
        }

        RecycleEmptyView patientList = view.findViewById(R.id.rv_search_patient);
        adapter = new SearchPatientAdapter(patients);
        patientList.setLayoutManager(new LinearLayoutManager(patientList.getContext()));
        patientList.setAdapter(adapter);
        patientList.setEmptyView(view.findViewById(R.id.ll_no_context));
        // The concern listener is attached unless a non-inpatient search is barred by
        // canShowPatientList.
        boolean noJob = false;
        if (!searchType.equals(SearchType.InHospital) && !canShowPatientList()) {
            noJob = true;
        }
        if (!noJob) {
            // Same row matching by patient number as the patient list screen, but no toast is
            // shown here.
            adapter.setConcernListener(new PatientConcernListener((patient, concerned) -> {
                if (concerned) {
                    if (patients.size() == 0) return;
                    int i;
                    for (i = 0; i < patients.size(); i++) {
                        PatientBean listed = patients.get(i);
                        if (listed.getPatientNo().equals(patient.getPatientNo())) {
                            listed.setConcerned(patient.getConcerned());
                            break;
                        }
                    }
                    if (i == patients.size()) return;
                    adapter.notifyItemChanged(i);
                }
            }));
        }
        // 设置病人条目点击监听
        adapter.setItemClickListener(position -> {
            // Guards against a stale position after showPatients has refilled the list with fewer
            // rows.
            if (patients.size() > position) { //position合法，保存病人数据
                PatientBean patient = patients.get(position);
                // The clicked index is stored on the bean itself, so whoever receives the patient
                // knows which row it came from.
                patient.setPosition(position); // 记录下点击的位置
                presenter.onPatientClick(patient); // 通知presenter当前点击的条目
                if (context instanceof SearchPatientActivity) { //交给搜索页面处理选中的病人
                    ((SearchPatientActivity) context).onPatientSelected(patient);
                    // The tab numbers do not follow the enum's declaration order: InHospital sends
                    // 0, Outpatient 1 and LeaveHospital 2.
                    switch (searchType) { // 跟踪用户操作
                        case InHospital:
                            TrackUtils.trackTab(0);
                            break;
                        case Outpatient:
                            TrackUtils.trackTab(1);
                            break;
                        case LeaveHospital:
                            TrackUtils.trackTab(2);
                            break;
                    }
                }
            }
        });
    }

    private boolean canShowPatientList() {
        return true;
    }

    /**
     * 开始动态搜索，根据条件、输入值
     */
    private void search() {
        String key = searchInput.getText().toString().trim();
        // An empty or whitespace-only query shows a toast and sends no request.
        if (StringUtils.isEmpty(key)) {
            ToastUtils.showText("搜索内容不能为空");
            return;
        }
        // Run before the request, so the collapsed strip already shows the criteria being
        // searched.
        updateConditionLabels(); // 更新搜索条件外部显示框，而后展开搜索条件显示展开条件
        if (searchType.equals(SearchType.InHospital)) {
            // 住院病人搜索
            // One character passes the empty check but sends nothing and shows no message.
            if (key.length() >= 2) { // 2个字以上才搜索
                presenter.searchInHospital(key);
            }

        } else if (searchType.equals(SearchType.Outpatient)) {//门诊
            // The condition is sent as its display string, looked up by the selected index in
            // conditionNames, which holds the same order given to conditionView.
            String condition = conditionNames.get(conditionView.getSelectViewIndex());
            int timeIndex = timeView.getSelectViewIndex();
            // The time is sent as a one-based index: selecting the first range (half a year) sends
            // "1", and selecting the fourth (all) sends "4".
            presenter.searchOutpatient(key, condition, (timeIndex + 1) + "");
        } else if (searchType.equals(SearchType.LeaveHospital)) {//离院
            String condition = conditionNames.get(conditionView.getSelectViewIndex());
            int timeIndex = timeView.getSelectViewIndex();
            presenter.searchLeaveHospital(key, condition, (timeIndex + 1) + "");
        }
    }

    /**
     * 更新条件选择外部label
     */
    private void updateConditionLabels() {
        conditionView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        if (extendLayout.getVisibility() == View.GONE) extendLayout.setVisibility(View.VISIBLE);
        String condition = "", time = "";
        // Both lists are set together in initConditions, so in inpatient mode both labels become
        // empty strings.
        if (conditionNames != null && timeView != null) {
            condition = conditionNames.get(conditionView.getSelectViewIndex());
            time = timeNames.get(timeView.getSelectViewIndex());
        }
        conditionLabel.setText(condition);
        timeLabel.setText(time);
    }

    /**
     * 读取参数数据
     */
    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments, hospital and searchType stay null.
        if (args == null) return;
        hospital = (NewHospitalBean) args.getSerializable("HOSPITAL_KEY");
        searchType = (SearchType) args.getSerializable("SEARCH_TYPE");
    }

    /**
     * 初始化搜索条件、筛选时间选项
     */
    private void initConditions() {
        // 初始化搜索条件
        conditionNames = new ArrayList<>();

        // For this one organisation code, only a single condition is offered (patient number for
        // outpatient, admission number otherwise); every other hospital gets five.
        if ("455942045W".equals(hospital.getOrgCode())) {
            if (searchType.equals(SearchType.Outpatient)) {
                conditionNames.add(getString(R.string.patient_number));
            } else {
                conditionNames.add(getString(R.string.admission_number));
            }
        } else {
            conditionNames.add(getString(R.string.name));
            conditionNames.add(getString(R.string.admission_number));
            conditionNames.add(getString(R.string.patient_number));
            conditionNames.add(getString(R.string.id_number));
            conditionNames.add(getString(R.string.phone_number));
        }
        conditionView.setConditions(conditionNames);
        conditionView.setTitle(getString(R.string.search_criteria));

        // 初始化时间范围
        timeNames = new ArrayList<>();
        timeNames.add(getString(R.string.time_range_half_year));
        timeNames.add(getString(R.string.time_range_one_year));
        timeNames.add(getString(R.string.time_range_two_year));
        timeNames.add(getString(R.string.time_range_all));
        // The order of the four ranges is what gives the one-based time index sent in search its
        // meaning.
        timeView.setConditions(timeNames);
        timeView.setTitle(getString(R.string.time_range));
    }

    @Override
    public BaseActivity_ getBaseActivity() {
        // Assumes the context stored in onAttach is a BaseActivity_.
        return ((BaseActivity_) context);
    }

    @Override
    public void showPatients(List<PatientBean> results) {
        patients.clear();
        if (results != null) {
            // 该机构的门诊搜索只显示当前医生的病人
            if ("12440000455350680K".equals(hospital.getOrgCode()) && SearchType.Outpatient.equals(searchType)) {
                for (PatientBean patient : results) {
                    if (UserManager.getUserCode().equals(patient.getDoctorCode())) {
                        patients.add(patient);
                    }
                }
            } else {
                patients.addAll(results);
            }
        }
        // A full refresh. Null results leave the list empty, so the no-content layout is shown.
        adapter.notifyDataSetChanged();
    }
}
