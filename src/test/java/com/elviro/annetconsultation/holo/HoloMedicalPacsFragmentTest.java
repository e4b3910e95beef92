/*
 * Tests the PACS viewer fragment inside ConsultationMedicalMainActivity against the holo and
 * shared sections of `server.data`, which tests edit before or during a run to add exams and
 * images or remove an upload bucket. `open(orgCode, deptNo)` reaches the viewer as a user would:
 * it waits for the main screen's tile 4 and clicks it. It then hands the started intent to
 * `open(Intent)`, which builds the viewer and waits until the bottom strip has more than one item.
 * `close()` runs after every test and uses `controller`, so each test must call one of the `open`
 * methods first. The helpers read the fragment's private `engine` by reflection, select a series,
 * capture started intents and search views by their text.
 */
package com.elviro.annetconsultation.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.writeconsultantionreport.WriteConsultationReportActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.MedicalMainBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PacsTypeBean;
import com.elviro.annetconsultation.bean.PresetWindowValue;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.engine.DicomViewEngine;
import com.elviro.annetconsultation.fragment.pacs.HoloMedicalPacsFragment;
import com.elviro.annetconsultation.tencent.ImLoginHelper;
import com.elviro.annetconsultation.tencent.MessageStore;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.view.dialog.AiResultDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tencent.IMHost;
import com.tencent.TIMCallBack;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HoloMedicalPacsFragmentTest extends HoloTestSupport {
    /**
     * Set by `open(Intent)` and used by every helper and by `close()`.
     */
    private ActivityController<ConsultationMedicalMainActivity> controller;
    private ConsultationMedicalMainActivity activity;

    /** The patient tab loads the patient's exams, then its PACS tile opens the viewer. */
    private void open(String orgCode, String deptNo) {
        // The hospital code and patient P1001 in the given department come from HoloTestSupport
        // helpers and must be in place before MainActivity is set up.
        useHospital(orgCode, patient("P1001", deptNo));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView tiles = main.get().findViewById(R.id.grid_main_medical);
        // Tile 4 is clicked only after its image alpha reaches 255.
        waitFor(() -> ((MedicalMainBean) tiles.getAdapter().getItem(4)).getImageAlpha() == 255);
        tiles.performItemClick(null, 4, 4);
        open(shadowOf(main.get()).getNextStartedActivity());
        // Only the viewer is left alive, so later started-intent and dialog lookups refer to it.
        main.pause().stop().destroy();
    }

    private void open(Intent intent) {
        // Robolectric reports shared storage as removed; the image directories need it mounted, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(ConsultationMedicalMainActivity.class, intent).setup();
        activity = controller.get();
        // `bottom()` is null until the fragment's view exists, so it is checked before the adapter
        // count.
        waitFor(() -> bottom() != null && bottom().getAdapter().getCount() > 1);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private AdapterView<?> bottom() {
        return activity.findViewById(R.id.hl_pacs_bottom);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Reads the private `engine` field of the fragment attached at the platform content id;
     * `getDeclaredField` throws if the field is renamed.
     */
    private DicomViewEngine engine() throws Exception {
        Field field = HoloMedicalPacsFragment.class.getDeclaredField("engine");
        field.setAccessible(true);
        return (DicomViewEngine) field.get(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    private void showSeries(int position) {
        bottom().performItemClick(null, position, position);
        // The strip position doubles as the series number in the info text, for example position 2
        // waits for "Se:2".
        waitFor(() -> text(R.id.tv_dicom_info).contains("Se:" + position));
    }

    private Intent nextStarted() {
        // A one-element array lets the lambda keep the intent. `getNextStartedActivity` removes it
        // from the queue, so it is read only once.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null if
     * none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void examsListedByTypeOrderWithReportSeriesAndRetry() {
        open("ANNET", "HXK");
        // The first exam is selected by default; the modality and the exam name are joined by two
        // tabs.
        assertEquals("CT\t\t胸部平扫", text(R.id.tv_pacs_select_item));
        assertEquals("2026-12-11 10:00:00", text(R.id.tv_pacs_item_date));
        assertEquals("影像表现：右肺上叶见直径约6mm结节", text(R.id.tv_pacs_report_see));

        // Strip position 0 is the report: a series hides the report pane and shows the ruler, and
        // going back to position 0 reverses both.
        showSeries(2);
        assertEquals(View.GONE, visibility(R.id.ll_pacs_report));
        assertEquals(View.VISIBLE, visibility(R.id.tv_ruler_window1));
        bottom().performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, visibility(R.id.ll_pacs_report));
        assertEquals(View.GONE, visibility(R.id.tv_ruler_window1));

        activity.findViewById(R.id.ll_pacs_top_type).performClick();
        View popup = latestPopup().getContentView();
        AdapterView<?> types = popup.findViewById(R.id.hlv_pacs_type);
        ListView exams = popup.findViewById(R.id.lv_pacs_type_popup_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            names.add(((PacsTypeBean) types.getAdapter().getItem(i)).getPacsType());
        }
        // "全部" comes first, then the modalities in the order the data lists them.
        assertEquals(List.of("全部", "CT", "MR", "DX"), names);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < exams.getAdapter().getCount(); i++) {
            ids.add(((PACSDetailedBean) exams.getAdapter().getItem(i)).getFEXAMID());
        }
        assertEquals(List.of("E100", "E101", "E200", "E300"), ids);

        // Type 2 (MR) filters the list down to one exam. Type 1 (CT) followed by exam 1 picks
        // E101, which has no images yet, so the error text and the retry button appear.
        types.performItemClick(null, 2, 2);
        assertEquals(1, exams.getAdapter().getCount());
        types.performItemClick(null, 1, 1);
        exams.performItemClick(null, 1, 1);
        assertEquals("CT\t\t头颅平扫", text(R.id.tv_pacs_select_item));
        waitFor(() -> visibility(R.id.tb_refresh_dicom) == View.VISIBLE);
        assertEquals("该检查没有影像", text(R.id.tv_pacs_err_info));

        // Adding one image for E101 and retrying gives a strip of 2, the report plus one series,
        // and hides the error.
        server.data.getAsJsonObject("holo").getAsJsonObject("pacsImages").add("E101", JsonParser.parseString(
                "[{\"SGUIDName\":\"1.2.840.101.1\",\"InstanceNo\":1,\"SerieFile\":\"S1\",\"ImageNo\":\"1\"}]"));
        activity.findViewById(R.id.tb_refresh_dicom).performClick();
        waitFor(() -> bottom().getAdapter().getCount() == 2);
        assertEquals(View.GONE, visibility(R.id.tv_pacs_err_info));
        assertEquals(2, bottom().getAdapter().getCount());
    }

    @Test
    public void toolsActOnTheShownSeries() throws Exception {
        open("ANNET2.2", "XWK");
        showSeries(1);

        activity.findViewById(R.id.tv_preset_window1).performClick();
        ListView presets = (ListView) latestPopup().getContentView();
        assertEquals("肺窗", ((PresetWindowValue) presets.getAdapter().getItem(6)).getName());
        // Preset 6, "肺窗", must set window 1250 and center -500 in the info text and switch the
        // button to the lung icon.
        presets.performItemClick(null, 6, 6);
        waitFor(() -> text(R.id.tv_dicom_info).contains("W:1250 C:-500"));
        assertTrue(text(R.id.tv_dicom_info).contains("W:1250 C:-500"));
        assertEquals(R.drawable.annet_image_lungs_fill,
                shadowOf(((ImageView) activity.findViewById(R.id.tv_preset_window1)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.tv_ruler_window1).performClick();
        ((ListView) latestPopup().getContentView()).performItemClick(null, 2, 2);
        // Ruler menu item 2 sets the engine's ruler type to 2.
        assertEquals(2, engine().getRulerType());

        activity.findViewById(R.id.iv_more).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_pacs_more_reference_line).performClick();
        assertTrue(engine().isReferenceLineVisible());
        activity.findViewById(R.id.iv_show_dicom_info).performClick();
        assertEquals(View.GONE, visibility(R.id.tv_dicom_info));
        activity.findViewById(R.id.iv_more).performClick();
        // Without an HD image, downloading the source image only produces the "已下载" toast. With
        // `hasHdImage` set, the popup hides the series option and the HD choice records "hd:" plus
        // the shown image's UID.
        latestPopup().getContentView().findViewById(R.id.ll_pacs_more_down_source_image).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已下载", ShadowToast.getTextOfLatestToast());
        engine().hasHdImage = true;
        activity.findViewById(R.id.iv_more).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_pacs_more_down_source_image).performClick();
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(R.id.tv_download_series_image).getVisibility());
        latestPopup().getContentView().findViewById(R.id.tv_download_hd_image).performClick();
        assertEquals(List.of("hd:1.2.840.100.1"), engine().getDownloads());

        JsonArray buckets = server.data.getAsJsonObject("shared").getAsJsonArray("ossBuckets");
        // Without the "photo-attachment" bucket the capture upload fails: the test expects the
        // failure toast and no loading dialog left open.
        buckets.remove(new JsonPrimitive("photo-attachment"));
        activity.findViewById(R.id.iv_comm_capture_screen).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_confirm_capture_screen).performClick();
        waitFor(() -> "上传失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the bucket is restored, the capture is saved: the button reads "保存", the success
        // alert appears and a photo mark is stored under the organisation/patient key.
        buckets.add("photo-attachment");
        activity.findViewById(R.id.iv_comm_capture_screen).performClick();
        TextView confirm = latestPopup().getContentView().findViewById(R.id.tv_confirm_capture_screen);
        assertEquals("保存", confirm.getText().toString());
        confirm.performClick();
        waitFor(() -> "上传成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("上传成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        waitFor(() -> server.data.getAsJsonObject("holo").getAsJsonObject("photoMarks").has("ANNET2.2/P1001"));
        assertTrue(server.data.getAsJsonObject("holo").getAsJsonObject("photoMarks").has("ANNET2.2/P1001"));

        activity.findViewById(R.id.iv_ai_mode).performClick();
        // AI mode asks for confirmation first. The positive button opens AiResultDialog, and
        // choosing the AI result closes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AiResultDialog);
        View aiDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> withText(aiDialog, "检出 1 个结节") != null);
        withText(aiDialog, "查看AI分析结果").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.iv_learn).performClick();
        // `nextStarted` polls because the guide and report screens are started asynchronously.
        Intent guide = nextStarted();
        assertEquals(X5WebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("影像浏览指南", guide.getStringExtra("title"));
        activity.findViewById(R.id.fb_float_bt).performClick();
        Intent report = nextStarted();
        assertEquals(WriteConsultationReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the exam's "idNo", here "ID100".
        assertEquals("ID100", report.getStringExtra("idNo"));
        activity.findViewById(R.id.iv_pacs_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consultationModeDownloadsCapturesToChatMarksAndFollowsSameScreenTasks() throws Exception {
        useHospital("ANNET", patient("P1001", "HXK"));
        // The login result is ignored; the test only needs a logged-in sender for the chat
        // message.
        ImLoginHelper.login("doctor1", "sig-doctor1", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
        Consultation consultation = new Consultation();
        consultation.setSessionId("S-pacs");
        consultation.setOrgCode("ANNET");
        consultation.setPatientDepartment("呼吸内科");
        consultation.setPatientSno("P1001");
        // Consultation mode 2 with a consultation whose session is "S-pacs" hides the viewer head.
        open(new Intent().putExtra("consultationMode", 2).putExtra("consultation", consultation));
        assertEquals(View.GONE, visibility(R.id.ll_pacs_head));

        // Screen tasks are applied directly through `onScreenTask`. The first selects series 2 of
        // E100 by its UID, and the second turns mark mode on, which the scrawl button then turns
        // off.
        activity.onScreenTask(new ScreenTask(0, 4, new String[]{"P1001", "E100", "1.2.840.100.2", "2"}, 2006, 0));
        waitFor(() -> text(R.id.tv_dicom_info).contains("Se:2"));
        assertTrue(text(R.id.tv_dicom_info).contains("Se:2"));
        activity.onScreenTask(new ScreenTask(0, 6, new String[]{"P1001", "E100"}, 2006, 0));
        assertTrue(engine().isMarkMode());
        activity.findViewById(R.id.iv_scrawl_image_c).performClick();
        assertFalse(engine().isMarkMode());

        activity.findViewById(R.id.iv_download_image_c).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_download_series_image).performClick();
        // In this mode the download popup offers the series, which is recorded as "series:" plus
        // its UID.
        assertEquals(List.of("series:1.2.840.100.2"), engine().getDownloads());

        // Here the capture button reads "发送" and sends to the session instead of saving. One
        // message is stored for "S-pacs", and the last message sent by doctor1 carries the
        // session, "Group" and that message's content in fields 1 to 3.
        activity.findViewById(R.id.iv_capture_screen).performClick();
        TextView send = latestPopup().getContentView().findViewById(R.id.tv_confirm_capture_screen);
        assertEquals("发送", send.getText().toString());
        send.performClick();
        assertEquals(1, MessageStore.getInstance().getMessages("S-pacs").size());
        List<Object[]> sent = IMHost.getMessagesFrom("doctor1");
        assertEquals(List.of("S-pacs", "Group", MessageStore.getInstance().getMessages("S-pacs").get(0).getContent()),
                Arrays.asList(sent.get(sent.size() - 1)).subList(1, 4));

        // This task switches to E101, which has no images, so the retry button must appear.
        activity.onScreenTask(new ScreenTask(0, 3, new String[]{"P1001", "E101"}, 2006, 104));
        assertEquals("CT\t\t头颅平扫", text(R.id.tv_pacs_select_item));
        // its image list answers before the screen closes (an answer after it would reach a detached viewer)
        assertTrue(waitFor(() -> visibility(R.id.tb_refresh_dicom) == View.VISIBLE));
    }

    @Test
    public void demoExam100100OffersTheShippedAiResultWhichMovesToItsSlice() {
        JsonObject holo = server.data.getAsJsonObject("holo");
        // Adds exam 100100, which has two images, to the patient's CT list before the viewer
        // loads.
        holo.getAsJsonObject("cds").getAsJsonObject("P1001").getAsJsonObject("pacs").getAsJsonArray("CT").add(
                JsonParser.parseString("{FEXAMID:'100100',IDNO:'ID9',FEXAM_MODALITY:'CT',FEXAM_TIME:'2026-12-16'}"));
        holo.getAsJsonObject("pacsImages").add("100100", JsonParser.parseString("[{SGUIDName:'e'},{SGUIDName:'f'}]"));
        open("ANNET2.2", "XWK");
        showSeries(1);
        activity.findViewById(R.id.iv_ai_mode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AiResultDialog);
        // For this exam the AI dialog offers the locally shipped result. Its first nodule is on
        // layer 2, and choosing it moves the viewer to image 2 of series 1.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看本地分析结果").performClick();
        activity.findViewById(R.id.float_button_ai_result).performClick();
        ListView nodules = (ListView) latestPopup().getContentView();
        assertEquals("第2层  磨玻璃结节  8.0mm", nodules.getAdapter().getItem(0));
        nodules.performItemClick(null, 0, 0);
        waitFor(() -> text(R.id.tv_dicom_info).contains("Se:1 Im:2"));
        assertTrue(text(R.id.tv_dicom_info).contains("Se:1 Im:2"));
    }

    @Test
    public void demoExamsShowTheAiNoduleAndThe3dViewer() {
        JsonObject holo = server.data.getAsJsonObject("holo");
        // Adds exam 3503050, whose three images all carry its StudyID, and exam 1837006 with one
        // image.
        holo.getAsJsonObject("cds").getAsJsonObject("P1001").getAsJsonObject("pacs").getAsJsonArray("CT").addAll(
                JsonParser.parseString("[{FEXAMID:'3503050',IDNO:'ID7',FEXAM_MODALITY:'CT',FEXAM_TIME:'2026-12-15'},"
                        + "{FEXAMID:'1837006',IDNO:'ID8',FEXAM_MODALITY:'CT',FEXAM_TIME:'2026-12-01'}]").getAsJsonArray());
        holo.getAsJsonObject("pacsImages").add("3503050", JsonParser.parseString(
                "[{SGUIDName:'a',StudyID:'3503050'},{SGUIDName:'b',StudyID:'3503050'},{SGUIDName:'c',StudyID:'3503050'}]"));
        holo.getAsJsonObject("pacsImages").add("1837006", JsonParser.parseString("[{SGUIDName:'d'}]"));
        open("ANNET", "HXK");
        assertEquals(View.VISIBLE, visibility(R.id.iv_ai_mode));

        activity.findViewById(R.id.iv_ai_mode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After AI mode is confirmed, strip item 3 must be flagged as new AI. Opening it shows the
        // AI result button and the nodule popup, whose first entry moves the viewer to image 3 of
        // series 3.
        waitFor(() -> ((PACSSmallPicBean) bottom().getAdapter().getItem(3)).isNewAI());
        bottom().performItemClick(null, 3, 3);
        assertEquals(View.VISIBLE, visibility(R.id.float_button_ai_result));
        ListView nodules = (ListView) latestPopup().getContentView();
        assertEquals("第3层  实性结节  6.5mm", nodules.getAdapter().getItem(0));
        nodules.performItemClick(null, 0, 0);
        waitFor(() -> text(R.id.tv_dicom_info).contains("Se:3 Im:3"));
        assertTrue(text(R.id.tv_dicom_info).contains("Se:3 Im:3"));

        activity.findViewById(R.id.ll_pacs_top_type).performClick();
        ((ListView) latestPopup().getContentView().findViewById(R.id.lv_pacs_type_popup_list)).performItemClick(null, 3, 3);
        waitFor(() -> visibility(R.id.iv_3d_mode) == View.VISIBLE);
        activity.findViewById(R.id.iv_3d_mode).performClick();
        assertTrue(nextStarted().getStringExtra("url").startsWith(ServerConfig.mediaUrl + ":9873/Viewer/Index?ds=rest"));
    }
}
