/*
 * Contract the prescription-search presenter reports into. Because it extends the listener, it
 * also receives item selections from the simple string-list dialog.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;

import java.util.List;

/**
 * 处方项目搜索页面
 */
public interface SearchPrescriptionView extends StringSimpleListDialogFragment.OnItemSelectedListener {

    /**
     * The list is null when the request failed or the response had no "data" array.
     */
    void onDrugStatesLoaded(List<DrugState> states);

    void onNonDrugInfosLoaded(List<NonDrugInfo> infos);
}
