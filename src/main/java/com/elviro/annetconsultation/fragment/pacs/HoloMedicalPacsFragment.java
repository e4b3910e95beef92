/*
 * Shows a patient's PACS imaging exams and drives a DicomViewEngine that draws the selected series
 * into dicomView inside centerLayout. Exams come from PacsRepository grouped by modality.
 * applyTypes and filterByType order them, the first exam is selected, and loadPacsDetail fills the
 * shared smallPicList with its series. Thumbnail position 0 is the report view, and position n is
 * series n-1. In same-screen mode (screenMode 2), picks are broadcast as ScreenTask objects, and
 * incoming tasks for activity 2006 and the current patient are replayed through
 * dispatchScreenTask. onCreateView fixes pacsMode and scale, and onActivityCreated loads types and
 * builds the engine. resetViewState releases and rebuilds the engine on every exam or series
 * change.
 */
package com.elviro.annetconsultation.fragment.pacs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.FeatureConfig;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.writeconsultantionreport.WriteConsultationReportActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.AdapterViewHolder;
import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.adapter.PacsDetailAdapter;
import com.elviro.annetconsultation.adapter.PacsThumbnailAdapter;
import com.elviro.annetconsultation.adapter.PacsTypeAdapter;
import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.HelpItemBean;
import com.elviro.annetconsultation.bean.ImageParam;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PACSTopMoreBean;
import com.elviro.annetconsultation.bean.PacsReportInfo;
import com.elviro.annetconsultation.bean.PacsTypeBean;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.PresetWindowValue;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.db.BehaviorRecorder;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.bean.image.AIResultMode;
import com.elviro.annetconsultation.bean.image.AISliceMode;
import com.elviro.annetconsultation.bean.image.ImageNodeUtil;
import com.elviro.annetconsultation.bean.image.ImageParseBean;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.engine.AiResultLoader;
import com.elviro.annetconsultation.engine.DicomViewEngine;
import com.elviro.annetconsultation.engine.PhotoService;
import com.elviro.annetconsultation.engine.event.PacsItemEvent;
import com.elviro.annetconsultation.fragment.ConsultationMedicalBaseFragment;
import com.elviro.annetconsultation.net.HttpClient;
import com.elviro.annetconsultation.service.DepartmentService;
import com.elviro.annetconsultation.service.PacsRepository;
import com.elviro.annetconsultation.service.PatientSession;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.tencent.MessageStore;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.tools.FileNameUtils;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.AppDirs;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.DateUtil;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.view.FloatButton;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultation.view.dialog.AiResultDialog;
import com.elviro.annetconsultation.view.popup.PopupDialog;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class HoloMedicalPacsFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ConsultationMedicalMainActivity.ScreenTaskListener {
    /**
     * Exams keyed by modality as copied from the repository; applyTypes removes every configured
     * top-type key from this map after moving its list into filteredPacsByType, so afterwards it
     * holds only the unconfigured types.
     */
    private final LinkedHashMap<String, List<PACSDetailedBean>> pacsByType = new LinkedHashMap<>();
    /**
     * Display order of exam groups: configured top types first in configured order, then the
     * remaining types; it feeds the type popup and the flat currentPacsList.
     */
    private final LinkedHashMap<String, List<PACSDetailedBean>> filteredPacsByType = new LinkedHashMap<>();
    /**
     * Exams behind detailListView and detailAdapter, so its indexes are the list positions passed
     * to onDetailSelected; it is cleared and refilled in place because the adapter holds this same
     * list.
     */
    private final List<PACSDetailedBean> currentPacsList = new ArrayList<>();
    /**
     * Series of the current exam, shared by reference with the thumbnail adapter and every engine
     * built in initEngine, so it is always cleared and refilled rather than replaced; element i
     * appears at thumbnail position i+1.
     */
    private final List<PACSSmallPicBean> smallPicList = new ArrayList<>();
    /**
     * 这个是CT,DR、MR、US等这样的顶级分类
     */
    private final List<PACSTopMoreBean> topTypeList = new ArrayList<>();
    /**
     * Report panel for the current exam; it is made visible whenever thumbnail 0 is the active
     * view and hidden when a series is drawn.
     */
    private final PacsReportInfo reportInfo = new PacsReportInfo();
    private ImageView backButton;
    private View divisionView;
    private TextView selectItemText;
    private TextView dateText;
    private TextView timeText;
    private ImageView switchTypeButton;
    private LinearLayout topTypeLayout;
    private LinearLayout headerLayout;
    private LinearLayout scrawlLayout;
    // 参考线按钮
    private ImageView guideButton;
    private ImageView dicomInfoButton;
    // 标记
    private ImageView markButton;
    // 截屏
    private ImageView captureButton;
    private ImageView downloadButton;
    private HorizontalListView typeList;
    private ListView detailListView;
    private HorizontalListView bottomList;
    private PacsThumbnailAdapter thumbnailAdapter;
    private PacsTypeAdapter typeAdapter;
    private PacsDetailAdapter detailAdapter;
    // 图像区域容器
    private LinearLayout centerLayout;
    private LinearLayout loadingLayout;
    private TextView errorText;
    private Button refreshButton;
    /**
     * 弹出框
     */
    private PopupDialog typePopup;
    private PopupDialog uploadPopup;
    private PopupDialog downloadPopup;
    private PopupDialog captureConfirmPopup;
    private PopupDialog morePopup;
    // 当前选中的检查
    private PACSDetailedBean currentDetail;
    /**
     * dicom视图
     */
    private View dicomView;
    private ProgressBar progressBar;

    /**
     * The three viewer toggles; resetViewState puts them back to off, on and off, matching the
     * icons it sets and the defaults of a freshly built engine.
     */
    private boolean referenceLineOn = false;
    private boolean imageInfoOn = true;
    private boolean markOn = false;
    private View rootView;
    /**
     * 影像模式，取值 0、1、3、4
     */
    private int pacsMode = 0;

    private ConsultationMedicalMainActivity mainActivity;

    private ImageView shareCaptureButton;  //分享 或者 保存
    private ImageView moreButton;
    private ImageView rulerButton;
    private ImageView presetButton1;
    private ImageView presetButton2;

    private ListPopupWindow presetPopup;
    private ListPopupWindow rulerPopup;

    private LinearLayout upLayout;

    // 机构名称，设置到当前选中的检查上
    private String orgName = "";

    private ImageView bottomAiButton;
    /**
     * 屏幕缩放比例
     */
    private double scale = 1;
    /**
     * dcm操作的参数
     */
    private final ImageParam imageParam = new ImageParam();

    /**
     * Each handler posts to its own HandlerThread looper started in initHandlerThreads.
     */
    public Handler firstWorkHandler;
    public Handler secondWorkHandler;
    private DicomViewEngine engine;

    private ImageView threeDButton;         //AI三维重建
    private ImageView aiModeButton;         //AI模式按钮
    private FloatButton floatButton;
    private ImageView aiResultButton;       //AI分析结果按钮
    private ImageView learnButton;
    // 当前是否开启AI分析
    private boolean aiEnabled = false;
    // 当前科室是否使用AI
    private boolean aiDeptFlag = false;
    /**
     * When true, filterByType builds the report with initWebReport instead of initReport; it is
     * set for one specific org code in onCreateView and checkDeptAi.
     */
    private boolean webReportMode = false;

    // AI分析结果
    private AIResultMode aiResult;

    @SuppressLint("HandlerLeak")
    private final Handler markClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                markButton.performClick();
            }
        }
    };

    private String patientName = "";

    /**
     * Labels for the ruler popup; the clicked position is passed unchanged to engine.setRulerType,
     * so the list order is the engine's ruler type number.
     */
    private final ArrayList<String> rulerNames = new ArrayList<>();
    /**
     * Selected ruler row, -1 for none; onItemClick resets it to -1 after every thumbnail tap.
     */
    private int measureIndex = -1;
    /**
     * Window presets built once with presetPopup; presetIndex indexes this list, and -1 means no
     * preset, which applyWindowPreset shows as the plain window icon.
     */
    private final ArrayList<PresetWindowValue> windowPresets = new ArrayList<>();
    private int presetIndex = -1;
    /**
     * Rebuilt from filteredPacsByType each time the type popup opens; index 0 is always the "全部"
     * entry from buildTypeBeans.
     */
    private final List<PacsTypeBean> pacsTypes = new ArrayList<>();
    /**
     * Set in onDestroy; showUploadSuccess checks it so the dialog is not built for a destroyed
     * fragment when an upload finishes late.
     */
    boolean destroyed = false;
    /**
     * Capture state written by captureScreen and read by confirmCapture and fillAttachmentUrl;
     * saveCaptureMode picks upload (true) or chat send (false).
     */
    private String capturePath = "";
    private Bitmap captureBitmap;
    private boolean saveCaptureMode = false;
    /**
     * Created with the fragment, so its messages are handled on the constructing thread's looper;
     * every engine built in initEngine receives this same instance.
     */
    private final EngineHandler engineHandler = new EngineHandler();

    /**
     * In save mode the PNG written by captureScreen is given a remote path, uploaded, and then
     * registered by submitAttachment; markPhoto runs at once without waiting for the upload. In
     * send mode the bitmap and file go to the chat. With no hospital bean the popup is closed and
     * nothing is saved.
     */
    private void confirmCapture() {
        captureConfirmPopup.dismiss();
        if (saveCaptureMode) {
            if (SessionManager.getHospitalBean() == null) {
                return;
            }
            DialogUtils.showLoading(getActivity(), "正在保存中...");
            PhotoModeAttachment attachment = new PhotoModeAttachment();
            attachment.setLocalPath(capturePath);
            fillAttachmentUrl(attachment);
            uploadAttachment(attachment);
            markPhoto();
        } else {
            sendCapture(captureBitmap, capturePath);
        }
    }

    /**
     * The flag flips only when an engine exists, which keeps markOn, the engine mode and the icon
     * in step.
     */
    private void toggleMark() {
        if (engine != null) {
            markOn = !markOn;
            engine.setMarkMode(markOn);
            updateMarkIcon(markOn);
        }
    }

    private void dismissDownloadPopup() {
        if (downloadPopup != null && downloadPopup.isShowing()) {
            downloadPopup.dismiss();
        }
    }

    /**
     * The dialog shows right away, and its AI DICOM data arrives later through the loader
     * callback. The result listener handles either form of result.
     */
    private void showAiDialog() {
        dismissUploadPopup();
        AiResultDialog dialog = new AiResultDialog(getActivity());
        // A DICOM result turns aiDeptFlag off and goes straight to the engine. A parse-bean result
        // turns it on and becomes a per-slice map; if two nodes share a slice index, SparseArray
        // keeps the later one.
        dialog.setOnResultListener((isDicom, result) -> {
            aiDeptFlag = !isDicom;
            engine.clearAiResult();
            if (isDicom) {
                AIDicom dicom = (AIDicom) result;
                if (engine != null && thumbnailAdapter != null) {
                    engine.setAiMode(aiEnabled, aiDeptFlag);
                    engine.setAiDicom(dicom);
                    thumbnailAdapter.setData(smallPicList);
                }
            } else {
                List<Node> nodeList = ImageNodeUtil.parseImageParseBean((ImageParseBean) result).getNodeList();
                SparseArray<AISliceMode> slicesByIndex = new SparseArray<>();
                aiResult = new AIResultMode();
                for (Node node : nodeList) {
                    slicesByIndex.put(node.getSliceIndex(), new AISliceMode(node));
                }
                aiResult.setIndexMap(slicesByIndex);
                applyAiResults();
            }
        });
        String examId;
        // One fixed exam id switches the dialog to a bundled asset JSON, shows the local-result
        // area, and queries AI DICOM data under another fixed id; every other exam is queried by
        // its own trimmed id.
        if ("100100".equals(currentDetail.getFEXAMID())) {
            dialog.setParseBean(JsonUtils.parseObject(StringUtils.readAsset("ImageAiParse.json"), ImageParseBean.class));
            dialog.setLocalResultVisibility(View.VISIBLE);
            examId = "45877";
        } else {
            examId = currentDetail.getFEXAMID().trim();
            dialog.setLocalResultVisibility(View.GONE);
        }
        // A null response is ignored and a failure is silent, so the dialog simply stays without
        // DICOM data.
        AiResultLoader.getInstance().loadAiDicom(examId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object response) {
                if (response == null) {
                    return;
                }
                dialog.setAiDicom((AIDicom) response);
            }

            @Override
            public void failCallBack(String message) {
            }
        });
        dialog.show();
    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * sliceIndex is a thumbnail position, and the engine gets sliceIndex - 1; tapping the third
     * thumbnail (position 2) shows smallPicList index 1. dicomView is attached before
     * resetViewState so the rebuilt engine draws into a placed view. setAiMode must follow that
     * rebuild because it targets the new engine.
     */
    private void showSlice(int sliceIndex) {
        thumbnailAdapter.setSelectedPosition(sliceIndex);
        reportInfo.setReportViewVisibility(false);
        reportInfo.cleanPacsReport();
        centerLayout.removeAllViews();
        centerLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        centerLayout.addView(dicomView, layoutParams);
        resetViewState();
        engine.setAiMode(aiEnabled, aiDeptFlag);
        engine.showSeries(sliceIndex - 1);
    }

    private void dismissTypePopup() {
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
    }

    /**
     * Besides sending through the main activity, it builds a local message item for the session;
     * only when the store returns one does it post a PacsItemEvent for the main screen.
     */
    private void sendCapture(Bitmap capture, String capturePath) {
        ConsultationMedicalMainActivity mainActivity = (ConsultationMedicalMainActivity) getFActivity();
        mainActivity.sendImageMessage(capture, capturePath);
        MessageItem messageItem = MessageStore.getInstance().createImageMessage(capturePath, mainActivity.getConsultation().getSessionId());
        if (messageItem != null) {
            // 发送消息通知主界面
            EventBus.getDefault().post(new PacsItemEvent(messageItem));
        }
    }

    private void dismissUploadPopup() {
        if (uploadPopup != null && uploadPopup.isShowing()) {
            uploadPopup.dismiss();
        }
    }

    /**
     * Params are patient sno, exam id, series guid and instance number. The values 4, 2006 and 0
     * match what onScreenTask, dispatchScreenTask and handleSeriesTask test for a series pick, and
     * handleSeriesTask reads params[2] and params[3] back through findImageIndex.
     */
    private void sendSmallPicTask(boolean sameScreen, PACSSmallPicBean smallPicBean) {
        if (sameScreen) {
            String[] params = new String[]{PatientSession.getPatientSno(), currentDetail.getFEXAMID(), "" + smallPicBean.getSGUIDName(), "" + smallPicBean.getInstanceNo()};
            ScreenTask task = new ScreenTask(0, 4, params, 2006, 0);
            sendScreenTask(task);
        }
    }

    /**
     * Each download action closes the download popup whether or not an engine was present.
     */
    private void downloadCurrentImage() {
        if (engine != null) {
            engine.downloadCurrentImage();
        }
        dismissDownloadPopup();
    }

    /**
     * Action 106 makes the receiving handleSeriesTask select thumbnail 0, the report view, for the
     * same exam.
     */
    private void notifySeriesSelect(boolean sameScreen) {
        if (sameScreen) {
            String[] params = new String[]{PatientSession.getPatientSno(), currentDetail.getFEXAMID()};
            ScreenTask task = new ScreenTask(0, 4, params, 2006, 106);
            sendScreenTask(task);
        }
    }

    private void downloadHdImage() {
        if (engine != null) {
            engine.downloadHdImage();
        }
        dismissDownloadPopup();
    }

    private void updateInfoIcon(boolean infoVisible) {
        if (infoVisible) {
            dicomInfoButton.setImageResource(R.drawable.annet_nav_info_fill);
        } else {
            dicomInfoButton.setImageResource(R.drawable.annet_nav_info_grey);
        }
    }

    private void downloadSeriesImage() {
        if (engine != null) {
            engine.downloadSeriesImage();
        }
        dismissDownloadPopup();
    }

    /**
     * The file name is "photo_" plus the current millisecond count with its first five digits
     * dropped, plus whatever FileUtils.getFileExtension returns for the capture path; for
     * 1234567890123 the middle part is "67890123". The remote path is then built under today's
     * yyyyMMdd folder.
     */
    private void fillAttachmentUrl(PhotoModeAttachment attachment) {
        String timeStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String name = "photo_" + (System.currentTimeMillis() + "").substring(5) + FileUtils.getFileExtension(capturePath);
        String remotePath = FileNameUtils.buildRemotePath(timeStr, name);
        attachment.setAttachmentUrl(remotePath);
    }

    /**
     * Opens the report writer for the current exam's IDNO with request code 10011.
     */
    private void openReport() {
        WriteConsultationReportActivity.start(getActivity(), true, currentDetail.getIDNO(), 10011);
    }

    private void updateMarkIcon(boolean marking) {
        if (marking) {
            markButton.setImageResource(R.drawable.annet_image_mark_fill_red);
        } else {
            markButton.setImageResource(R.drawable.annet_image_mark_line);
        }
    }

    /**
     * Runs when the upload progress reaches its end. One fixed exam id gets a bundled demo result
     * applied directly; any other exam opens the AI result dialog.
     */
    private void onLoadComplete() {
        if ("3503050".equals(currentDetail.getFEXAMID())) {
            aiDeptFlag = true;
            aiResult = DemoAiResult.create();
            applyAiResults();
            return;
        }
        showAiDialog();
    }

    private void updateGuideIcon(boolean guide) {
        if (guide) {
            guideButton.setImageResource(R.drawable.annet_nav_guide_fill);
        } else {
            guideButton.setImageResource(R.drawable.annet_nav_guide_grey);
        }
    }

    /**
     * 获取医院配置的PACS顶级分类
     */
    private String[] getPacsSortNames() {
        String[] names = {"CT", "MR", "US", "DR"};
        if (1 == pacsMode) {
            return names;
        }

        Object cached = CacheUtil.loadObject("paceSortFileName");
        if (cached == null) {
            return names;
        }
        if (!(cached instanceof List)) {
            return names;
        }
        List cachedNames = (List) cached;
        if (cachedNames.size() < 1) {
            return names;
        }
        String[] pacsSorts = new String[cachedNames.size()];
        for (int i = 0; i < cachedNames.size(); i++) {
            pacsSorts[i] = (String) cachedNames.get(i);
        }
        return pacsSorts;
    }

    /**
     * Shown only after submitAttachment succeeds, and never after onDestroy.
     */
    private void showUploadSuccess() {
        if (destroyed) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getFActivity());
        builder.setTitle(StringUtils.getString(R.string.upload_success));
        builder.setMessage(StringUtils.getString(R.string.pacs_image_update_tip));
        //设置正面按钮
        builder.setPositiveButton("确定", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Like the other toggles, it does nothing without an engine, so the icon never shows a state
     * the engine was not given.
     */
    private void toggleDicomInfo() {
        if (engine != null) {
            imageInfoOn = !imageInfoOn;
            engine.setInfoVisible(imageInfoOn);
            updateInfoIcon(imageInfoOn);
        }
    }

    /**
     * Old thumbnails are cleared and the adapter notified before the request, so stale series
     * never show while loading. Both callbacks switch to the UI thread and hide the loading
     * layout. Local paths are set before resetViewState so the rebuilt engine sees them. examId is
     * captured at call time so a late response still writes paths for the exam it was requested
     * for.
     */
    private void loadPacsDetail(PACSDetailedBean detail) {
        final String examId = detail.getFEXAMID();
        DepartmentService service = new DepartmentService();
        loadingLayout.setVisibility(View.VISIBLE);
        smallPicList.clear(); // 清空数据
        thumbnailAdapter.notifyDataSetChanged();
        service.loadPacsImages(detail, new ResponseCallBack() {
            @Override
            public void successCallBack(Object response) {
                getFActivity().runOnUiThread(() -> {
                    loadingLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);  //隐藏掉错误信息
                    refreshButton.setVisibility(View.GONE);
                    if (response instanceof List) {
                        List<PACSSmallPicBean> pacsList = (List<PACSSmallPicBean>) response;
                        if (pacsList.size() > 0) {
                            smallPicList.addAll(pacsList);
                        }
                        imageParam.InitParam();
                        // In the lung-screening app the first series opens directly instead of the
                        // report; an empty result returns here with nothing drawn.
                        if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("肺癌筛查")) {
                            updateLocalPaths(examId);
                            PACSSmallPicBean firstPic = smallPicList.isEmpty() ? null : smallPicList.get(0);
                            if (firstPic == null) {
                                return;
                            }
                            Logger.log("是PDF:" + firstPic.isPdf());
                            BehaviorRecorder.record(76, firstPic.toString());
                            imageParam.InitParam();
                            showSlice(1);
                        } else {
                            refreshAiVisibility();
                            updateLocalPaths(examId);
                            reportInfo.setReportViewVisibility(true);
                            reportInfo.setReportData(currentDetail);
                            resetViewState();
                            thumbnailAdapter.setSelectedPosition(0);
                            thumbnailAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void failCallBack(String message) {
                getFActivity().runOnUiThread(() -> {
                    loadingLayout.setVisibility(View.GONE);
                    // The error text and retry button appear only when no thumbnails are loaded;
                    // retry reruns this method for the same exam.
                    if (smallPicList != null && smallPicList.size() > 0) {
                        errorText.setVisibility(View.GONE);  //隐藏掉错误信息
                        refreshButton.setVisibility(View.GONE);
                    } else {
                        errorText.setVisibility(View.VISIBLE);  //显示错误信息
                        refreshButton.setVisibility(View.VISIBLE);
                        refreshButton.setOnClickListener(v -> {
                            errorText.setVisibility(View.GONE);  //隐藏掉错误信息
                            refreshButton.setVisibility(View.GONE);
                            loadPacsDetail(detail);  //重新加载数据
                        });
                    }
                    if (StringUtils.isEmpty(message)) {
                        errorText.setText("加载数据失败");
                    } else {
                        errorText.setText(message);
                    }
                    Logger.log(message);
                    updateLocalPaths(examId);
                    reportInfo.setReportViewVisibility(true);
                    reportInfo.setReportData(currentDetail);
                    resetViewState();
                    thumbnailAdapter.setSelectedPosition(0);
                    thumbnailAdapter.notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * In network mode the popup opens only when an HD image exists, and otherwise a toast says it
     * is already downloaded. Outside network mode the popup always opens. The more-menu is closed
     * in every case.
     */
    private void downloadSourceImage() {
        if (engine.isNetMode()) {
            if (engine.hasHdImage) {
                showDownloadPopup();
            } else {
                ToastUtils.show("已下载");
            }
        } else {
            showDownloadPopup();
        }
        dismissMorePopup();
    }

    /**
     * 根据科室和机构编码判断是否可以使用AI分析
     *
     * @param orgCode  机构编号
     * @param deptName 科室名
     * @param deptNo   科室编号
     * @return true, false
     */
    private boolean isAiEnabledDept(String orgCode, String deptName, String deptNo) {
        boolean enabled = false;
        if (orgCode.equals("ANNET2.2") || orgCode.equals("HOSPITALAI")) {
            if (deptNo.equals("XWK")
                    || deptNo.equals("10000")
                    || deptName.contains("胸外科")
                    || "待会诊".equals(deptName)) {
                enabled = true;
            }
        }
        return enabled;
    }

    /**
     * Called from onActivityCreated, after onCreateView has bound the views, because loadPacsTypes
     * goes on to select an exam and build the engine.
     */
    private void initHandlerThreads() {
        HandlerThread firstWorkThread = new HandlerThread("MyHandlerThread");
        firstWorkThread.start();
        firstWorkHandler = new Handler(firstWorkThread.getLooper());

        HandlerThread secondWorkThread = new HandlerThread("MyHandlerThread2");
        secondWorkThread.start();
        secondWorkHandler = new Handler(secondWorkThread.getLooper());
        loadPacsTypes();
    }

    /**
     * The popup is built only once, so which buttons it shows is fixed by engine.hasHdImage at
     * first build: HD present shows only the lossless button, otherwise the current and series
     * buttons.
     */
    private void showDownloadPopup() {
        if (downloadPopup != null && downloadPopup.isShowing()) {
            return;
        }

        if (downloadPopup == null) {
            View contentView = LayoutInflater.from(getFActivity()).inflate(R.layout.pacs_download_image_popup_window, null);
            TextView currentImageDownloadBtn = contentView.findViewById(R.id.tv_download_current_image);
            TextView seriesImageDownloadBtn = contentView.findViewById(R.id.tv_download_series_image);
            TextView hdImageDownloadBtn = contentView.findViewById(R.id.tv_download_hd_image);
            TextView cancelButton = contentView.findViewById(R.id.tv_download_image_cancel);

            currentImageDownloadBtn.setVisibility(engine != null && engine.hasHdImage ? View.GONE : View.VISIBLE); // 当前图片
            seriesImageDownloadBtn.setVisibility(engine != null && engine.hasHdImage ? View.GONE : View.VISIBLE); // 整个序列
            hdImageDownloadBtn.setVisibility(engine != null && engine.hasHdImage ? View.VISIBLE : View.GONE); // 无损

            currentImageDownloadBtn.setOnClickListener(view -> downloadCurrentImage());
            seriesImageDownloadBtn.setOnClickListener(view -> downloadSeriesImage());
            hdImageDownloadBtn.setOnClickListener(view -> downloadHdImage());
            cancelButton.setOnClickListener(view -> dismissDownloadPopup());

            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(getFActivity());
            builder.setContentView(contentView);
            builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            builder.setBackgroundAlpha(0.8f);
            builder.setAnimationStyle(R.style.AnimUp);
            downloadPopup = builder.build();
        }
        downloadPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Width and height are read from centerLayout at call time and are 0 if layout has not run
     * yet. The same-screen flag is screenMode 2. AI results are reapplied when aiDeptFlag is set
     * because applyAiResults only reaches the engine that exists when it runs.
     */
    private void initEngine() {
        int width = centerLayout.getWidth();
        int height = centerLayout.getHeight();
        RelativeLayout downloadMsgLayout = rootView.findViewById(R.id.download_msg);
        View selMenuView = mainActivity.getLayoutInflater().inflate(R.layout.layout_pacs_dcm_selmenu, null);
        engine = new DicomViewEngine(dicomView,
                smallPicList,
                currentDetail,
                width,
                height,
                downloadMsgLayout,
                selMenuView,
                this, ConsultationMedicalBaseFragment.screenMode == 2,
                engineHandler, imageParam, scale
        );
        if (aiDeptFlag) {
            applyAiResults();
        }
    }

    /**
     * 显示默认的Pacs详情
     */
    private void showFirstDetailWithSmallPics() {
        shareCaptureButton.setVisibility(View.GONE);
        rulerButton.setVisibility(View.GONE);
        presetButton1.setVisibility(View.GONE);
        scrawlLayout.setVisibility(View.GONE);
        clearDetailSelection(currentPacsList);
        currentDetail = currentPacsList.get(0);
        currentDetail.setSelected(1);
        reportInfo.setReportViewVisibility(true);
        reportInfo.setReportData(currentDetail);
        smallPicList.clear();
        thumbnailAdapter.setData(smallPicList);
        thumbnailAdapter.setSelectedPosition(0);
        moreButton.setVisibility(View.GONE);
        loadPacsDetail(currentDetail);
    }

    /**
     * The thumbnail adapter must exist before applyTypes, because applyTypes leads through
     * filterByType to the methods that call thumbnailAdapter. topTypeList is filled here from the
     * repository's key order before applyTypes removes keys from pacsByType.
     */
    private void loadPacsTypes() {
        Map<String, List<PACSDetailedBean>> pacsMap = PacsRepository.getInstance().getPacsMap(pacsMode);
        pacsByType.clear();
        if (pacsMap != null && pacsMap.size() > 0) {
            pacsByType.putAll(pacsMap);
        }

        for (Map.Entry<String, List<PACSDetailedBean>> entry : pacsByType.entrySet()) {
            String type = entry.getKey();
            List<PACSDetailedBean> details = entry.getValue();
            PACSTopMoreBean topType = new PACSTopMoreBean();
            topType.setPacsType(type);
            topType.setPacsCount(details.size());
            topTypeList.add(topType);
        }
        thumbnailAdapter = new PacsThumbnailAdapter(smallPicList, getFActivity(), 0);
        bottomList.setAdapter(thumbnailAdapter);

        String[] names = getPacsSortNames();
        if (pacsByType.size() > 0) {
            applyTypes(names);
        }
        initEngine();
    }

    /**
     * Flips the guide line only when an engine exists and mirrors the new state on the guide icon.
     */
    private void toggleReferenceLine() {
        if (engine != null) {
            referenceLineOn = !referenceLineOn;
            engine.setReferenceLineVisible(referenceLineOn);
            updateGuideIcon(referenceLineOn);
        }
    }

    /**
     * Paths use SessionManager's org code and patient sno. A series with file "S1" and image
     * number 3 gets a path ending in "S1" + separator + "3.Icon.sml", inside a nested directory
     * for org, patient and exam.
     */
    private void updateLocalPaths(String examId) {
        String orgCode = SessionManager.getOrgCode();
        String patientSno = SessionManager.getPatientSno();
        String examPath = FileUtils.ensureNestedDirectory(orgCode,
                patientSno, examId);
        for (PACSSmallPicBean smallPic : smallPicList) {
            String fileSavePath = FileUtils.ensureDirectory(examPath, smallPic.getSerieFile());
            String filePath = fileSavePath + File.separator + smallPic.getImageNo() + ".Icon.sml";
            smallPic.setLocalPATH(filePath);
        }
    }

    /**
     * 显示默认的Pacs详情，不显示报告
     */
    private void showFirstDetailNoReport() {
        shareCaptureButton.setVisibility(View.GONE);
        rulerButton.setVisibility(View.GONE);
        presetButton1.setVisibility(View.GONE);
        scrawlLayout.setVisibility(View.GONE);
        clearDetailSelection(currentPacsList);
        currentDetail = currentPacsList.get(0);
        currentDetail.setSelected(1);
        reportInfo.setReportViewVisibility(false);
        smallPicList.clear();
        thumbnailAdapter.setData(smallPicList);
        thumbnailAdapter.setSelectedPosition(0);
        moreButton.setVisibility(View.GONE);
        loadPacsDetail(currentDetail);
    }

    /**
     * Binds views and listeners and runs the department AI check. Buttons that exist only in mode
     * 1 are looked up only there.
     */
    private void initViews(View view) {
        bottomList = view.findViewById(R.id.hl_pacs_bottom);
        scrawlLayout = view.findViewById(R.id.ll_pacs_down_scrawl);
        loadingLayout = view.findViewById(R.id.ll_loading_pacs);
        scrawlLayout.setVisibility(View.GONE);
        errorText = view.findViewById(R.id.tv_pacs_err_info);
        refreshButton = view.findViewById(R.id.tb_refresh_dicom);
        dicomView = getFActivity().getLayoutInflater().inflate(R.layout.pacs_dicomview, null, false);
        centerLayout = view.findViewById(R.id.ll_pacs_center_content);
        bottomList.setOnItemClickListener(this);
        // ai三维重建
        threeDButton = view.findViewById(R.id.iv_3d_mode);
        // The link expires 360000 ms (six minutes) after the tap. The signature is the MD5 of the
        // fixed vendor code, the expiry text and a constant, and both are appended to a fixed
        // viewer URL on the media server's port 9873.
        threeDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                long expiredTime = currentTime + 360000;
                String expired = expiredTime + "";
                String signature = StringUtils.md5("link" + expired + "VOLUME_SIGNING_SECRET");
                String url = ServerConfig.mediaUrl + ":9873/Viewer/Index?ds=rest&serverAddr=aHR0cDovLzExMy4xMDguOC4xMjY6ODA4OC9SZXN0L0dldERpY29tTGlzdD9xdWVyeVBhcmFtPTQ3MzM1&vendorCode=link&expires=";
                url += expired + "&signature=" + signature + "&targetApp=volume#/view";
                X5WebViewActivity.start(getFActivity(), url);
            }
        });

        // AI模式
        aiModeButton = view.findViewById(R.id.iv_ai_mode);
        aiResultButton = view.findViewById(R.id.float_button_ai_result);
        aiResultButton.setOnClickListener(new View.OnClickListener() {
            // Created on first tap and reused; choosing an entry resets image state, refreshes and
            // scrolls the engine to that index, while each tap reloads the current aiResult.
            private AiResultPopup popup;

            @Override
            public void onClick(View view) {
                if (popup == null) {
                    popup = new AiResultPopup(getContext(), index -> {
                        engine.resetImageState();
                        engine.refreshAll();
                        engine.scrollTo(index);
                    });
                }
                popup.setResult(aiResult);
                popup.show(rootView);
            }
        });
        bottomAiButton = view.findViewById(R.id.iv_bottom_ai_mode);

        // pacsMode is already set by onCreateView at this point. Mode 1 takes the department from
        // the consultation; other modes take it from the hospital bean's focus patient and also
        // record patientName for refreshAiVisibility.
        if (1 == pacsMode) {
            ConsultationMedicalMainActivity activity = (ConsultationMedicalMainActivity) getFActivity();
            Consultation consultation = activity.getConsultation();
            if (consultation != null) {
                String deptName = consultation.getPatientDepartment();
                String deptCode = consultation.getPatientDeptCode();
                checkDeptAi(consultation.getOrgCode(), deptName, deptCode);
            }
        } else {
            NewHospitalBean hospitalBean = SessionManager.getHospitalBean();
            if (hospitalBean != null) {
                String deptName = hospitalBean.getFocusPatient().getDeptName();
                String deptCode = hospitalBean.getFocusPatient().getDeptNo();
                String orgCode = hospitalBean.getOrgCode();
                patientName = hospitalBean.getFocusPatient().getPatientName();
                checkDeptAi(orgCode, deptName, deptCode);
            }
        }

        learnButton = view.findViewById(R.id.iv_learn);
        shareCaptureButton = view.findViewById(R.id.iv_comm_capture_screen);
        moreButton = view.findViewById(R.id.iv_more);

        rulerButton = view.findViewById(R.id.tv_ruler_window1);
        presetButton1 = view.findViewById(R.id.tv_preset_window1);
        presetButton2 = view.findViewById(R.id.tv_preset_window2);

        aiModeButton.setOnClickListener(this);
        bottomAiButton.setOnClickListener(this);
        learnButton.setOnClickListener(this);
        shareCaptureButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        rulerButton.setOnClickListener(this);
        presetButton1.setOnClickListener(this);
        presetButton2.setOnClickListener(this);

        // 工具
        topTypeLayout = view.findViewById(R.id.ll_pacs_top_type);
        divisionView = view.findViewById(R.id.v_pacs_division);
        selectItemText = view.findViewById(R.id.tv_pacs_select_item);
        dateText = view.findViewById(R.id.tv_pacs_item_date);
        timeText = view.findViewById(R.id.tv_pacs_item_time);
        switchTypeButton = view.findViewById(R.id.iv_switch_type);
        topTypeLayout.setOnClickListener(this);

        headerLayout = view.findViewById(R.id.ll_pacs_head);
        upLayout = view.findViewById(R.id.ll_pacs_up);
        backButton = view.findViewById(R.id.iv_pacs_back);
        backButton.setOnClickListener(this);
        guideButton = view.findViewById(R.id.iv_show_line);
        guideButton.setOnClickListener(this);
        dicomInfoButton = view.findViewById(R.id.iv_show_dicom_info);
        dicomInfoButton.setOnClickListener(this);
        floatButton = view.findViewById(R.id.fb_float_bt);
        floatButton.setOnClickListener(clickedView -> openReport()); //打开 影像表现
        // Download, mark and capture buttons are bound only in mode 1, so in other modes those
        // fields stay null and resetViewState null-checks markButton.
        if (1 == pacsMode) {
            headerLayout.setVisibility(View.GONE);
            scrawlLayout.setVisibility(View.GONE);
            downloadButton = view.findViewById(R.id.iv_download_image_c);
            downloadButton.setOnClickListener(this);
            markButton = view.findViewById(R.id.iv_scrawl_image_c);

            captureButton = view.findViewById(R.id.iv_capture_screen);
            markButton.setOnClickListener(this);
            captureButton.setOnClickListener(this);
        }

        // Mode 4 hides the thumbnail strip, guide and info buttons and the upper bar.
        if (4 == pacsMode) {
            bottomList.setVisibility(View.GONE);
            guideButton.setVisibility(View.GONE);
            dicomInfoButton.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each preset is name, window width, window center and three icons, the same order setWindow
     * and applyWindowPreset use; the lung window is width 1250 and center -500. Presets and popup
     * are built once. The anchor is set on every call so both preset buttons share one popup, and
     * a second tap closes it.
     */
    private void showPresetMenu(View v) {
        if (presetPopup == null) {
            windowPresets.clear();
            windowPresets.add(new PresetWindowValue("脑窗", 80, 45, R.drawable.annet_image_brain_fill, R.drawable.annet_image_brain_line, R.drawable.annet_image_brain_line_2));
            windowPresets.add(new PresetWindowValue("鞍区", 220, 45, R.drawable.annet_image_sella_fill, R.drawable.annet_image_sella_line, R.drawable.annet_image_sella_line_2));
            windowPresets.add(new PresetWindowValue("内听道", 3000, 650, R.drawable.annet_image_ear_fill, R.drawable.annet_image_ear_line, R.drawable.annet_image_ear_line_2));
            windowPresets.add(new PresetWindowValue("鼻窦", 375, 40, R.drawable.annet_image_nose_fill, R.drawable.annet_image_nose_line, R.drawable.annet_image_nose_line_2));

            windowPresets.add(new PresetWindowValue("颈面部", 375, 40, R.drawable.annet_image_neck_fill, R.drawable.annet_image_neck_line, R.drawable.annet_image_neck_line_2));
            windowPresets.add(new PresetWindowValue("甲状腺", 350, 55, R.drawable.annet_image_thyroid_fill, R.drawable.annet_image_thyroid_line, R.drawable.annet_image_thyroid_line_2));
            windowPresets.add(new PresetWindowValue("肺窗", 1250, -500, R.drawable.annet_image_lungs_fill, R.drawable.annet_image_lungs_line, R.drawable.annet_image_lungs_line_2));
            windowPresets.add(new PresetWindowValue("纵隔窗", 375, 45, R.drawable.annet_image_mediastinum_fill, R.drawable.annet_image_mediastinum_line, R.drawable.annet_image_mediastinum_line_2));

            windowPresets.add(new PresetWindowValue("肝窗", 250, 50, R.drawable.annet_image_liver_fill, R.drawable.annet_image_liver_line, R.drawable.annet_image_liver_line_2));
            windowPresets.add(new PresetWindowValue("腹窗", 400, 30, R.drawable.annet_image_abdomen_fill, R.drawable.annet_image_abdomen_line, R.drawable.annet_image_abdomen_line_2));
            windowPresets.add(new PresetWindowValue("盆腔", 275, 40, R.drawable.annet_image_pelvic_fill, R.drawable.annet_image_pelvic_line, R.drawable.annet_image_pelvic_line_2));
            windowPresets.add(new PresetWindowValue("脊柱窗", 1200, 400, R.drawable.annet_image_spine_fill, R.drawable.annet_image_spine_line, R.drawable.annet_image_spine_line_2));

            windowPresets.add(new PresetWindowValue("骨窗", 2000, 200, R.drawable.annet_image_bone_fill, R.drawable.annet_image_bone_line, R.drawable.annet_image_bone_line_2));
            presetPopup = new ListPopupWindow(getFActivity());
            presetPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getFActivity(), R.color.white)));
            BaseListAdapter<PresetWindowValue> adapter = new BaseListAdapter<PresetWindowValue>(getFActivity(), windowPresets, R.layout.item_preset_window) {
                @Override
                public void convert(AdapterViewHolder holder, int position, PresetWindowValue preset) {
                    holder.setText(R.id.text, preset.getName());
                    ImageView imageView = holder.getView(R.id.iv_image);
                    if (imageView != null) {
                        if (position == presetIndex) {
                            imageView.setImageResource(preset.getSelectIcon());
                            holder.setTextColor(R.id.text, R.color.common_font_black);
                        } else {
                            imageView.setImageResource(preset.getUnSelectIcon());
                            holder.setTextColor(R.id.text, R.color.common_font_black);
                        }
                    }
                }

                @Override
                public void bindItem(AdapterViewHolder holder, PresetWindowValue preset) {

                }
            };
            presetPopup.setAdapter(adapter);
            presetPopup.setWidth(DialogUtils.dp2px(120));
            presetPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Updates presetIndex before applyWindowPreset so the button icons show the chosen
            // preset.
            presetPopup.setOnItemClickListener((parent, view, position, id) -> {
                presetIndex = position;
                PresetWindowValue preset = windowPresets.get(position);
                engine.setWindow(preset.getWidth(), preset.getCenter());
                presetPopup.dismiss();
                applyWindowPreset();
            });
            presetPopup.setModal(true);
        }
        presetPopup.setAnchorView(v);
        if (!presetPopup.isShowing()) {
            presetPopup.show();
        } else {
            presetPopup.dismiss();
        }
    }

    /**
     * The ruler popup is built once; choosing a row passes its position (0 for clear up to 3 for
     * ellipse) to the engine, and a tap while open closes it.
     */
    private void showRulerMenu(View v) {
        if (rulerPopup == null) {
            rulerNames.clear();
            rulerNames.add("清空");
            rulerNames.add("直线");
            rulerNames.add("矩形");
            rulerNames.add("椭圆");
            rulerPopup = new ListPopupWindow(getFActivity());
            rulerPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getFActivity(), R.color.white)));
            BaseListAdapter<String> adapter = new BaseListAdapter<String>(getFActivity(), rulerNames, R.layout.item_preset_window) {
                @Override
                public void convert(AdapterViewHolder holder, int position, String rulerName) {
                    holder.setText(R.id.text, rulerName);
                    if (position == measureIndex) {
                        holder.setTextColor(R.id.text, R.color.common_font_blue);
                    } else {
                        holder.setTextColor(R.id.text, R.color.common_font_black);
                    }
                }

                @Override
                public void bindItem(AdapterViewHolder holder, String rulerName) {

                }
            };
            rulerPopup.setAdapter(adapter);
            rulerPopup.setWidth(DialogUtils.dp2px(120));
            rulerPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            rulerPopup.setOnItemClickListener((parent, view, position, id) -> {
                measureIndex = position;
                engine.setRulerType(measureIndex);
                rulerPopup.dismiss();
            });
            rulerPopup.setModal(true);
        }
        rulerPopup.setAnchorView(v);
        if (!rulerPopup.isShowing()) {
            rulerPopup.show();
        } else {
            rulerPopup.dismiss();
        }
    }

    /**
     * 显示AI上传进度弹框
     */
    private void showUploadPopup() {
        if (uploadPopup != null && uploadPopup.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(getFActivity()).inflate(R.layout.upload_dicom_view, null);
        RelativeLayout parentLayout = contentView.findViewById(R.id.rl_pacs_ai_upload_root);
        progressBar = contentView.findViewById(R.id.progressbar);
        parentLayout.setOnClickListener(view -> dismissUploadPopup());
        scheduleProgress();
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(getFActivity());
        builder.setContentView(contentView);
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setBackgroundAlpha(0.8f);
        builder.setAnimationStyle(R.style.AnimUp);
        uploadPopup = builder.build();
        uploadPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each call creates its own single-thread scheduler and runs runProgress once after 500 ms on
     * that thread.
     */
    private void scheduleProgress() {
        ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
        scheduledThreadPool.schedule(this::runProgress, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * 处理标记
     *
     * @param task 同屏任务
     */
    private void handleMarkTask(ScreenTask task) {
        if (engine == null) {
            return;
        }
        int taskLevel = task.getTaskLevel();
        if (5 == taskLevel) {
            if (markOn) {
                markButton.performClick();
            }
        } else if (6 == taskLevel) {
            if (!markOn) {
                markButton.performClick();
            }
        }
        engine.handleMarkTask(task);
    }

    /**
     * Rebuilt on every open. The type list and detail list fields point at this popup's views,
     * which onItemClick compares against. pacsTypes always starts with the "全部" entry, so get(0)
     * exists, and opening resets currentPacsList to every exam. Adapters are created once and
     * reused because they wrap the same lists.
     */
    private void showTypePopup() {
        if (typePopup != null && typePopup.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(getFActivity()).inflate(R.layout.pacs_type_popup_window, null);
        typeList = contentView.findViewById(R.id.hlv_pacs_type);
        ImageView backButton = contentView.findViewById(R.id.iv_pacs_type_back);
        detailListView = contentView.findViewById(R.id.lv_pacs_type_popup_list);
        LinearLayout emptyLayout = contentView.findViewById(R.id.ll_pacs_type_list_no_context_view);
        detailListView.setEmptyView(emptyLayout);

        backButton.setOnClickListener(view -> dismissTypePopup());
        typeList.setOnItemClickListener(this);
        detailListView.setOnItemClickListener(this);

        List<PacsTypeBean> beans = buildTypeBeans(filteredPacsByType);
        pacsTypes.clear();
        if (beans != null && beans.size() > 0) {
            pacsTypes.addAll(beans);
        }
        if (typeAdapter == null) {
            typeAdapter = new PacsTypeAdapter(getFActivity(), pacsTypes, R.layout.item_pacs_type);
        }
        typeList.setAdapter(typeAdapter);
        PacsTypeBean firstType = pacsTypes.get(0);
        if (firstType != null) {
            clearTypeSelection(pacsTypes);
            firstType.setSelect(true);
            typeAdapter.notifyDataSetChanged();
            List<PACSDetailedBean> typeDetails = firstType.getPacsTypeData();
            currentPacsList.clear();
            if (typeDetails != null && pacsTypes.size() > 0) {
                currentPacsList.addAll(typeDetails);
            }
            if (detailAdapter == null) {
                detailAdapter = new PacsDetailAdapter(getFActivity(), currentPacsList, R.layout.item_pacs_detail);
            }
            detailListView.setAdapter(detailAdapter);
        }

        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(getFActivity());
        builder.setContentView(contentView);
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setBackgroundAlpha(0.8f);
        builder.setAnimationStyle(R.style.AnimUp);
        typePopup = builder.build();
        typePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void refreshAiVisibility() {
        String examId = currentDetail.getFEXAMID().trim();
        if (FeatureConfig.isAiEnabled() && patientName.contains("张三") && examId.equals("1837006")) {
            threeDButton.setVisibility(View.VISIBLE);
        } else {
            threeDButton.setVisibility(View.GONE);
        }
        if ("3503050".equals(examId)) {
            setAiButtonsVisible(true);
        } else {
            String orgCode = "";
            String deptCode;
            String deptName;
            if (1 == pacsMode) {
                Consultation consultation = ((ConsultationMedicalMainActivity) getFActivity()).getConsultation();
                if (consultation != null) {
                    deptName = consultation.getPatientDepartment();
                    deptCode = consultation.getPatientDeptCode();
                    orgCode = consultation.getOrgCode();
                } else {
                    deptName = "";
                    deptCode = "";
                }
            } else {
                NewHospitalBean hospitalBean = SessionManager.getHospitalBean();
                if (hospitalBean != null) {
                    deptName = hospitalBean.getFocusPatient().getDeptName();
                    deptCode = hospitalBean.getFocusPatient().getDeptNo();
                    orgCode = hospitalBean.getOrgCode();
                    patientName = hospitalBean.getFocusPatient().getPatientName();
                    checkDeptAi(orgCode, deptName, deptCode);
                } else {
                    deptName = "";
                    deptCode = "";
                }
            }
            setAiButtonsVisible(FeatureConfig.isAiEnabled() && isAiEnabledDept(orgCode, deptName, deptCode));
        }
    }

    private void setAiButtonsVisible(boolean enabled) {
        if (enabled) {
            aiModeButton.setVisibility(View.VISIBLE);
            bottomAiButton.setVisibility(View.VISIBLE);
        } else {
            aiModeButton.setVisibility(View.GONE);
            bottomAiButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until thumbnails, engine and adapter all exist, which is why initEngine calls
     * it again. For one fixed study id only the third series (index 2) is marked, and only when
     * aiDeptFlag is set; otherwise every series takes aiEnabled. setData redraws the thumbnail
     * badges.
     */
    private void applyAiResults() {
        if (smallPicList == null || smallPicList.size() < 1) {
            return;
        }
        if (engine == null) {
            return;
        }
        if (thumbnailAdapter == null) {
            return;
        }
        engine.setAiMode(aiEnabled, aiDeptFlag);
        engine.setAiResult(aiResult);
        if ("3503050".equals(smallPicList.get(0).getStudyID())) {
            for (int i = 0; i < smallPicList.size(); i++) {
                if (i == 2) {
                    smallPicList.get(i).setNewAI(aiDeptFlag);
                } else {
                    smallPicList.get(i).setNewAI(false);
                }
            }
        } else {
            for (PACSSmallPicBean smallPic : smallPicList) {
                smallPic.setNewAI(aiEnabled);
            }
        }
        thumbnailAdapter.setData(smallPicList);
    }

    /**
     * Skipped when org or department code is empty. aiDeptFlag depends only on the department,
     * while button visibility also needs an allowed org. For "心胸外科" with code "C1" at an allowed
     * org, the buttons show through the substring match but aiDeptFlag is false. It also turns on
     * webReportMode for one org code.
     */
    private void checkDeptAi(String orgCode, String deptName, String deptCode) {
        if (!StringUtils.isEmpty(orgCode) && !StringUtils.isEmpty(deptCode)) {
            aiDeptFlag = deptCode.equals("10000")
                    || deptCode.equals("XWK")
                    || "胸外科2".equals(deptName)
                    || "胸外科".equals(deptName)
                    || "待会诊".equals(deptName);
            setAiButtonsVisible(isAiEnabledDept(orgCode, deptName, deptCode));
            if (orgCode.equals("126101004372027054")) {
                webReportMode = true;
            }
        }
    }

    /**
     * Shows modality and body part separated by two tabs, and the exam time in the date field; a
     * null detail leaves the header unchanged.
     */
    private void showDetailHeader(PACSDetailedBean detail) {
        if (detail == null) {
            return;
        }
        TextViewUtils.setText(selectItemText, detail.getFEXAM_MODALITY() + "\t\t" + detail.getFEXAM_PART());
        TextViewUtils.setText(dateText, detail.getFEXAM_TIME());
    }

    /**
     * Turning on asks first: confirming sets the flag, updates the icon and starts the upload
     * progress, while cancelling keeps it off. Turning off clears both AI flags, the marks on
     * every series and, through applyAiResults, every series' AI badge. Icon changes are posted to
     * aiModeButton's thread.
     */
    private void toggleAi() {
        if (!aiEnabled) {
            DialogUtils.showConfirm(getContext(), "影像AI分析", getString(R.string.pacs_ai_analyze_str), new ResponseCallBack() {
                @Override
                public void failCallBack(String message) {
                    aiEnabled = false;
                    aiModeButton.post(() -> aiModeButton.setImageResource(aiEnabled ? R.drawable.btn_image_ai_blue : R.drawable.btn_image_ai));
                    Logger.log(message);
                }

                @Override
                public void successCallBack(Object response) {
                    aiEnabled = true;
                    aiModeButton.post(() -> aiModeButton.setImageResource(aiEnabled ? R.drawable.btn_image_ai_blue : R.drawable.btn_image_ai));
                    showUploadPopup();
                }
            });
        } else {
            aiEnabled = false;
            aiDeptFlag = false;
            aiModeButton.post(() -> {
                if (smallPicList != null) {
                    for (PACSSmallPicBean smallPic : smallPicList) {
                        smallPic.clearMarkList();
                    }
                }
                aiModeButton.setImageResource(aiEnabled ? R.drawable.btn_image_ai_blue : R.drawable.btn_image_ai);
                applyAiResults();
            });
        }
    }

    /**
     * First step of saving a capture: on upload success the attachment record is created by
     * submitAttachment; on failure the loading dialog closes with a network toast.
     */
    private void uploadAttachment(PhotoModeAttachment attachment) {
        PhotoService.getInstance().uploadPhotoAttachment(attachment, new ResultCallback() {
            @Override
            public void onFailure(String message) {
                DialogUtils.dismissLoading();
                ToastUtils.show("上传失败，请检查网络");
            }

            @Override
            public void onSuccess(Object result) {
                submitAttachment(attachment);
            }
        });
    }

    /**
     * Fills the attachment with the session's org, patient and current user, plus one public photo
     * label with id "65", before creating the record; the loading dialog closes on both outcomes.
     */
    private void submitAttachment(PhotoModeAttachment attachment) {
        attachment.setOrgCode(SessionManager.getOrgCode());
        attachment.setPatientSno(SessionManager.getPatientSno());
        attachment.setAttachmentOwner(UserManager.getUserId());
        ArrayList<PhotoLabel> labels = new ArrayList<>();
        PhotoLabel label = new PhotoLabel();
        label.setId("65");
        label.setIsPublic("1");
        labels.add(label);
        attachment.setPhotoLabels(labels);
        PhotoService.getInstance().createPhotoAttachment(attachment, new ResultCallback() {
            @Override
            public void onFailure(String message) {
                DialogUtils.dismissLoading();
                ToastUtils.show("上传失败，请检查网络");
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.dismissLoading();
                showUploadSuccess();
            }
        });
    }

    /**
     * Runs on the scheduler thread and adds a random step to the bar every 50 ms until the total
     * reaches 100 or more. onLoadComplete and the popup dismissal then run on the UI thread. An
     * exception is logged and skips onLoadComplete.
     */
    private void runProgress() {
        try {
            int progress = 0;
            while (progress < 100) {
                Thread.sleep(50);
                progress += DateUtil.randomSignedInRangeWithOffset(10, -3, 3);
                progressBar.setProgress(progress);
            }
            getFActivity().runOnUiThread(() -> {
                onLoadComplete();
                dismissUploadPopup();
            });
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens the first guide item in a web view only when the response code is "OK", the message is
     * "success" and the list is non-empty; other responses give a toast and request errors are
     * only logged.
     */
    private void openGuide() {
        String guideUrl = ServerConfig.getServerUrl() + "/guide/dicomGuide";
        HttpClient.getInstance().get(guideUrl, result -> {
            ResponseMessage msg = JsonUtils.parseResponse(result.toString(), new TypeToken<ResponseMessage<List<HelpItemBean>>>() { }.getType());
            if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
                List<HelpItemBean> helpItemList = (List<HelpItemBean>) msg.getData();
                if (helpItemList != null && helpItemList.size() > 0) {
                    HelpItemBean guideItem = helpItemList.get(0);
                    if (guideItem != null) {
                        X5WebViewActivity.startWithTitle(getFActivity(), guideItem.getUrl(), guideItem.getTitle());
                    }
                }
            } else {
                ToastUtils.show("数据异常，请稍后重试");
            }
        }, error -> {
            Logger.logError(error);
        });
    }

    /**
     * Tells the server a photo was uploaded for the session's org and patient; both results are
     * only logged.
     */
    private void markPhoto() {
        new DepartmentService().notifyPhotoUploaded(SessionManager.getOrgCode(), SessionManager.getPatientSno(), new ResponseCallBack() {
            @Override
            public void failCallBack(String message) {
                Logger.log("标记失败：" + message);
            }

            @Override
            public void successCallBack(Object response) {
                Logger.log("标记成功");
            }
        });
    }

    /**
     * Built once, so the guide and info icons reflect the state at first open and are not
     * refreshed later. The source-download row follows the feature flag. The guide and info rows
     * toggle and then close the menu; the download row's handler closes it itself.
     */
    private void showMoreMenu() {
        if (morePopup != null && morePopup.isShowing()) {
            return;
        }
        if (morePopup == null) {
            View contentView = LayoutInflater.from(getFActivity()).inflate(R.layout.pacs_more_option_popup_window, null);
            RelativeLayout optionLayout = contentView.findViewById(R.id.rl_pacs_more_option);
            LinearLayout referenceLineLayout = contentView.findViewById(R.id.ll_pacs_more_reference_line);
            LinearLayout imageInfoLayout = contentView.findViewById(R.id.ll_pacs_more_image_info);
            LinearLayout downSourceLayout = contentView.findViewById(R.id.ll_pacs_more_down_source_image);
            if (FeatureConfig.isSourceDownloadEnabled()) {
                downSourceLayout.setVisibility(View.VISIBLE);
            } else {
                downSourceLayout.setVisibility(View.GONE);
            }
            ImageView referenceLineImage = contentView.findViewById(R.id.iv_pacs_more_reference_line);
            if (referenceLineOn) {
                referenceLineImage.setImageResource(R.drawable.annet_nav_guide_fill);
            } else {
                referenceLineImage.setImageResource(R.drawable.annet_nav_guide_grey);
            }
            ImageView imageInfoImage = contentView.findViewById(R.id.iv_pacs_more_image_info);
            if (imageInfoOn) {
                imageInfoImage.setImageResource(R.drawable.annet_nav_info_fill);
            } else {
                imageInfoImage.setImageResource(R.drawable.annet_nav_info_grey);
            }
            optionLayout.setOnClickListener(view -> dismissMorePopup());
            referenceLineLayout.setOnClickListener(view -> {
                toggleReferenceLine();
                dismissMorePopup();
            });
            imageInfoLayout.setOnClickListener(view -> {
                toggleDicomInfo();
                dismissMorePopup();
            });
            downSourceLayout.setOnClickListener(view -> downloadSourceImage());
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(getFActivity());
            builder.setContentView(contentView);
            builder.setBackgroundAlpha(0.8f);
            builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            builder.setAnimationStyle(R.style.AnimDown);
            builder.setOutsideTouchable(true);
            morePopup = builder.build();
        }
        morePopup.showAsDropDown(moreButton);
    }

    /**
     * currentDetail is set before loadPacsDetail because the load callbacks read it.
     * resetViewState rebuilds the engine over the just-cleared series list. In same-screen mode a
     * level-3, action-104 task carries the exam id in params[1], which handleLocateTask matches on
     * receivers.
     */
    private void onDetailSelected(int position, boolean sameScreen) {
        PACSDetailedBean detail = currentPacsList.get(position);
        if (detail != null) {
            if ("3503050".equals(detail.getFEXAMID())) {
                setAiButtonsVisible(true);
            }
            aiResultButton.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.GONE);  //隐藏掉错误信息
            refreshButton.setVisibility(View.GONE);
            BehaviorRecorder.record(78, detail.toString());
            currentDetail = detail;
            clearDetailSelection(currentPacsList);
            detail.setSelected(1);
            detailAdapter.notifyDataSetChanged();
            dismissTypePopup();
            loadPacsDetail(detail);
            showDetailHeader(detail);
            resetViewState();
            if (sameScreen) {
                String[] params = new String[]{PatientSession.getPatientSno(), currentDetail.getFEXAMID()};
                ScreenTask task = new ScreenTask(0, 3, params, 2006, 104);
                sendScreenTask(task);
            }
            setToolsVisible(false);
            reportInfo.setReportData(detail);
            thumbnailAdapter.setData(smallPicList);
            thumbnailAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Position 0 is the "全部" entry. Selection flags on the old exams are cleared before
     * currentPacsList is refilled with the chosen type's exams.
     */
    private void onTypeSelected(int position, boolean sameScreen) {
        PacsTypeBean selectedType = pacsTypes.get(position);
        clearDetailSelection(currentPacsList);
        currentPacsList.clear();
        if (selectedType != null) {
            clearTypeSelection(pacsTypes);
            selectedType.setSelect(true);
            typeAdapter.notifyDataSetChanged();
            List<PACSDetailedBean> typeDetails = selectedType.getPacsTypeData();
            currentPacsList.clear();
            if (typeDetails != null && pacsTypes.size() > 0) {
                currentPacsList.addAll(typeDetails);
            }
        }
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * 当前选中的小图，第1张是大图
     *
     * @param position   下标
     * @param sameScreen 是否同屏状态
     */
    private void onSmallPicSelected(int position, boolean sameScreen) {
        if (position < 0 || position > smallPicList.size()) {
            return;
        }
        if (position == 0) {
            if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("肺癌筛查")) {
                //点击影像表现
                openReport();
            } else {
                imageParam.InitParam();
                if (currentPacsList.size() > 0) {
                    BehaviorRecorder.record(75);
                    reportInfo.setReportViewVisibility(true);
                    reportInfo.setReportData(currentDetail);
                    thumbnailAdapter.setSelectedPosition(position);
                    resetViewState();
                    notifySeriesSelect(sameScreen);
                }
            }
            aiResultButton.setVisibility(View.INVISIBLE);    //AI 分析结果
        } else {
            PACSSmallPicBean smallPicBean = smallPicList.get(position - 1);
            if (smallPicBean == null) {
                return;
            }

            if ("3503050".equals(currentDetail.getFEXAMID())) {
                aiEnabled = smallPicBean.isNewAI();
                aiResultButton.setVisibility(aiEnabled ? View.VISIBLE : View.INVISIBLE);    //是否显示AI 分析结果
                if (aiEnabled) {
                    aiResultButton.callOnClick();
                }
            }

            Logger.log("是PDF:" + smallPicBean.isPdf());
            BehaviorRecorder.record(76, smallPicBean.toString());
            imageParam.InitParam();
            showSlice(position);
            sendSmallPicTask(sameScreen, smallPicBean);
        }
        setToolsVisible(position > 0);
    }

    /**
     * 根据当前的影像分类去过滤
     *
     * @param typeId 影像分类编号
     */
    private void filterByType(String typeId) {
        if (!"-1".equals(typeId)) {
            filteredPacsByType.clear();
            currentPacsList.clear();
            filteredPacsByType.putAll(pacsByType);
        }

        //全部
        if (StringUtils.isEmpty(typeId) || "ALL".equals(typeId) || "-1".equals(typeId)) {
            int topTypeSize = topTypeList.size();
            if ("ALL".equals(typeId)) {
                topTypeSize--;
            }
            for (int i = 0; i < topTypeSize; i++) {
                PACSTopMoreBean topType = topTypeList.get(i);
                if (topType == null) {
                    continue;
                }
                String pacsType = topType.getPacsType();
                List<PACSDetailedBean> typeResult = filteredPacsByType.get(pacsType);
                if (typeResult == null) {
                    continue;
                }
                Collections.sort(typeResult);
                Collections.reverse(typeResult);
                currentPacsList.addAll(currentPacsList.size(), typeResult);
            }
        } else {
            List<PACSDetailedBean> typeResult = filteredPacsByType.get(typeId);
            currentPacsList.addAll(typeResult);
            Collections.sort(currentPacsList);  //根据自定义的排序规则重新排序一次
            Collections.reverse(currentPacsList);
        }

        // Whatever the branches above gathered, currentPacsList ends up as every list in
        // filteredPacsByType joined in map order.
        currentPacsList.clear();
        for (Map.Entry<String, List<PACSDetailedBean>> entry : filteredPacsByType.entrySet()) {
            currentPacsList.addAll(entry.getValue());
        }

        // The first exam is selected and gets orgName when one was passed in. The report is set up
        // in web or native form, and the app name decides whether it is shown when that exam's
        // series load.
        if (currentPacsList.size() > 0) {
            currentDetail = currentPacsList.get(0);
            currentDetail.setSelected(1);
            if (!StringUtils.isEmpty(orgName) && currentDetail != null) {
                currentDetail.setORGNAME(orgName);
            }
            showDetailHeader(currentDetail);
            if (webReportMode) {
                reportInfo.initWebReport(currentDetail, rootView, this.getActivity(), pacsMode);
            } else {
                reportInfo.initReport(currentDetail, rootView, this.getActivity(), pacsMode);
            }
            if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("肺癌筛查")) {
                floatButton.setVisibility(View.VISIBLE);
                showFirstDetailNoReport();
            } else {
                refreshAiVisibility();
                showFirstDetailWithSmallPics();
            }
        }
    }

    /**
     * 应用顶级分类
     *
     * @param keys 顶级顺序
     */
    private void applyTypes(String... keys) {
        for (String key : keys) {
            if (pacsByType.containsKey(key)) {
                List<PACSDetailedBean> pacsList = pacsByType.get(key);
                Collections.sort(pacsList);
                Collections.reverse(pacsList);
                filteredPacsByType.put(key, pacsList);
            }
            pacsByType.remove(key);
        }
        StringUtils.sortMap(pacsByType);
        filteredPacsByType.putAll(pacsByType);
        filterByType("-1");
    }

    /**
     * 转成集合对象，在前面添加全部分类
     *
     * @param detailsByType 集合
     * @return 结果
     */
    private List<PacsTypeBean> buildTypeBeans(Map<String, List<PACSDetailedBean>> detailsByType) {
        List<PacsTypeBean> result = new ArrayList<>();
        List<PACSDetailedBean> allList = new ArrayList<>();
        for (Map.Entry<String, List<PACSDetailedBean>> entry : detailsByType.entrySet()) {
            String key = entry.getKey();
            List<PACSDetailedBean> details = entry.getValue();
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            if (details == null || details.size() < 1) {
                continue;
            }
            PacsTypeBean typeBean = new PacsTypeBean();
            typeBean.setPacsType(key);
            typeBean.setPacsTypeData(details);
            result.add(typeBean);
            allList.addAll(details);
        }
        PacsTypeBean allTypeBean = new PacsTypeBean();
        allTypeBean.setPacsType("全部");
        allTypeBean.setPacsTypeData(allList);
        result.add(0, allTypeBean);
        return result;
    }

    private void dismissCapturePopup() {
        captureConfirmPopup.dismiss();
    }

    /**
     * Task level 3 selects an exam, 4 selects a series or the report, and 5 or 6 changes mark
     * mode; any other level is ignored.
     */
    private void dispatchScreenTask(ScreenTask task) {
        int taskLevel = task.getTaskLevel();
        if (taskLevel == 3) {
            handleLocateTask(task);
        } else if (taskLevel == 4) {
            handleSeriesTask(task);
        } else if (taskLevel == 5 || taskLevel == 6) {
            handleMarkTask(task);
        }
    }

    /**
     * The drawing cache is copied into a new bitmap and written as a PNG named by user id and
     * time. Capture runs before the showing check, so a second tap replaces capturePath and
     * captureBitmap even when the existing popup stays. Failures are logged and the popup still
     * appears; its buttons route through onClick.
     */
    private void captureScreen(boolean save) {
        saveCaptureMode = save;
        try {
            dicomView.setDrawingCacheEnabled(true);
            dicomView.buildDrawingCache();
            captureBitmap = Bitmap.createBitmap(dicomView.getDrawingCache());
            capturePath = AppDirs.CHAT_IMAGE_PATH + UserManager.getUserId() + "_" + System.currentTimeMillis() + ".png";
            FileUtils.saveBitmap(captureBitmap, capturePath);
            dicomView.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(HoloMedicalPacsFragment.class, e);
        }
        if (captureConfirmPopup != null && captureConfirmPopup.isShowing()) {
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.capture_screen_confirm, null);
        TextView cancelButton = contentView.findViewById(R.id.tv_cancel_capture_screen);
        TextView confirmButton = contentView.findViewById(R.id.tv_confirm_capture_screen);
        ImageView previewView = contentView.findViewById(R.id.iv_confirm_capture_screen);
        TextViewUtils.setText(confirmButton, save ? "保存" : "发送");
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(getContext());
        builder.setContentView(contentView);
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setBackgroundAlpha(0.8f);
        builder.setAnimationStyle(R.style.AnimUp);
        captureConfirmPopup = builder.build();
        captureConfirmPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        TextViewUtils.loadImage(capturePath, previewView);
    }

    /**
     * Called on every exam or series change and from onDestroyView. Toggles and icons return to
     * defaults, and the current engine is released before a new one is built over the same view,
     * series list and parameters.
     */
    private void resetViewState() {
        referenceLineOn = false;
        imageInfoOn = true;
        markOn = false;
        if (dicomInfoButton != null) {
            dicomInfoButton.setImageResource(R.drawable.annet_nav_info_fill);
        }
        if (guideButton != null) {
            guideButton.setImageResource(R.drawable.annet_nav_guide_grey);
        }
        if (markButton != null) {
            markButton.setImageResource(R.drawable.annet_image_mark_line);
        }
        if (engine != null) {
            engine.release();
        }
        initEngine();
    }

    /**
     * Needs at least two params and action 104 or 105. Every exam in currentPacsList whose id
     * equals params[1] is selected and loaded, so with duplicate ids the last one wins.
     */
    private void handleLocateTask(ScreenTask task) {
        String[] params = task.getParams();
        int action = task.getMnAction();
        int count = params.length;
        if (count < 2) {
            return;
        }
        if (action == 104) { // 选择ALL所有检查列表
            Logger.log("nAction == 104 选择ALL所有检查列表");
        } else if (action == 105) { // 选择某一类检查
            Logger.log("nAction == 105 选择某一类检查");
        } else {
            return;
        }
        for (PACSDetailedBean detail : currentPacsList) {
            if (params[1].equals(detail.getFEXAMID())) {
                currentDetail = detail;
                clearDetailSelection(currentPacsList);
                detail.setSelected(1);
                loadPacsDetail(detail);
                showDetailHeader(detail);
                reportInfo.setReportData(detail);
            }
        }
    }

    private void clearDetailSelection(List<PACSDetailedBean> pacsDetails) {
        for (PACSDetailedBean detail : pacsDetails) {
            detail.setSelected(0);
        }
    }

    /**
     * Applies only when params[1] is the current exam. Action 106 shows the report. Action 0 needs
     * four params; findImageIndex + 1 is the thumbnail position, so a series not found gives -1 +
     * 1 = 0, the report. sameScreen is false so the pick is not broadcast back, and the strip
     * scrolls by item width times position.
     */
    private void handleSeriesTask(ScreenTask task) {
        String[] params = task.getParams();
        int action = task.getMnAction();
        int count = params.length;
        if (count < 2) {
            return;
        }
        if (currentDetail == null) {
            return;
        }
        if (!params[1].equals(currentDetail.getFEXAMID())) {
            return;
        }
        int position = 0;
        if (action == 106) { // 影像表现
            position = 0;
        } else if (action == 0) { // 选择某张截图
            if (count < 4) {
                return;
            }
            position = findImageIndex(params[2], params[3]) + 1;
        } else {
            return;
        }
        onSmallPicSelected(position, false);
        bottomList.scrollTo(thumbnailAdapter.getItemWidth() * position);
    }

    private void clearTypeSelection(List<PacsTypeBean> typeItems) {
        for (PacsTypeBean typeItem : typeItems) {
            typeItem.setSelect(false);
        }
    }

    /**
     * Matches series guid and the parsed instance number; returns the smallPicList index of the
     * first match, or -1 if none.
     */
    public int findImageIndex(String sguid, String instanceNo) {
        synchronized (smallPicList) {
            int count = smallPicList.size();
            int currentPosition = -1;
            for (int i = 0; i < count; i++) {
                if (sguid.equals(smallPicList.get(i).getSGUIDName())
                        && StringUtils.parseInt(instanceNo) == smallPicList.get(i).getInstanceNo()) {
                    currentPosition = i;
                    break;
                }
            }
            return currentPosition;
        }
    }

    /**
     * 发送PACS同屏消息
     *
     * @param task 发送任务
     */
    @Override
    public void sendScreenTask(final ScreenTask task) {
        if (2 == ConsultationMedicalBaseFragment.screenMode) { // 只有同屏的情况下才广播
            if (task.getTaskLevel() == 5 && markOn) {
                markClickHandler.sendEmptyMessage(1);
            }
            super.sendScreenTask(task);
        }
    }

    /**
     * Shows the series tools, with the share button also subject to the feature flag. In mode 1
     * the scrawl bar and divider swap places with the date text.
     */
    public void setToolsVisible(boolean visible) {
        if (visible) {
            // 分享显示
            if (FeatureConfig.isShareEnabled()) {
                shareCaptureButton.setVisibility(View.VISIBLE);
            } else {
                shareCaptureButton.setVisibility(View.GONE);
            }
            rulerButton.setVisibility(View.VISIBLE);
            presetButton1.setVisibility(View.VISIBLE);

            moreButton.setVisibility(View.VISIBLE);
            if (scrawlLayout != null && 1 == pacsMode) {
                scrawlLayout.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.GONE);
                divisionView.setVisibility(View.VISIBLE);
            }

        } else {
            shareCaptureButton.setVisibility(View.GONE);
            rulerButton.setVisibility(View.GONE);
            presetButton1.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            if (scrawlLayout != null && 1 == pacsMode) {
                scrawlLayout.setVisibility(View.GONE);
                dateText.setVisibility(View.VISIBLE);
                divisionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no preset the plain window icon shows. When the engine's current window equals the
     * chosen preset, its selected icon shows; otherwise its slide icon shows. For the lung preset
     * (1250, -500), widening the window to 1300 switches to the slide icon.
     */
    public void applyWindowPreset() {
        if (presetIndex >= 0 && presetIndex < windowPresets.size()) {
            PresetWindowValue preset = windowPresets.get(presetIndex);
            if (engine != null) {
                ImageParam param = engine.getImageParam();
                if (param == null) {
                    presetButton1.setImageResource(preset.getSelectIcon());
                    presetButton2.setImageResource(preset.getSelectIcon());
                    return;
                }
                if ((param.fWinWidth != preset.getWidth() || param.fWinCenter != preset.getCenter())) {
                    presetButton1.setImageResource(preset.getSelectSlideIcon());
                    presetButton2.setImageResource(preset.getSelectSlideIcon());
                } else {
                    presetButton1.setImageResource(preset.getSelectIcon());
                    presetButton2.setImageResource(preset.getSelectIcon());
                }
            } else {
                presetButton1.setImageResource(preset.getSelectIcon());
                presetButton2.setImageResource(preset.getSelectIcon());
            }
        } else {
            presetButton1.setImageResource(R.drawable.btn_window);
            presetButton2.setImageResource(R.drawable.btn_window);
        }
    }

    /**
     * Worker threads and the exam list are loaded here rather than in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment    onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        initHandlerThreads();
    }

    /**
     * Single click handler for the fragment's buttons and the capture popup's confirm and cancel
     * buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ai_mode:
            case R.id.iv_bottom_ai_mode:
                toggleAi();
                break;
            case R.id.iv_capture_screen:
                captureScreen(false);
                break;
            case R.id.iv_comm_capture_screen: // 分享截屏或者保存
                captureScreen(true);
                break;
            case R.id.iv_download_image_c:
                showDownloadPopup();
                break;
            case R.id.iv_learn: // 学习
                openGuide();
                break;
            case R.id.iv_more: // 更多
                showMoreMenu();
                break;
            case R.id.iv_pacs_back:
                getFActivity().finish();
                break;
            case R.id.iv_scrawl_image_c:
                toggleMark();
                break;
            case R.id.iv_show_dicom_info:
                toggleDicomInfo();
                break;
            case R.id.iv_show_line:
                toggleReferenceLine();
                break;
            case R.id.ll_pacs_top_type:
                showTypePopup();
                break;
            case R.id.tv_cancel_capture_screen:
                dismissCapturePopup();
                break;
            case R.id.tv_confirm_capture_screen:
                confirmCapture();
                break;
            case R.id.tv_preset_window1: // 点击预设窗
                showPresetMenu(presetButton1);
                break;
            case R.id.tv_preset_window2:
                showPresetMenu(presetButton2);
                break;
            case R.id.tv_ruler_window1: // 点击测量
                showRulerMenu(rulerButton);
                break;
            default:
                break;
        }
    }

    /**
     * SAMESCREENMODE sets the static screenMode shared through ConsultationMedicalBaseFragment.
     * Any screenMode above 0 takes scale from PatientSession, sets pacsMode 1 and turns on
     * webReportMode for one org code; otherwise scale comes from UserManager and pacsMode is 0.
     * aiEnabled is reset so a previous patient's AI state does not carry over.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment    onCreateView");
        aiEnabled = false; // 重置这个值，否则会导致AI显示到不是当前的病人（上一个病人进行了AI分析）
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getFActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        rootView = inflater.inflate(R.layout.fragment_consultation_pacs_new, container, false);
        mainActivity = (ConsultationMedicalMainActivity) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            ConsultationMedicalBaseFragment.screenMode = arguments.getInt("SAMESCREENMODE", 0);
            int cloudImage = arguments.getInt("CLOUD_IMAGE", 0);
            if (3 == cloudImage) {
                pacsMode = 3;
            } else if (4 == cloudImage) {
                pacsMode = 4;
            }
            orgName = arguments.getString("orgName");
        }
        if (ConsultationMedicalBaseFragment.screenMode > 0) {
            scale = PatientSession.getScale();
            String orgCode = PatientSession.getOrgCode();
            if ("126101004372027054".equals(orgCode)) {
                webReportMode = true;
            }
            pacsMode = 1;
        } else {
            scale = UserManager.getScale();
            pacsMode = 0;
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Releases the engine through resetViewState before the view goes away.
     */
    @Override
    public void onDestroyView() {
        resetViewState();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Logger.log("隐藏");
        } else {
            Logger.log("显示");
        }
    }

    /**
     * One listener serves all three lists, told apart by the parent view. A thumbnail tap clears
     * the preset and ruler selections, and picking an exam turns AI off.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean sameScreen = 2 == ConsultationMedicalBaseFragment.screenMode;
        if (parent.equals(bottomList)) {
            onSmallPicSelected(position, sameScreen);
            presetIndex = -1;
            measureIndex = -1;
        } else if (parent.equals(typeList)) {
            onTypeSelected(position, sameScreen);
        } else if (parent.equals(detailListView)) {
            onDetailSelected(position, sameScreen);
            aiEnabled = false;
        }
    }

    /**
     * The fragment sits in mainActivity.fragments only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            mainActivity.fragments.remove(this);
        } else {
            Logger.info(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment onPause() consultationMedicalMainActivity is null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            mainActivity.fragments.add(this);
        } else {
            Logger.info(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment onResume()  consultationMedicalMainActivity is null");
        }
    }

    /**
     * Tasks are dropped when null, when their activity id is not 2006, or when their patient sno
     * differs from the current session's.
     */
    @Override
    public void onScreenTask(ScreenTask task) {
        if (task == null) {
            Logger.log("task == null");
            return;
        }
        Logger.log("Pacs页面接收到同屏任务：" + task.toString());
        if (2006 != task.getTaskActivityID()) {
            return;
        }
        if (!PatientSession.getPatientSno().equals(task.getPatientSno())) {
            Logger.log("同屏任务不是当前会诊病人");
            return;
        }
        dispatchScreenTask(task);
    }

    /**
     * Runs engine progress and loading messages, keyed by what, on the looper of the thread that
     * built the fragment. Messages that arrive with no engine set, or after the engine was
     * collected, are dropped. The constructor is private, so only the fragment creates it.
     */
    public class EngineHandler extends Handler {
        /**
         * The engine is held weakly, so a queued message does not keep a released engine alive.
         * The handler itself is an inner (non-static) class and still holds the fragment.
         */
        WeakReference<DicomViewEngine> engineRef = null;

        public void setEngine(DicomViewEngine dicomViewEngine) {
            engineRef = new WeakReference<>(dicomViewEngine);
        }

        @Override
        public void handleMessage(Message msg) {
            if (engineRef == null) {
                Logger.info(HoloMedicalPacsFragment.class, "handleMessage ---- sReference == null");
                return;
            }
            DicomViewEngine engine = engineRef.get();
            if (engine == null) {
                Logger.info(HoloMedicalPacsFragment.class, "handleMessage ---- engine == null");
                return;
            }

            switch (msg.what) {
                // arg1 == 1 turns the cross reference on; any other value initialises it off, and
                // obj carries its string.
                case 534:
                    if (msg.arg1 == 1) {
                        engine.initCrossReference(true, (String) msg.obj);
                    } else {
                        engine.initCrossReference(false, (String) msg.obj);
                    }
                    break;
                case 522: // 所有的图片都加载完成了
                    engine.refreshAll();
                    engine.isLoading = false;
                    engine.hideLoading();
                    break;
                case 523:
                    engine.onDirLoadFinished();
                    break;
                case 524:
                    engine.hideLoading();
                    break;
                // Both counts must be non-negative to show; arg2 3 with arg1 10 shows "preparing:
                // 3 / 10", and any negative count clears the text.
                case 525:
                    if (msg.arg2 >= 0 && msg.arg1 >= 0) {
                        engine.dicomInfoView.setProgressDicomLoad("preparing: " + msg.arg2 + " / " + msg.arg1);
                    } else {
                        engine.dicomInfoView.setProgressDicomLoad("");
                    }
                    break;
                case 526:
                    if (msg.obj != null) {
                        engine.dicomInfoView.setDicomViewAroundInfo((DicomViewAroundParam) msg.obj);
                    }
                    break;
                case 527:
                    // Reports a finished load, with arg1 == 0 passed as the first flag.
                    engine.updateLoadCount(msg.arg1 == 0, true, 0, 0);
                    break;
                case 528:
                    if (msg.arg1 != 0) {
                        float aveSpeed = engine.speedMeter.GetAverSpeed();
                        // Fast average speeds are scaled down before display: above 500 subtract
                        // 300, above 300 subtract 200, above 100 subtract 100; 420 shows as 220
                        // and 120 as 20.
                        aveSpeed = (aveSpeed > 500) ? (aveSpeed - 300) : (aveSpeed > 300) ? (aveSpeed - 200) : (aveSpeed > 100) ? (aveSpeed - 100) : (aveSpeed);
                        // Rounds to two decimals: 220.456 becomes floor(22045.6 + 0.5) / 100 =
                        // 220.46.
                        double curSpeed = Math.floor(100 * aveSpeed + 0.5) / 100.0; // 保留两位小数
                        engine.dicomInfoView.setNetSpeedVisibility(true);
                        engine.dicomInfoView.setNetSpeed(curSpeed + "k/s");
                    } else {
                        // 屏蔽网速显示
                        engine.dicomInfoView.setNetSpeedVisibility(false);
                    }
                    break;
                case 529:
                    engine.beginLoad(false);
                    break;
                case 530:
                    engine.showCounting(msg.arg1);
                    break;
                case 531:
                    engine.updateLoadCount(true, false, msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }

        private EngineHandler() {
        }
    }
}
