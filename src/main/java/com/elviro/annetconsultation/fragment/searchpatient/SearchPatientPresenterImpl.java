/*
 * Presenter that searches one hospital's patients on the server and keeps a history of picked
 * patients in SharedPreferences, separate for each hospital and search type. attachView must come
 * before any other call, because prefs() reaches preferences through the view's activity and start
 * and clearHistory call the view directly. All three public search methods go through search(),
 * which builds the request parameters and shows the server's list on success. onPatientClick moves
 * the chosen patient to the front of the stored history, drops earlier entries with the same
 * patient number, and keeps at most 20.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.service.DepartmentService;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索患者：请求服务端搜索该医院的患者；选中的患者按搜索类型记入历史（最近的在前，最多 20 条）。
 */
public class SearchPatientPresenterImpl implements SearchPatientPresenter {
    private final SearchPatientFragment.SearchType searchType;
    private final NewHospitalBean hospital;
    private SearchPatientView view;

    public SearchPatientPresenterImpl(SearchPatientFragment.SearchType searchType, NewHospitalBean hospital) {
        this.searchType = searchType;
        this.hospital = hospital;
    }

    @Override
    public void attachView(SearchPatientView view) {
        this.view = view;
    }

    private SharedPreferences prefs() {
        return view.getBaseActivity().getSharedPreferences("search_patient_history", Context.MODE_PRIVATE);
    }

    /**
     * The key joins org code and search type name. For example, org code "H01" and a type named
     * "OUT" give "H01_OUT", so each hospital and search mode has its own list.
     */
    private String historyKey() {
        return hospital.getOrgCode() + "_" + searchType.name();
    }

    /**
     * When parsing yields null, an empty mutable ArrayList is returned instead, so onPatientClick
     * can always insert into the result.
     */
    private List<PatientBean> history() {
        List<PatientBean> saved = JsonUtils.fromJson(prefs().getString(historyKey(), ""), new TypeToken<List<PatientBean>>() {
        }.getType());
        return saved == null ? new ArrayList<>() : saved;
    }

    @Override
    public void start() {
        view.showPatients(history());
    }

    @Override
    public void clearHistory() {
        prefs().edit().remove(historyKey()).apply();
        view.showPatients(new ArrayList<>());
    }

    @Override
    public void searchInHospital(String key) {
        search(key, null, null);
    }

    @Override
    public void searchOutpatient(String key, String condition, String time) {
        search(key, condition, time);
    }

    @Override
    public void searchLeaveHospital(String key, String condition, String time) {
        search(key, condition, time);
    }

    /**
     * Condition and time are added only together, and only when condition is non-null.
     * searchInHospital passes null, so its request carries only orgCode, userId, type and key.
     */
    private void search(String key, String condition, String time) {
        Map<String, String> params = new HashMap<>();
        params.put("orgCode", hospital.getOrgCode());
        params.put("userId", UserManager.getUserId());
        params.put("type", searchType.name());
        params.put("key", key);
        if (condition != null) {
            params.put("condition", condition);
            params.put("time", time);
        }
        DepartmentService.request("/patients/search", params, new TypeToken<List<PatientBean>>() {
        }, new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                ToastUtils.show(errInfo);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void successCallBack(Object result) {
                // The result is shown only if a view is attached. Failures are toasted whether or
                // not a view is attached.
                if (view != null) {
                    view.showPatients((List<PatientBean>) result);
                }
            }
        });
    }

    @Override
    public void onPatientClick(PatientBean patient) {
        List<PatientBean> recent = history();
        // The loop runs backwards so removing an entry does not shift indices still to be visited.
        // Every stored entry with the same patient number is removed, not just the first.
        for (int i = recent.size() - 1; i >= 0; i--) {
            if (recent.get(i).getPatientNo().equals(patient.getPatientNo())) {
                recent.remove(i);
            }
        }
        recent.add(0, patient);
        // Keeps the newest 20. For example, 20 stored entries plus the new one give 21, and
        // subList(0, 20) drops the oldest before the list is serialised.
        prefs().edit().putString(historyKey(), JsonUtils.toJson(recent.subList(0, Math.min(20, recent.size())))).apply();
    }
}
