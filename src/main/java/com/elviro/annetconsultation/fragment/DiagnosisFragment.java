/*
 * Dialog over the diagnosis dictionary, set up by the mode and needMain arguments from
 * newInstance. In mode 2 it only shows a read-only summary of the Diagnosis passed in. Any other
 * mode builds a search box, a main-diagnosis checkbox and a result list. Each text change sends a
 * server query, and the JSON data array in the reply replaces both the results list and the
 * adapter rows. Tapping a row stamps the main flag on that Diagnosis, hands it to the listener and
 * closes the dialog.
 */
package com.elviro.annetconsultation.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断字典对话框：mode 1 搜索并选择诊断（可标为主诊断），mode 2 查看一条诊断
 */
public class DiagnosisFragment extends DialogFragment {

    public interface OnDiagnosisSelectedListener {
        void onDiagnosisSelected(Diagnosis diagnosis);
    }

    private OnDiagnosisSelectedListener onDiagnosisSelectedListener;
    /**
     * Parsed search results, kept index-aligned with the resultAdapter rows so that a clicked list
     * position picks the matching Diagnosis.
     */
    private final List<Diagnosis> results = new ArrayList<>();
    /**
     * Created in onCreateDialog, so search must not run before the dialog has been built.
     */
    private ArrayAdapter<String> resultAdapter;

    /**
     * Arguments go in the Bundle so they survive fragment re-creation; the listener is a plain
     * field and must be set again on a re-created instance.
     */
    public static DiagnosisFragment newInstance(int mode, boolean needMain) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putBoolean("needMain", needMain);
        DiagnosisFragment fragment = new DiagnosisFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses newInstance's Bundle and adds the Diagnosis as a Serializable; mode 2 reads it back
     * under the key diagnosis.
     */
    public static DiagnosisFragment newInstanceForDiagnosis(int mode, Diagnosis diagnosis) {
        DiagnosisFragment fragment = newInstance(mode, false);
        fragment.getArguments().putSerializable("diagnosis", diagnosis);
        return fragment;
    }

    public void setOnDiagnosisSelectedListener(OnDiagnosisSelectedListener listener) {
        this.onDiagnosisSelectedListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Mode 2 requires the diagnosis argument; a fragment built only with newInstance has none.
        if (getArguments().getInt("mode") == 2) {
            Diagnosis diagnosis = (Diagnosis) getArguments().getSerializable("diagnosis");
            TextView textView = new TextView(requireContext());
            textView.setPadding(48, 24, 48, 24);
            // A main flag of "1" is shown as the main diagnosis; any other value, including null,
            // is shown as another diagnosis.
            textView.setText("诊断：" + diagnosis.getName() + "\n编码：" + diagnosis.getCode()
                    + "\n类型：" + ("1".equals(diagnosis.getMain_flag()) ? "主诊断" : "其他诊断"));
            return builder.setTitle("诊断").setView(textView).setPositiveButton("关闭", null).create();
        }
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText searchEdit = new EditText(requireContext());
        searchEdit.setHint("输入诊断名称");
        layout.addView(searchEdit);
        CheckBox mainCheck = new CheckBox(requireContext());
        mainCheck.setText("主诊断");
        // The checkbox starts checked when needMain is true, and its state at click time decides
        // the flag.
        mainCheck.setChecked(getArguments().getBoolean("needMain"));
        layout.addView(mainCheck);
        ListView listView = new ListView(requireContext());
        listView.setId(android.R.id.list);
        resultAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(resultAdapter);
        layout.addView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Diagnosis diagnosis = results.get(position);
            // Overwrites main_flag on the Diagnosis object held in results: "1" if the box is
            // checked, otherwise "0".
            diagnosis.setMain_flag(mainCheck.isChecked() ? "1" : "0");
            if (onDiagnosisSelectedListener != null) {
                onDiagnosisSelectedListener.onDiagnosisSelected(diagnosis);
            }
            // Dismisses even when no listener is set, in which case the selection goes nowhere.
            dismiss();
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Queries again after every edit, using the full current text.
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // An empty keyword loads the initial list before the user types anything.
        search("");
        return builder.setTitle("选择诊断").setView(layout).create();
    }

    private void search(String keyword) {
        // Uri.encode escapes the keyword for the query string; for example, a space becomes %20.
        String url = ServerConfig.apiBaseUrl + "/dictionary/diagnoses?keyword=" + android.net.Uri.encode(keyword);
        VolleyClient.getInstance().getJson(url, response -> {
            JSONArray data = response.optJSONArray("data");
            // Cleared before parsing, so a reply without a data array leaves an empty list instead
            // of the previous rows.
            results.clear();
            if (data != null) {
                results.addAll(new Gson().<List<Diagnosis>>fromJson(data.toString(), new TypeToken<List<Diagnosis>>() {
                }.getType()));
            }
            // Rows show the code and name separated by a full-width space, in the same order as
            // results.
            resultAdapter.clear();
            for (Diagnosis diagnosis : results) {
                resultAdapter.add(diagnosis.getCode() + "　" + diagnosis.getName());
            }
        }, error -> {
        });
    }
}
