/*
 * Lets the user pick an order category, search it by keyword and open one matching drug or
 * non-drug item in DrugDetailActivity. Categories come from CodeNameStore or, if none are cached,
 * from DictionaryApi. The list dialog returns the choice to onItemSelected under request code
 * 1001. Each edit of the search box calls search, which asks the presenter for drugs or non-drug
 * items; its answers refill the items list shared with the adapter. A tapped item is checked for
 * zero stock and for a code already in the intent's prescription list, and an OK result for
 * request code 100 is passed back to the caller.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.drugdetail.DrugDetailActivity;
import com.elviro.annetconsultation.adapter.DrugItemAdapter;
import com.elviro.annetconsultation.bean.ItemBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.service.CodeNameStore;
import com.elviro.annetconsultation.service.DictionaryApi;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.utils.CodeNameParser;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.SpaceItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchPrescriptionTypeActivity extends MVPBaseActivity<SearchPrescriptionView, SearchPrescriptionPresenter> implements SearchPrescriptionView {
    /**
     * Backs the adapter directly: the load callbacks and onItemSelected clear and refill this same
     * list, then notify the adapter.
     */
    private final List<ItemBean> items = new ArrayList<>();
    /**
     * Read from SessionManager in onCreate; its department number is sent with every drug search.
     */
    PatientBean patient;
    /**
     * Orders already on the prescription, taken from the intent extra PRESCRIPTION_LIST_KEY; it
     * stays null when the extra is absent or not a List, and then no duplicate check is made.
     */
    private List<MedicalOrder> prescriptionList;
    private EditText searchInput;
    private ImageView backButton;
    private TextView cancelView;
    private DrugItemAdapter adapter;
    private RecyclerView resultRecycler;
    private RotateAnimation loadingAnimation;
    private ImageView loadingView;
    private TextView prescriptionTypeView;
    /**
     * Category used until the user picks another from the dialog; its name chooses the search kind
     * and its code filters the results.
     */
    private CodeName selectedType = new CodeName("P", "西药");
    /**
     * Cached category dictionary, preloaded from CodeNameStore in onCreate; null or empty means it
     * must be fetched before the dialog can list anything.
     */
    private List<CodeName> categories;

    /**
     * Shows the category dialog at once when categories are cached. Otherwise it fetches
     * dictionary "1", parses and caches the result, and shows the dialog only on success; a failed
     * fetch just hides the loading indicator.
     */
    private void loadCategories() {
        if (null == categories || 0 >= categories.size()) {
            DialogUtils.showLoading(this);
            DictionaryApi.getCodeNames("1", (success, msg) -> {
                if (success) {
                    categories = CodeNameParser.parse(msg);
                    CodeNameStore.save(categories);
                    showCategoryDialog();
                }
                DialogUtils.dismissLoading();
            });
            // Returns here so the dialog is not shown with an empty list before the fetch answers.
            return;
        }
        showCategoryDialog();
    }

    /**
     * Reuses the fragment already added under this tag, so repeated calls do not create a second
     * instance; otherwise it builds a new one.
     */
    private StringSimpleListDialogFragment getCategoryDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("StringSimpleListDialogFragment");
        return (StringSimpleListDialogFragment) (dialog != null ? dialog : StringSimpleListDialogFragment.newInstance());
    }

    private void initLoadingAnimation() {
        // Spins the search icon counterclockwise about its centre (360 down to 0 degrees), one
        // turn per second at constant speed, repeating until cleared.
        loadingAnimation = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // Swaps the icon to the loading image while spinning, and back to the grey search image
        // when the animation ends.
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                loadingView.setImageResource(R.drawable.annet_loading_blue);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.setImageResource(R.drawable.annet_nav_search_lightgrey);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initViews() {
        loadingView = findViewById(R.id.iv_loading);
        initLoadingAnimation();

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> finish());

        prescriptionTypeView = findViewById(R.id.tv_prescription_type);
        // This label matches the default selectedType; onItemSelected replaces it with the chosen
        // name.
        prescriptionTypeView.setText(R.string.type_western_medicine);
        prescriptionTypeView.setOnClickListener(v -> loadCategories());

        searchInput = findViewById(R.id.et_search_input);
        // Toggles back versus cancel and runs a search on every change. cancelView is assigned
        // further down, which works because the watcher only fires once the user edits the text.
        searchInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
                if (null != editable && 0 != editable.length()) {
                    backButton.setVisibility(View.GONE);
                    cancelView.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.GONE);
                    return;
                }
                if (1 <= editable.length()) {
                    search();
                }
            }
        });

        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(v -> finish());

        resultRecycler = findViewById(R.id.rv_prescription_type);
        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultRecycler.addItemDecoration(new SpaceItemDecoration());
        adapter = new DrugItemAdapter(items);
        resultRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(position -> {
            // Ignores positions outside the current items list.
            if (null == items || position >= items.size()) return;
            ItemBean item = items.get(position);

            Object itemData = item.getData();
            // A drug whose real quantity is exactly "0" gets an out-of-stock dialog and goes no
            // further; non-drug items skip this check.
            if (itemData instanceof DrugState && "0".equals(((DrugState) itemData).getRealQty())) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setLayout(R.layout.view_base_dialog);
                builder.setMessage("此药品库存不足");
                builder.setPositiveButton("返回", (dialog, which) -> dialog.dismiss());
                builder.create().show();
                return;
            }

            // Blocks items whose code already appears in the prescription list.
            if (isDuplicatePrescription(itemData)) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setLayout(R.layout.view_base_dialog);
                builder.setMessage("已存在相同的处方");
                builder.setPositiveButton("返回", (dialog, which) -> dialog.dismiss());
                builder.create().show();
                return;
            }

            // Passes the current category and the raw item data, cast to Serializable, to the
            // detail screen.
            DrugDetailActivity.start(this, selectedType, ((Serializable) item.getData()));
        });

        // Opens the category picker as soon as the screen is built, fetching categories first if
        // none were cached.
        loadCategories();
    }

    /**
     * Takes the drug code of a DrugState or the item code of a NonDrugInfo, or "" for any other
     * type. Returns true when an existing order's recipe detail has the same item code, and false
     * for a null prescription list.
     */
    private boolean isDuplicatePrescription(Object itemData) {
        if (null == prescriptionList) return false;
        String code = "";
        if (itemData instanceof DrugState) {
            code = ((DrugState) itemData).getDrugCode();
        } else if (itemData instanceof NonDrugInfo) {
            code = ((NonDrugInfo) itemData).getItemCode();
        }
        for (MedicalOrder order : prescriptionList) {
            if (order.getMetOrdRecipeDetail().getItem_code().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for an empty keyword. The first three category names run a drug search with the
     * category code and the patient's department number. The other listed names run a non-drug
     * search with the code only. Both start the spinner, which the matching load callback clears;
     * a name not listed starts neither search nor spinner.
     */
    private void search() {
        String keyword = searchInput.getText().toString();
        if (StringUtils.isEmpty(keyword)) return;
        switch (selectedType.getName()) {
            case "西药":
            case "中草药":
            case "中成药":
                presenter.searchDrugs(keyword, selectedType.getCode(), patient.getDeptNo());
                loadingView.startAnimation(loadingAnimation);
                break;
            case "非药品":
            case "手术":
            case "护理":
            case "检验":
            case "检查":
            case "其它":
            case "会诊":
            case "治疗":
            case "膳食":
            case "病情":
            case "描述医嘱":
            case "计量":
                presenter.searchNonDrugs(keyword, selectedType.getCode());
                loadingView.startAnimation(loadingAnimation);
                break;
        }
    }

    /**
     * Lists the names in stored order, so the position returned to onItemSelected indexes
     * categories directly; request code 1001 ties the choice to that handler.
     */
    private void showCategoryDialog() {
        ArrayList<String> categoryNames = new ArrayList<>();
        if (null != categories && 0 < categories.size()) {
            for (CodeName codeName : categories) {
                categoryNames.add(codeName.getName());
            }
        }

        StringSimpleListDialogFragment dialog = getCategoryDialog();
        dialog.init(getString(R.string.item_category), categoryNames, 2, 1001);
        dialog.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    @Override
    public void onNonDrugInfosLoaded(List<NonDrugInfo> infos) {
        items.clear();
        if (null != infos) {
            for (NonDrugInfo info : infos) {
                String categoryCode = selectedType.getCode() != null ? selectedType.getCode() : "";
                if (categoryCode.equals(info.getItemCategory())) {
                    items.add(new ItemBean(1, info));
                }
            }
        }
        adapter.notifyDataSetChanged();
        loadingView.clearAnimation();
    }

    @Override
    public void onDrugStatesLoaded(List<DrugState> states) {
        items.clear();
        if (null != states) {
            for (DrugState state : states) {
                String categoryCode = selectedType.getCode() != null ? selectedType.getCode() : "";
                if (categoryCode.equals(state.getClassCode())) {
                    items.add(new ItemBean(1, state));
                }
            }
        }
        adapter.notifyDataSetChanged();
        loadingView.clearAnimation();
    }

    @Override
    public void onItemSelected(int position, String value, int requestCode) {
        // Only request code 1001, the category dialog, is handled, and an out-of-range position
        // keeps the old category. Either way the input is cleared, which through the text watcher
        // restores the back button. Old results and the spinner are also cleared, since they
        // belonged to the previous category.
        switch (requestCode) {
            case 1001: {
                if (null != categories && categories.size() > position) {
                    selectedType = categories.get(position);
                    TextViewUtils.setText(prescriptionTypeView, selectedType.getName());
                }
                searchInput.setText("");
                items.clear();
                adapter.notifyDataSetChanged();
                loadingView.clearAnimation();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards an OK result for request code 100 to this screen's caller with the same data,
        // then closes this screen.
        if (requestCode == 100
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Categories and patient are loaded before initViews, which opens the category dialog
        // straight away and whose searches read patient.
        categories = CodeNameStore.get();
        setContentView(R.layout.activity_search_prescription_type);
        patient = SessionManager.getPatient();
        initViews();
        if (getIntent() != null) {
            // Only the List type is checked here; its elements are then used as MedicalOrder.
            Serializable prescriptions = getIntent().getSerializableExtra("PRESCRIPTION_LIST_KEY");
            if (prescriptions instanceof List) {
                prescriptionList = (List<MedicalOrder>) prescriptions;
            }
        }
    }
}
