/*
 * Builds its views in code in onCreate: a message that shows progress text until an AIDicom
 * arrives and then its conclusion, a button for that AI result and a button for the local
 * ImageParseBean. setAiDicom and setLocalResultVisibility may be called before or after the dialog
 * is shown. Each one stores its value and calls refresh, which does nothing until the views exist,
 * so onCreate ends with refresh to apply values set earlier. Either button hands its result to the
 * listener and closes the dialog.
 */
package com.elviro.annetconsultation.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.image.ImageParseBean;

/**
 * AI 分析结果选择：服务端的 AI 结果（到达后可选），或本地解析结果
 */
public class AiResultDialog extends Dialog {
    public interface OnResultListener {
        void onResult(boolean isDicom, Object result);
    }

    private OnResultListener listener;
    private ImageParseBean parseBean;
    private AIDicom aiDicom;
    private TextView messageView;
    private Button dicomButton;
    private Button localButton;
    /**
     * Defaults to 0, which is View.VISIBLE, so the local button shows unless it is hidden.
     */
    private int localVisibility;

    public AiResultDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("影像AI分析");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(getContext());
        dicomButton = new Button(getContext());
        dicomButton.setText("查看AI分析结果");
        dicomButton.setOnClickListener(v -> deliver(true, aiDicom));
        localButton = new Button(getContext());
        localButton.setText("查看本地分析结果");
        localButton.setOnClickListener(v -> deliver(false, parseBean));
        layout.addView(messageView);
        layout.addView(dicomButton);
        layout.addView(localButton);
        setContentView(layout);
        refresh();
    }

    private void deliver(boolean isDicom, Object result) {
        // With no listener, or with a result that is still null, the callback is skipped but the
        // dialog is still dismissed.
        if (listener != null && result != null) {
            listener.onResult(isDicom, result);
        }
        dismiss();
    }

    private void refresh() {
        if (messageView == null) {
            return;
        }
        messageView.setText(aiDicom == null ? "正在分析中..." : aiDicom.getConclusion());
        // The AI button stays disabled until setAiDicom supplies a result.
        dicomButton.setEnabled(aiDicom != null);
        localButton.setVisibility(localVisibility);
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void setParseBean(ImageParseBean parseBean) {
        this.parseBean = parseBean;
    }

    public void setLocalResultVisibility(int visibility) {
        localVisibility = visibility;
        refresh();
    }

    public void setAiDicom(AIDicom aiDicom) {
        this.aiDicom = aiDicom;
        refresh();
    }
}
