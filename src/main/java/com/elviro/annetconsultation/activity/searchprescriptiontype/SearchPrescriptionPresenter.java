/*
 * Queries the server's dictionary endpoints for drug and non-drug prescription items and hands the
 * parsed lists to the attached view. Each search builds a GET URL from ServerConfig.apiBaseUrl
 * with every parameter percent-encoded and sends it through the shared VolleyClient. On success
 * the response's "data" array is converted with Gson. On error the view receives null, so the view
 * must treat null as a failed or empty search. mView is checked inside each callback, so a
 * response that arrives when no view is set is dropped.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import android.net.Uri;

import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 按类别搜索药品和非药品项目
 */
public class SearchPrescriptionPresenter extends BasePresenter<SearchPrescriptionView> {

    /**
     * Converts a JSON array to a typed list by round-tripping it through its string form. A null
     * array, as optJSONArray returns for a missing or non-array "data" key, yields null rather
     * than an empty list.
     */
    private <T> List<T> parse(JSONArray data, Type type) {
        return data == null ? null : new Gson().fromJson(data.toString(), type);
    }

    public void searchDrugs(String keyword, String classCode, String deptNo) {
        // Uri.encode escapes each value, so keywords with spaces, ampersands or non-ASCII
        // characters cannot break the query string.
        String url = ServerConfig.apiBaseUrl + "/dictionary/drugs?keyword=" + Uri.encode(keyword)
                + "&classCode=" + Uri.encode(classCode) + "&deptNo=" + Uri.encode(deptNo);
        VolleyClient.getInstance().getJson(url, response -> {
            if (mView != null) {
                mView.onDrugStatesLoaded(parse(response.optJSONArray("data"), new TypeToken<List<DrugState>>() {
                }.getType()));
            }
        }, error -> {
            if (mView != null) {
                mView.onDrugStatesLoaded(null);
            }
        });
    }

    public void searchNonDrugs(String keyword, String category) {
        String url = ServerConfig.apiBaseUrl + "/dictionary/nonDrugs?keyword=" + Uri.encode(keyword)
                + "&category=" + Uri.encode(category);
        VolleyClient.getInstance().getJson(url, response -> {
            if (mView != null) {
                mView.onNonDrugInfosLoaded(parse(response.optJSONArray("data"), new TypeToken<List<NonDrugInfo>>() {
                }.getType()));
            }
        }, error -> {
            if (mView != null) {
                mView.onNonDrugInfosLoaded(null);
            }
        });
    }
}
