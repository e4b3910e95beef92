/*
 * Drives the report area of an imaging page. An init method binds the views under a root and picks
 * text or web mode, then setReportData fills the title and either the two text fields or the web
 * page from one exam. Until an init call has run, setReportData, setReportViewVisibility and
 * cleanPacsReport do nothing.
 */
package com.elviro.annetconsultation.bean;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.util.ServerConfig;

/**
 * 影像页中的检查报告：影像表现与诊断；网页报告模式下显示医院的报告页面
 */
public class PacsReportInfo {
    private View reportLayout;
    private TextView titleView;
    private TextView seeView;
    private TextView resultView;
    private WebView webView;
    private boolean webReport;

    public void initReport(PACSDetailedBean detail, View root, Activity activity, int pacsMode) {
        bind(root, false);
        setReportData(detail);
    }

    public void initWebReport(PACSDetailedBean detail, View root, Activity activity, int pacsMode) {
        bind(root, true);
        setReportData(detail);
    }

    /**
     * Each of the five ids must exist under root, because a missing web view, see view or result
     * view makes the visibility calls below throw. Only one display path shows at a time: web mode
     * hides both text fields, and text mode hides the web view.
     */
    private void bind(View root, boolean web) {
        reportLayout = root.findViewById(R.id.ll_pacs_report);
        titleView = root.findViewById(R.id.tv_pacs_report_title);
        seeView = root.findViewById(R.id.tv_pacs_report_see);
        resultView = root.findViewById(R.id.tv_pacs_report_result);
        webView = root.findViewById(R.id.wv_pacs_report);
        webReport = web;
        webView.setVisibility(web ? View.VISIBLE : View.GONE);
        seeView.setVisibility(web ? View.GONE : View.VISIBLE);
        resultView.setVisibility(web ? View.GONE : View.VISIBLE);
    }

    public void setReportViewVisibility(boolean visible) {
        if (reportLayout != null) {
            reportLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setReportData(PACSDetailedBean detail) {
        if (reportLayout == null || detail == null) {
            return;
        }
        // Joins modality, part and time with two spaces; for example, CT and Head give "CT  Head
        // " followed by the time.
        titleView.setText(detail.getFEXAM_MODALITY() + "  " + detail.getFEXAM_PART() + "  " + detail.getFEXAM_TIME());
        if (webReport) {
            // The exam id is percent-encoded, so an id "A 1" is sent as examId=A%201.
            webView.loadUrl(ServerConfig.serverUrl + "/pacs/report?examId=" + Uri.encode(detail.getFEXAMID()));
        } else {
            seeView.setText("影像表现：" + (detail.getFEXAM_SEE() == null ? "" : detail.getFEXAM_SEE()));
            resultView.setText("诊断意见：" + (detail.getFEXAM_RESULT() == null ? "" : detail.getFEXAM_RESULT()));
        }
    }

    /**
     * Clears the three text views but leaves the web page and view visibility as they are.
     */
    public void cleanPacsReport() {
        if (reportLayout != null) {
            titleView.setText("");
            seeView.setText("");
            resultView.setText("");
        }
    }
}
