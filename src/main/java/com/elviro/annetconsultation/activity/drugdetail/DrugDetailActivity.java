/*
 * Shows a prescription category and one chosen item, then hands both back to the caller on
 * confirm. start() packs the category and item as serializable extras and launches with request
 * code 100. onCreate reads them back and builds the text according to the item's type. The confirm
 * button returns the same two extras with RESULT_OK.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;

import java.io.Serializable;

/**
 * 处方项目详情：确认后把类别和项目作为结果返回
 */
public class DrugDetailActivity extends AppCompatActivity {

    public static void start(Activity activity, CodeName type, Serializable item) {
        Intent intent = new Intent(activity, DrugDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("item", item);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type extra must be present, because getName() is called on it below without a null
        // check.
        CodeName type = (CodeName) getIntent().getSerializableExtra("type");
        Serializable item = getIntent().getSerializableExtra("item");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView textView = new TextView(this);
        String text = type.getName() + "\n";
        // A DrugState adds name, specification and stock lines, and a NonDrugInfo adds its item
        // name. Any other item type shows only the category line.
        if (item instanceof DrugState) {
            DrugState drug = (DrugState) item;
            text += drug.getDrugName() + "\n规格：" + drug.getSpecification() + "\n库存：" + drug.getRealQty();
        } else if (item instanceof NonDrugInfo) {
            text += ((NonDrugInfo) item).getItemName();
        }
        textView.setText(text);
        layout.addView(textView);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            // The type and item read at launch go back unchanged, so the result mirrors the
            // request made through start().
            setResult(RESULT_OK, new Intent().putExtra("type", type).putExtra("item", item));
            finish();
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
