/*
 * Stand-in for the DICOM image engine (a renderer, not rebuilt). It keeps the series list, the current image, the
 * window width/centre, ruler type, mark mode, overlays, AI result and download requests, shows the current series'
 * thumbnail and a text line in the view, and posts the handler messages (522-531, 534) its callers wait for.
 */
package com.elviro.annetconsultation.engine;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.ImageParam;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.bean.image.AIResultMode;
import com.elviro.annetconsultation.fragment.pacs.HoloMedicalPacsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DicomViewEngine {
    public boolean isLoading;
    public boolean hasHdImage;
    public final DicomInfoView dicomInfoView;
    public final SpeedMeter speedMeter = new SpeedMeter();

    private final View dicomView;
    private final List<PACSSmallPicBean> smallPicList;
    private final PACSDetailedBean detail;
    private final RelativeLayout downloadMsgLayout;
    private final HoloMedicalPacsFragment.EngineHandler handler;
    private final ImageParam imageParam;
    private final boolean sameScreen;
    private final List<String> downloads = new ArrayList<>();
    private int currentSeries = -1;
    private int currentImage;
    private int rulerType;
    private boolean markMode;
    private boolean referenceLineVisible;
    private boolean infoVisible = true;
    private boolean aiMode;
    private boolean aiDeptFlag;
    private AIDicom aiDicom;
    private AIResultMode aiResult;
    private boolean released;

    public DicomViewEngine(View dicomView, List<PACSSmallPicBean> smallPicList, PACSDetailedBean detail, int width,
                           int height, RelativeLayout downloadMsgLayout, View selMenuView, HoloMedicalPacsFragment fragment,
                           boolean sameScreen, HoloMedicalPacsFragment.EngineHandler handler, ImageParam imageParam,
                           double scale) {
        this.dicomView = dicomView;
        this.smallPicList = smallPicList;
        this.detail = detail;
        this.downloadMsgLayout = downloadMsgLayout;
        this.sameScreen = sameScreen;
        this.handler = handler;
        this.imageParam = imageParam;
        this.dicomInfoView = new DicomInfoView(dicomView);
        handler.setEngine(this);
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        if (!released) {
            handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
        }
    }

    public void showSeries(int index) {
        if (index < 0 || index >= smallPicList.size()) {
            return;
        }
        currentSeries = index;
        currentImage = 0;
        PACSSmallPicBean bean = smallPicList.get(index);
        ImageView image = dicomView.findViewById(R.id.iv_dicom_image);
        String path = bean.getLocalPATH();
        if (image != null && path != null && new File(path).exists()) {
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        int count = Math.max(1, bean.getImageCount());
        isLoading = true;
        post(529, 0, 0, null);
        post(530, count, 0, null);
        post(531, count, count, null);
        post(523, 0, 0, null);
        post(526, 0, 0, aroundParam());
        post(534, sameScreen ? 1 : 0, 0, bean.getSGUIDName());
        post(522, 0, 0, null);
    }

    private DicomViewAroundParam aroundParam() {
        DicomViewAroundParam param = new DicomViewAroundParam();
        PACSSmallPicBean bean = currentSeries >= 0 ? smallPicList.get(currentSeries) : null;
        param.leftTop = detail == null ? "" : detail.getFEXAM_MODALITY() + " " + detail.getFEXAM_PART();
        param.rightTop = bean == null ? "" : "Se:" + (currentSeries + 1) + " Im:" + (currentImage + 1);
        param.leftBottom = "W:" + (int) imageParam.fWinWidth + " C:" + (int) imageParam.fWinCenter;
        param.rightBottom = detail == null ? "" : detail.getFEXAM_TIME();
        return param;
    }

    public void setAiMode(boolean aiEnabled, boolean aiDeptFlag) {
        this.aiMode = aiEnabled;
        this.aiDeptFlag = aiDeptFlag;
    }

    public void setAiDicom(AIDicom aiDicom) {
        this.aiDicom = aiDicom;
    }

    public void setAiResult(AIResultMode aiResult) {
        this.aiResult = aiResult;
    }

    public void clearAiResult() {
        aiDicom = null;
        aiResult = null;
    }

    public AIResultMode getAiResult() {
        return aiResult;
    }

    public void setMarkMode(boolean markMode) {
        this.markMode = markMode;
    }

    public boolean isMarkMode() {
        return markMode;
    }

    public void handleMarkTask(ScreenTask task) {
        markMode = task.getTaskLevel() == 6;
    }

    public void setReferenceLineVisible(boolean visible) {
        referenceLineVisible = visible;
    }

    public boolean isReferenceLineVisible() {
        return referenceLineVisible;
    }

    public void setInfoVisible(boolean visible) {
        infoVisible = visible;
        dicomInfoView.setVisible(visible);
    }

    public boolean isInfoVisible() {
        return infoVisible;
    }

    public void setWindow(int width, int center) {
        imageParam.fWinWidth = width;
        imageParam.fWinCenter = center;
        post(526, 0, 0, aroundParam());
    }

    public ImageParam getImageParam() {
        return currentSeries < 0 ? null : imageParam;
    }

    public void setRulerType(int rulerType) {
        this.rulerType = rulerType;
    }

    public int getRulerType() {
        return rulerType;
    }

    public int getCurrentSeries() {
        return currentSeries;
    }

    public void downloadCurrentImage() {
        download("current");
    }

    public void downloadSeriesImage() {
        download("series");
    }

    public void downloadHdImage() {
        download("hd");
    }

    private void download(String kind) {
        if (currentSeries >= 0) {
            downloads.add(kind + ":" + smallPicList.get(currentSeries).getSGUIDName());
            if (downloadMsgLayout != null) {
                downloadMsgLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public boolean isNetMode() {
        return true;
    }

    public void resetImageState() {
        imageParam.InitParam();
    }

    public void refreshAll() {
        dicomInfoView.setDicomViewAroundInfo(aroundParam());
    }

    public void scrollTo(int index) {
        currentImage = Math.max(0, index);
        post(526, 0, 0, aroundParam());
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void hideLoading() {
        dicomInfoView.setProgressDicomLoad("");
    }

    public void onDirLoadFinished() {
        isLoading = false;
    }

    public void beginLoad(boolean restart) {
        isLoading = true;
    }

    public void showCounting(int count) {
        dicomInfoView.setProgressDicomLoad("0 / " + count);
    }

    public void updateLoadCount(boolean finished, boolean single, int total, int done) {
        if (!single) {
            dicomInfoView.setProgressDicomLoad(done + " / " + total);
        }
    }

    public void initCrossReference(boolean sameScreen, String seriesId) {
    }

    /** The text overlay of the image view. */
    public static class DicomInfoView {
        private final TextView infoView;
        private final TextView progressView;
        private final TextView speedView;

        DicomInfoView(View root) {
            infoView = root.findViewById(R.id.tv_dicom_info);
            progressView = root.findViewById(R.id.tv_dicom_progress);
            speedView = root.findViewById(R.id.tv_dicom_speed);
        }

        void setVisible(boolean visible) {
            infoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setProgressDicomLoad(String text) {
            progressView.setText(text);
        }

        public void setDicomViewAroundInfo(DicomViewAroundParam param) {
            infoView.setText(param.leftTop + "  " + param.rightTop + "\n" + param.leftBottom + "  " + param.rightBottom);
        }

        public void setNetSpeedVisibility(boolean visible) {
            speedView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setNetSpeed(String speed) {
            speedView.setText(speed);
        }
    }

    /** Average download speed in k/s; nothing is downloaded here, so it stays 0. */
    public static class SpeedMeter {
        public float GetAverSpeed() {
            return 0f;
        }
    }
}
