/*
 * Grid-style string picker. newInstance creates an empty argument Bundle, and init must fill
 * title, items, columns and requestCode before the dialog is shown. onCreateDialog reads these
 * values back from the arguments. A click reports the position, text and requestCode to the
 * hosting activity if it implements OnItemSelectedListener, then dismisses the dialog in every
 * case.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 字符串列表选择对话框，按列数排列；选中项交给宿主 Activity 的 onItemSelected
 */
public class StringSimpleListDialogFragment extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String value, int requestCode);
    }

    public static StringSimpleListDialogFragment newInstance() {
        StringSimpleListDialogFragment fragment = new StringSimpleListDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Must be called on an instance from newInstance, because it writes into getArguments without
     * a null check. Storing the values in the Bundle lets them survive re-creation.
     */
    public void init(String title, ArrayList<String> items, int columns, int requestCode) {
        Bundle args = getArguments();
        args.putString("title", title);
        args.putStringArrayList("items", items);
        args.putInt("columns", columns);
        args.putInt("requestCode", requestCode);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> items = getArguments().getStringArrayList("items");
        GridView gridView = new GridView(requireContext());
        gridView.setNumColumns(getArguments().getInt("columns"));
        gridView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, items));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // The result goes to the activity, not a parent fragment, and is skipped without
            // notice if the activity does not implement the interface.
            if (getActivity() instanceof OnItemSelectedListener) {
                ((OnItemSelectedListener) getActivity()).onItemSelected(position, items.get(position), getArguments().getInt("requestCode"));
            }
            dismiss();
        });
        return new AlertDialog.Builder(requireContext()).setTitle(getArguments().getString("title")).setView(gridView).create();
    }
}
