/*
 * A full-screen dialog that lists one hospital's departments, filters them by the search text,
 * lets the user jump to a section through a letter index, and passes the tapped department to a
 * listener before closing. The caller supplies the listener, hospital and preselected code through
 * setHospital before the dialog is shown. onCreateView inflates and wires the views once;
 * onViewCreated fills the header and then posts loadDepartments. That switches the long
 * connection, fetches the list, sorts it into sourceDepartments and filters it into
 * filteredDepartments. The adapter, the click handler, the letter index and SectionDecoration all
 * index into filteredDepartments, so positions and section keys stay consistent across them.
 */
package com.elviro.annetconsultation.activity.patientlist;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.drugdetail.SimpleTextWatcher;
import com.elviro.annetconsultation.activity.patientlist.adapter.DepartmentAdapter;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.service.DepartmentService;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.AssortView;
import com.elviro.annetconsultation.view.recycle.EmptyStateObserver;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 科室列表dialogFragment
 */
public class DepartmentListFragment extends BaseFullScreenDialogFragment {

    /**
     * Shows the default drawable when the hospital has no logo URL.
     */
    private ImageView hospitalLogo;
    /**
     * First shows only the hospital name; after a successful load updateHeaderSummary replaces it
     * with the name plus department and patient counts.
     */
    private TextView hospitalName;
    private RecyclerView recyclerView;
    /**
     * Built on the first letter-index touch; onPause dismisses it and sets it to null, so the next
     * touch builds a new one.
     */
    private PopupWindow popupWindow;

    /**
     * Set by setHospital; while null, bindHospitalHeader and loadDepartments return without doing
     * anything.
     */
    private NewHospitalBean hospital;
    /**
     * Latest search text, updated on every edit; null or empty means the full list is shown.
     */
    private String searchKeyword;
    /**
     * Called on item click and on reselect without a null check, so setHospital must have supplied
     * it before the user can act.
     */
    private DepartmentSelectListener selectListener;
    /**
     * Cleared and refilled in place, never replaced, because the adapter was built over this same
     * list object.
     */
    private final List<PatientDepartmentBean> filteredDepartments = new ArrayList<>();
    /**
     * Sorted list from the last successful fetch; while it is null, filtering yields an empty
     * list.
     */
    private List<PatientDepartmentBean> sourceDepartments;
    // 科室列表Adapter
    private final DepartmentAdapter adapter = new DepartmentAdapter(filteredDepartments);
    /**
     * Kept across onCreateView calls so that inflation and listener wiring happen only once.
     */
    private View rootView;

    /**
     * 获取科室名称的拼音首字母，置顶科室或空名称返回 "↑"
     */
    private static String getFirstLetter(String departmentName) {
        // Pinned names are checked first, so a name such as "我的关注病人" gets the "↑" key just as an
        // empty name does.
        if (isPinnedDepartment(departmentName)) {
            return "↑";
        }
        if (TextUtils.isEmpty(departmentName)) {
            return "↑";
        }
        // Takes the first character of what Pinyin.toPinyin returns for the name's first character.
        // Anything StringUtils.isLetter rejects falls into the "↑" section, together with pinned
        // and empty names.
        String pinyinFirstLetter = "" + Pinyin.toPinyin(departmentName.charAt(0)).charAt(0);
        return (!StringUtils.isLetter(pinyinFirstLetter)) ? "↑" : pinyinFirstLetter;
    }

    /**
     * Leaves the header untouched when no hospital has been set.
     */
    private void bindHospitalHeader() {
        if (hospital == null) {
            return;
        }
        String url = hospital.getLogoUrl();
        if (!StringUtils.isEmpty(url)) {
            TextViewUtils.loadImage(url, hospitalLogo, R.drawable.ic_hospital_defalut);
        } else {
            hospitalLogo.setImageResource(R.drawable.ic_hospital_defalut);
        }
        TextViewUtils.setText(hospitalName, hospital.getOrgName());
    }

    /**
     * Matches whole names only. The sort comparator and getFirstLetter both rely on it, which
     * keeps pinned entries first and inside the "↑" section.
     */
    private static boolean isPinnedDepartment(String departmentName) {
        return "我的关注病人".equals(departmentName) || "系统收藏的".equals(departmentName);
    }

    /**
     * 获取科室失败时显示弹框
     *
     * @param hospital 医院信息
     * @param errInfo  错误信息
     */
    private void showErrorDialog(NewHospitalBean hospital, String errInfo) {
        // The reselect action passes this same hospital back to selectListener, so the host can
        // offer a new hospital choice.
        SelectedHospitalErrorDialogFragment hospitalErrorDialogFragment = new SelectedHospitalErrorDialogFragment();
        hospitalErrorDialogFragment.setHospital(hospital);
        hospitalErrorDialogFragment.setErrorInfo(errInfo);
        hospitalErrorDialogFragment.setOnReselectListener(() -> {
            selectListener.onReselectHospital(hospital);
        });
        hospitalErrorDialogFragment.show(getFragmentManager(), "SelectedHospitalErrorDialogFragment");
    }

    /**
     * Entries with an empty code or a code starting with "GZBR" are skipped entirely. The rest
     * each count as one department, but their patients count only when the name lacks "小组".
     * Example: codes "GZBR1", "01" (内科, 5 patients) and "02" (内科小组, 3 patients) give "2科室 5人".
     */
    private void updateHeaderSummary(NewHospitalBean hospital, List<PatientDepartmentBean> departments) {
        int departmentNum = 0;
        int patientNum = 0;
        for (PatientDepartmentBean department : departments) {
            String depCode = department.getDepCode();
            String departmentName = department.getDepartmentName();
            if (StringUtils.isEmpty(depCode) || depCode.startsWith("GZBR")) {
                continue;
            }
            departmentNum++;
            if (departmentName == null || !departmentName.contains("小组")) {
                patientNum += department.getPatientNum();
            }
        }
        TextViewUtils.setText(hospitalName, hospital.getOrgName() + "    " + departmentNum + "科室  " + patientNum + "人");
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filterDepartments() {
        filteredDepartments.clear();
        if (sourceDepartments != null) {
            if (TextUtils.isEmpty(searchKeyword)) {
                filteredDepartments.addAll(sourceDepartments);
            } else {
                for (PatientDepartmentBean department : sourceDepartments) {
                    String departmentName = department.getDepartmentName();
                    if (!TextUtils.isEmpty(departmentName) && departmentName.contains(searchKeyword)) {
                        filteredDepartments.add(department);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires rootView to be inflated; onCreateView calls it once, right after inflating.
     */
    public void initViews() {
        hospitalLogo = rootView.findViewById(R.id.iv_hospital_logo);
        hospitalName = rootView.findViewById(R.id.tv_hospital_title);
        rootView.findViewById(R.id.iv_department_back).setOnClickListener(v -> dismiss());
        EditText searchInput = rootView.findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable text) {
                // Every keystroke re-runs the filter at once, with no delay.
                searchKeyword = text.toString();
                filterDepartments();
            }
        });
        // Setting empty text fires afterTextChanged, which restores the full list.
        rootView.findViewById(R.id.iv_clear).setOnClickListener(v -> searchInput.setText(""));
        recyclerView = rootView.findViewById(R.id.rv_department_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SectionDecoration());
        // The observer is registered on the adapter with the no-content view and the list, so it
        // receives every data-change notification that filterDepartments sends.
        adapter.registerAdapterDataObserver(new EmptyStateObserver(rootView.findViewById(R.id.ll_department_list_no_context_view), recyclerView));

        // 当科室列表发生点击时
        adapter.setOnItemClickListener(position -> {
            // The position refers to the filtered list, so the tapped row maps to the right
            // department while a search is active.
            PatientDepartmentBean department = filteredDepartments.get(position);
            // The selection is recorded on the adapter before the listener call and dismiss.
            adapter.setSelectedDepCode(department.getDepCode());
            selectListener.onDepartmentSelected(department);
            dismiss();
        });
        AssortView assortView = rootView.findViewById(R.id.assort_net_friends_list);
        assortView.setOnTouchAssortListener(new AssortView.OnAssortTouchListener() {
            // Inflated once for this listener and reused by every popup built from it.
            private final View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.adress_book_atctivity_dialog_menu, null);
            private final TextView contentView = menuView.findViewById(R.id.content);
            // Last letter handled. Repeated move events for the same letter return early, and
            // touch-up resets it so the same letter works again.
            private String currentLetter = "";

            @Override
            public void onTouchAssortUp() {
                currentLetter = "";
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onTouchAssortChanged(String letter) {
                if (currentLetter.equals(letter)) {
                    return;
                }
                currentLetter = letter;
                int i;
                // Linear search for the first filtered entry whose section key equals the touched
                // letter, using the same getFirstLetter rule as the decoration.
                for (i = 0; i < filteredDepartments.size(); i++) {
                    if (letter.equals(getFirstLetter(filteredDepartments.get(i).getDepartmentName()))) {
                        break;
                    }
                }
                scrollToIndex(recyclerView, i);
                if (popupWindow == null) {
                    // 220 by 220 pixels and not focusable, so touches keep going to the index
                    // view.
                    popupWindow = new PopupWindow(menuView, 220, 220, false);
                }
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
                }
                contentView.setText(letter);
            }

            // When the target row is already on screen, it scrolls by the row's top minus 28dp.
            // Example: with rows 10 to 20 visible and index 12, child 2's top is used. Otherwise
            // scrollToPosition is used, which only brings the row into view without aligning it.
            public void scrollToIndex(RecyclerView recyclerView, int index) {
                if (recyclerView == null) return;
                int firstVisible = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                int lastVisible = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
                if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
                    return; // 首尾可见项位置无效，直接返回
                }
                if (index < firstVisible) {
                    // 目标项在屏幕上方
                    recyclerView.scrollToPosition(index);
                } else if (index <= lastVisible) {
                    // 目标项在屏幕中间，使用 scrollBy 调整位置
                    int childIndex = index - firstVisible; // 由于可见项列表从 0 开始，需要将全局索引转换为相对索引
                    if (childIndex >= 0 && childIndex < recyclerView.getChildCount()) {
                        recyclerView.scrollBy(0, recyclerView.getChildAt(childIndex).getTop() - DialogUtils.dip2px(28.0F));
                    }
                } else {
                    // 目标项在屏幕下方
                    recyclerView.scrollToPosition(index);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment reuses its kept root view, it first detaches the view from its old
        // parent, because a view with a parent cannot be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_department_list, container, false);
            initViews();
        } else {
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // Closes the letter popup so it cannot stay on screen while the fragment is paused.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The header is bound first so the hospital name shows while loading; loading is posted 50
        // ms later on the view's queue instead of running inside this callback.
        bindHospitalHeader();
        view.postDelayed(this::loadDepartments, 50);
    }

    /**
     * Order matters: the loading dialog opens, the connection is switched to this hospital, and
     * only a String result from that switch leads to the list request. Every path ends by
     * dismissing the loading dialog. A failed switch shows a toast and leaves the current list as
     * it is.
     */
    public void loadDepartments() {
        if (hospital == null) {
            Logger.log("获取医院科室信息，医院对象不能为空！");
            return;
        }
        // 加载科室列表
        DialogUtils.showLoading(getActivity(), "正在加载科室列表，请稍后！");
        // 先切换长连接对应医院
        DepartmentService.switchConnection(this.hospital, new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                Logger.log("长连接切换失败，请重新选择科室：" + errInfo);
                ToastUtils.showToast("长连接切换失败，请重新选择科室");
                DialogUtils.dismissLoading();
            }

            @Override
            public void successCallBack(Object result) {
                // A success result that is not a String just closes the loading dialog and loads
                // nothing.
                if (result instanceof String) {
                    Logger.log("切换科室长连接：" + result);
                    new DepartmentService().getDepartmentList(true, hospital, new ResponseCallBack() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void failCallBack(String errInfo) {
                            DialogUtils.dismissLoading();
                            Logger.log("获取科室列表 errInfo：" + errInfo);
                            // Clears the shown list before the error dialog, shown in the host's
                            // fragment manager so that it outlives this one, replaces this fragment.
                            filteredDepartments.clear();
                            adapter.notifyDataSetChanged();
                            // 获取科室失败弹框
                            showErrorDialog(hospital, errInfo);
                            DepartmentListFragment.this.dismiss();
                        }

                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void successCallBack(Object result) {
                            if (result instanceof List) {
                                // Unchecked cast that assumes every element is a
                                // PatientDepartmentBean; the list is sorted in place.
                                sourceDepartments = (List<PatientDepartmentBean>) result;
                                // Order: empty names first, then the two pinned names (ordered
                                // among themselves by String.compareTo), then by the Pinyin.toPinyin
                                // result for the first character. This must stay in step with
                                // getFirstLetter so that each section forms one contiguous run.
                                // Collections.sort is stable, so entries with equal keys keep the
                                // service's order.
                                Collections.sort(sourceDepartments, (leftBean, rightBean) -> {
                                    if (leftBean == rightBean) {
                                        return 0;
                                    }
                                    if (TextUtils.isEmpty(leftBean.getDepartmentName())) {
                                        return TextUtils.isEmpty(rightBean.getDepartmentName()) ? 0 : -1;
                                    }
                                    if (TextUtils.isEmpty(rightBean.getDepartmentName())) {
                                        return 1;
                                    }
                                    if (isPinnedDepartment(leftBean.getDepartmentName()) && isPinnedDepartment(rightBean.getDepartmentName())) {
                                        return leftBean.getDepartmentName().compareTo(rightBean.getDepartmentName());
                                    }
                                    if (isPinnedDepartment(leftBean.getDepartmentName())) {
                                        return -1;
                                    }
                                    if (isPinnedDepartment(rightBean.getDepartmentName())) {
                                        return 1;
                                    }
                                    // Compares the whole pinyin strings of the first characters.
                                    // Strings that differ in their first letter, such as "AN" and
                                    // "BA", order by that letter, so entries with the same
                                    // getFirstLetter key end up next to each other.
                                    String leftLetter = Pinyin.toPinyin(leftBean.getDepartmentName().charAt(0));
                                    String rightLetter = Pinyin.toPinyin(rightBean.getDepartmentName().charAt(0));
                                    return leftLetter.compareTo(rightLetter);
                                });
                                // Counts come from the whole sorted source, not the filtered list,
                                // so the header does not change while searching.
                                updateHeaderSummary(hospital, sourceDepartments);
                                // The current keyword is applied, so text typed during loading
                                // still filters the new list.
                                filterDepartments();
                            } else {
                                Logger.log("加载科室列表返回类型错误");
                            }
                            DialogUtils.dismissLoading();
                        }
                    });
                } else {
                    DialogUtils.dismissLoading();
                }
            }
        });
    }

    /**
     * Must be called before the dialog is shown. departmentCode marks the preselected row in the
     * adapter.
     */
    public void setHospital(DepartmentSelectListener selectListener, NewHospitalBean hospital, String departmentCode) {
        this.selectListener = selectListener;
        this.hospital = hospital;
        adapter.setSelectedDepCode(departmentCode);
    }

    /**
     * Reserves space above the first row of each section, draws thin dividers under rows, and
     * paints section headers over the list, with a sticky header at the top.
     */
    private class SectionDecoration extends RecyclerView.ItemDecoration {
        private final Paint headerPaint;
        private final Paint textPaint;
        private final Paint dividerPaint;
        private final int headerHeight;
        private final int textPadding;

        public SectionDecoration() {
            headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            headerPaint.setColor(0xffeeeeee);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(ContextCompat.getColor(requireContext(), R.color.common_font_gray));
            textPaint.setTextSize(DialogUtils.dip2px(16.0F));

            headerHeight = DialogUtils.dip2px(24.0F);
            textPadding = DialogUtils.dip2px(16.0F);
            dividerPaint = new Paint();
            dividerPaint.setColor(0x22000000);
        }

        private String getSectionKey(PatientDepartmentBean department) {
            if (department == null) {
                return "";
            }
            return getFirstLetter(department.getDepartmentName());
        }

        /**
         * Compares the keys of neighbouring filtered rows; this relies on the sort keeping each
         * section contiguous.
         */
        private boolean isSectionStart(int position) {
            if (position == 0) {
                return true;
            }
            String prevLetter = getSectionKey(filteredDepartments.get(position - 1));
            String currentLetter = getSectionKey(filteredDepartments.get(position));
            return !prevLetter.equals(currentLetter);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getLayoutManager().getPosition(view);
            if (isSectionStart(position)) {
                // The first row of a section gets headerHeight of space above it for its header;
                // every other row gets a 1-pixel bottom gap.
                outRect.set(0, headerHeight, 0, 0);
            } else {
                outRect.set(0, 0, 0, 1);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // Draws a 1-pixel line under each attached child, in the row's background layer.
                c.drawRect(0, child.getBottom(), parent.getRight(), child.getBottom() + 1, dividerPaint);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // A header is drawn for the first attached child of each section key. Its bottom edge
            // is clamped to at least headerHeight, so the top section's header sticks to the top.
            // If that child is the last of its section and its bottom is above that line, the
            // header follows the bottom. Example: header 24, child bottom 15, next row in another
            // section gives a header from -9 to 15, so it is pushed off.
            final int itemCount = state.getItemCount();
            final int childCount = parent.getChildCount();
            final int left = parent.getLeft();
            final int right = parent.getRight();
            String prevLetter = null;
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(view);
                String currentLetter = getSectionKey(filteredDepartments.get(position));
                if (!TextUtils.equals(prevLetter, currentLetter)) {
                    int viewBottom = view.getBottom();
                    float top = Math.max(headerHeight, view.getTop());
                    if (position + 1 < itemCount) {
                        String nextLetter = getSectionKey(filteredDepartments.get(position + 1));
                        if (!TextUtils.equals(currentLetter, nextLetter) && viewBottom < top) {
                            top = viewBottom;
                        }
                    }
                    c.drawRect(0, top - headerHeight, right, top, headerPaint);
                    float textY = top - (Math.abs(textPaint.ascent() + textPaint.descent()) / 2);
                    c.drawText(currentLetter, left + textPadding, textY, textPaint);
                }
                // Remembers this child's key so that only the first visible child of each section
                // draws a header.
                prevLetter = currentLetter;
            }
        }
    }
}
