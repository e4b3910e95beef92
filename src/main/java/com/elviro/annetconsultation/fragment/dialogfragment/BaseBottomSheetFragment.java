package com.elviro.annetconsultation.fragment.dialogfragment;

import android.support.design.widget.BottomSheetDialogFragment;

/**
 * 自底部弹出的对话框 Fragment
 */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {
}
