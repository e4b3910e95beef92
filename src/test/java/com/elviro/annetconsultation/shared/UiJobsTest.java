/*
 * Exercises shared UI helpers against real activities: the dialog helpers, dictation events on
 * EventBus, the file picker and URI-to-path lookups, the image viewer launcher, the
 * activity-result proxy and several custom views. Path lookups for content URIs resolve through
 * ScreenshotDetectorTest.Media, whose static path each test sets before asking. Dictation results
 * are collected through the onSpeech subscriber into the events list, and the dictation test
 * registers it only for its own duration. Hospital selections put into DataCache are cleared
 * before a test ends.
 */
package com.elviro.annetconsultation.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.FilePathHelper;
import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.adapter.PackageAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.DataCache;
import com.elviro.annetconsultation.engine.ImageViewNavigator;
import com.elviro.annetconsultation.engine.VoiceInput;
import com.elviro.annetconsultation.engine.event.SpeechEvent;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.DateUtil;
import com.elviro.annetconsultation.view.RangeSelectionView;
import com.elviro.annetconsultation.view.RoundAngleFrameLayout;
import com.elviro.annetconsultation.view.SelectionConditionView;
import com.elviro.annetconsultation.view.X5WebView;
import com.google.gson.JsonArray;
import com.iflytek.cloud.SpeechRecognizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dialogs, dictation, the picker, the activity-result proxy and the views, on the dependency list screen. */
public class UiJobsTest extends AppTestBase {

    /**
     * JUnit makes a new test instance per method, so each test gets its own freshly set-up
     * PackageAdapter activity.
     */
    private final PackageAdapter screen = Robolectric.buildActivity(PackageAdapter.class).setup().get();

    @Test
    public void dependencyListShowsEveryRowAndBackFinishes() {
        ListView list = screen.findViewById(R.id.about_LV);
        // The list must hold exactly 48 rows. Adding or removing an entry in its data changes this
        // count.
        assertEquals(48, list.getAdapter().getCount());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogsShowProgressCheckTheUnlockPasswordAndRemoveTheHospitalAccount() {
        AddRemoteRoundsActivity rounds = Robolectric.buildActivity(AddRemoteRoundsActivity.class).setup().get();
        // While a progress dialog is open, updateProgress returns true and moves the bar to the
        // given value.
        CommonHelper.showProgressDialog(rounds);
        ProgressDialog bar = (ProgressDialog) latest();
        assertTrue(CommonHelper.updateProgress(40));
        assertEquals(40, bar.getProgress());
        // Opening the waiting dialog must hide the earlier progress bar, leaving one helper dialog
        // on screen.
        CommonHelper.showWaitingDialog(rounds);
        assertFalse(bar.isShowing());
        assertEquals(rounds.getString(R.string.commandtools_waiting), shadowOf((ProgressDialog) latest()).getMessage());
        CommonHelper.dismissProgressDialog();
        assertFalse(latest().isShowing());
        // With no progress dialog left, updateProgress reports false.
        assertFalse(CommonHelper.updateProgress(50));

        // A null title makes the dialog fall back to the default title checked on the next line.
        CommonHelper.showInfoDialog(rounds, null, "内容");
        assertEquals("提示", ((TextView) latest().findViewById(R.id.tv_dialog_title)).getText().toString());
        latest().findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(latest().isShowing());
        Calls answered = new Calls();
        CommonHelper.showCallbackDialog(rounds, "标题", "内容", answered);
        latest().findViewById(R.id.btn_dialog_positive).performClick();
        // The callback must have run and the dialog closed, both from the one positive click.
        assertTrue(answered.done && !latest().isShowing());

        // The account removal below acts for this user id. The test waits for the server's account
        // list under that id to drop to one entry.
        UserSession.setUserId("doc001");
        NewHospitalBean removed = new NewHospitalBean();
        removed.setOrgCode("H002");
        CommonHelper.showHospitalDialog(rounds, null, "该医院已停用", removed, false);
        assertEquals("温馨提示", ((TextView) latest().findViewById(R.id.tv_dialog_title)).getText().toString());
        latest().findViewById(R.id.btn_dialog_positive).performClick();
        JsonArray accounts = server.data.getAsJsonObject("im").getAsJsonObject("dataAccounts").getAsJsonArray("doc001");
        assertTrue(waitFor(() -> accounts.size() == 1));
        assertFalse(latest().isShowing());

        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgName("示例第一医院");
        hospital.setUserDataAccount(new NewHospitalBean.UserDataAccountBean());
        // The stored token is the encoded password, so the dialog must encode or decode before
        // comparing with what is typed.
        hospital.getUserDataAccount().setDataToken(StringUtil.encode("pw123"));
        DataCache.getInstance().getHospitalCache().setSelectedHospital(hospital);
        CommonHelper.showUnlockDialog(rounds);
        Dialog unlock = latest();
        ((EditText) unlock.findViewById(R.id.et_password)).setText("wrong");
        unlock.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(CCPApplication.getInstance().getIsLock());
        assertEquals("", ((EditText) unlock.findViewById(R.id.et_password)).getText().toString());
        ((EditText) unlock.findViewById(R.id.et_password)).setText("pw123");
        unlock.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(CCPApplication.getInstance().getIsLock());
        assertFalse(unlock.isShowing());
        DataCache.getInstance().getHospitalCache().clear();

        // Both dpToPx forms must agree, and a dp-to-px-to-dp round trip must come back to 10.
        assertEquals(CommonHelper.dpToPx(10f), CommonHelper.dpToPx(rounds, 10f));
        assertEquals(10, CommonHelper.pxToDp(CommonHelper.dpToPx(10f)));
        assertEquals(rounds.getString(R.string.app_name), CommonHelper.getAppName(rounds));
        TextView measured = new TextView(rounds);
        measured.setText("测量");
        // measureView must give an unattached view a real measured width.
        CommonHelper.measureView(measured);
        assertTrue(measured.getMeasuredWidth() > 0);
    }

    /**
     * Filled by onSpeech while this instance is registered. Only the dictation test registers it.
     */
    private final List<SpeechEvent> events = new ArrayList<>();

    @Subscribe
    public void onSpeech(SpeechEvent event) {
        events.add(event);
    }

    @Test
    public void dictationPostsVolumeTextAndTheFinalResult() throws Exception {
        // EventBus.getDefault() is process-wide, so unregistering in finally keeps this instance
        // from collecting events after a failed assert.
        EventBus.getDefault().register(this);
        try {
            VoiceInput input = new VoiceInput(screen);
            input.prepare();
            input.startListening();
            // The last event must carry the heard phrase. The first event, posted before any text,
            // must have neither a result nor text.
            SpeechRecognizer.hear("患者头痛三天。");
            assertEquals("患者头痛三天。", events.get(events.size() - 1).getText());
            assertTrue(events.get(0).getResult() == null && events.get(0).getText() == null);
            // Stopping right after a new start, with nothing heard, must end in an event that
            // carries an error.
            input.startListening();
            input.stopListening();
            assertNotNull(events.get(events.size() - 1).getError());
            // In dialog mode, a heard phrase must both post its text and close the dialog.
            input.initRecognizer(true);
            input.showDialog();
            SpeechRecognizer.hear("右下肺结节。");
            assertEquals("右下肺结节。", events.get(events.size() - 1).getText());
            assertFalse(latest().isShowing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void pickerAndResultProxyHandBackWhatWasChosen() throws Exception {
        AddRemoteRoundsActivity rounds = Robolectric.buildActivity(AddRemoteRoundsActivity.class).setup().get();
        // openPicker must start ACTION_GET_CONTENT with the given request code and multiple
        // selection allowed.
        FilePathHelper.openPicker(rounds, 88);
        ShadowActivity.IntentForResult picker = shadowOf(rounds).getNextStartedActivityForResult();
        assertEquals(88, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // With 1 as the second argument, multiple selection must be off.
        FilePathHelper.openPickerWithRequestCode(rounds, 1, 77);
        picker = shadowOf(rounds).getNextStartedActivityForResult();
        assertEquals(77, picker.requestCode);
        assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // Clears the picker starts so later getNextStartedActivity calls see only the viewer and
        // proxy launches.
        shadowOf(rounds).clearNextStartedActivities();
        Intent picked = new Intent();
        // One ClipData with two items, a file URI and a content URI. obtainResults must return
        // both.
        ClipData clip = ClipData.newRawUri("", Uri.parse("file:///sdcard/a.jpg"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/9")));
        picked.setClipData(clip);
        List<Uri> uris = FilePathHelper.obtainResults(picked);
        assertEquals(2, uris.size());
        // The content URI resolves through the stub provider, so its DATA column becomes the path.
        Robolectric.setupContentProvider(ScreenshotDetectorTest.Media.class, "media");
        ScreenshotDetectorTest.Media.path = "/sdcard/DCIM/c.jpg";
        assertEquals("/sdcard/DCIM/c.jpg", FilePathHelper.getPathFromUri(rounds, uris.get(1)));
        // A photo the picker's camera took comes back through its capture provider.
        File photo = new File(rounds.getCacheDir(), "capture.jpg").getCanonicalFile();
        Uri taken = FileProvider.getUriForFile(rounds, "com.elviro.zhihumatisse.ui.publish.MyFileProvider", photo);
        assertEquals(photo.getPath(), FilePathHelper.getPathFromUri(rounds, taken));

        // Position 1 in a two-image list opens the viewer with the list and the position as
        // extras.
        ImageViewNavigator.openBigImageView(new ArrayList<>(Arrays.asList("a.png", "b.png")), 1, rounds);
        Intent big = shadowOf(rounds).getNextStartedActivity();
        assertEquals(ChatBigImgActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(Arrays.asList("a.png", "b.png"), big.getStringArrayListExtra("imgUrl"));
        assertEquals(1, big.getIntExtra("position", -1));
        // Position 1 in a one-image list is out of range, and no activity may be started.
        ImageViewNavigator.openBigImageView(new ArrayList<>(Arrays.asList("a.png")), 1, rounds);
        assertNull(shadowOf(rounds).getNextStartedActivity());

        int[] got = new int[2];
        Intent pick = new Intent(Intent.ACTION_PICK);
        // The callback records the request and result codes that come back through the proxy.
        ActivityResultHelper.startForResult(rounds, pick, 42, (req, res, data) -> {
            got[0] = req;
            got[1] = res;
        });
        // The result is delivered to the intent the proxy started, and the callback must see
        // request 42 and RESULT_OK.
        shadowOf(rounds).receiveResult(shadowOf(rounds).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(42, got[0]);
        assertEquals(Activity.RESULT_OK, got[1]);
    }

    @Test
    public void aDownloadOrADocumentPickedThroughTheDocumentsProvidersGivesItsPath() {
        // The system's document providers, which answer without a file path
        for (String authority : new String[] {"com.android.providers.downloads.documents", "com.android.providers.media.documents"}) {
            // DocumentsContract.isDocumentUri accepts a URI only when its authority belongs to a
            // provider with the PROVIDER_INTERFACE intent filter, so each authority gets a
            // ProviderInfo and that filter.
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            info.packageName = screen.getPackageName();
            info.name = authority;
            shadowOf(screen.getPackageManager()).addOrUpdateProvider(info);
            shadowOf(screen.getPackageManager()).addIntentFilterForProvider(new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
            // The authority is registered with no provider object behind it.
            ShadowContentResolver.registerProviderInternal(authority, null);
        }
        // A "raw:" document id already holds the path, and the expected result is the id without
        // that prefix.
        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/storage/emulated/0/Download/a.pdf");
        assertEquals("/storage/emulated/0/Download/a.pdf", FilePathHelper.getPathFromUri(screen, download));
        Robolectric.setupContentProvider(ScreenshotDetectorTest.Media.class, "media");
        ScreenshotDetectorTest.Media.path = "/storage/emulated/0/Documents/b.pdf";
        // The media document id leads to a lookup through the stub provider under "media", which
        // supplies the path.
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "document:12");
        assertEquals("/storage/emulated/0/Documents/b.pdf", FilePathHelper.getPathFromUri(screen, document));
    }

    @Test
    public void viewsShowTheirValuesChipsKeepOneSelectedAndGiveItsSpan() {
        SelectionConditionView view = new SelectionConditionView(screen, null);
        view.setConditions(Arrays.asList("半年", "一年", "两年", "全部"));
        view.setTitle("就诊时间");
        // Before any click the first condition is selected.
        assertEquals(0, view.getSelectViewIndex());
        screen.setContentView(view);
        assertEquals("就诊时间", ((TextView) view.getChildAt(0)).getText().toString());
        // Child 0 is the title. Child 1 holds the chips in list order, so chip 2 is the third
        // condition.
        TextView twoYears = (TextView) ((android.view.ViewGroup) view.getChildAt(1)).getChildAt(2);
        twoYears.performClick();
        assertEquals(2, view.getSelectViewIndex());
        // Index 2 spans 720 days, 720 × 86,400,000 = 62,208,000,000 ms. Index 3 spans 360 × 30 =
        // 10,800 days, 933,120,000,000 ms.
        assertEquals(720 * 24 * 3600 * 1000L, view.getSpanMillis(2));
        assertEquals(360L * 30 * 24 * 3600 * 1000L, view.getSpanMillis(3));
        // The start time begins with the date of now minus the selected span.
        assertEquals(DateUtil.formatDate(System.currentTimeMillis() - view.getSpanMillis(2)), view.getStartTime().substring(0, 10));
        ShadowToast.reset();

        RangeSelectionView range = new RangeSelectionView(screen, null);
        range.layout(0, 0, 600, 300);
        // The view must draw the value, then the two bounds, as floats in that order, then a
        // status label. Its first circle must use red_dark.
        range.setRangeValues(150, 0, 200, 20, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        range.draw(canvas);
        assertEquals(Arrays.asList("150.0", "20.0", "100.0", "正常"), Arrays.asList(shadowOf(canvas).getDrawnTextEvent(0).text,
                shadowOf(canvas).getDrawnTextEvent(1).text, shadowOf(canvas).getDrawnTextEvent(2).text, shadowOf(canvas).getDrawnTextEvent(3).text));
        assertEquals(screen.getColor(R.color.red_dark), shadowOf(canvas).getDrawnCircle(0).paint.getColor());

        // With only the bottom-left radius set to 8px on a 100px square, one path is drawn. It
        // starts at y = 100 − 8 = 92 on the left edge.
        RoundAngleFrameLayout frame = new RoundAngleFrameLayout(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.bottomLeftRadius, "8px").build());
        frame.layout(0, 0, 100, 100);
        canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        frame.draw(canvas);
        assertEquals(1, shadowOf(canvas).getPathPaintHistoryCount());
        assertEquals(new ShadowPath.Point(0, 92, ShadowPath.Point.Type.MOVE_TO), shadowOf(shadowOf(canvas).getDrawnPath(0)).getPoints().get(0));
        // A radius of 8 with top-left overridden to 0 leaves three rounded corners and three
        // paths. The first starts at x = 100 − 8 = 92 on the top edge.
        frame = new RoundAngleFrameLayout(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "8px").addAttribute(R.attr.topLeftRadius, "0px").build());
        frame.layout(0, 0, 100, 100);
        canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        frame.draw(canvas);
        assertEquals(3, shadowOf(canvas).getPathPaintHistoryCount());
        assertEquals(new ShadowPath.Point(92, 0, ShadowPath.Point.Type.MOVE_TO), shadowOf(shadowOf(canvas).getDrawnPath(0)).getPoints().get(0));

        X5WebView web = new X5WebView(screen);
        // A new web view must have JavaScript and DOM storage on and zoom support off.
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        assertFalse(web.getSettings().supportZoom());
    }
}
