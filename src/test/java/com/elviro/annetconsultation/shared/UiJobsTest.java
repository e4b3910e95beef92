package com.elviro.annetconsultation.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.FilePathHelper;
import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.PackageAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.DataCache;
import com.elviro.annetconsultation.engine.VoiceInput;
import com.elviro.annetconsultation.engine.event.SpeechEvent;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.view.SelectionConditionView;
import com.iflytek.cloud.SpeechRecognizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dialogs, dictation, the picker, the activity-result proxy and the views, on the dependency list screen. */
public class UiJobsTest extends AppTestBase {

    private final PackageAdapter screen = Robolectric.buildActivity(PackageAdapter.class).setup().get();

    @Test
    public void dependencyListShowsEveryRowAndBackFinishes() {
        ListView list = screen.findViewById(R.id.about_LV);
        assertEquals(48, list.getAdapter().getCount());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void infoDialogAndUnlockDialogCheckThePassword() {
        CommonHelper.showInfoDialog(screen, null, "内容");
        assertEquals("提示", ((TextView) latest().findViewById(R.id.tv_dialog_title)).getText().toString());
        latest().findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(latest().isShowing());

        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgName("示例第一医院");
        hospital.setUserDataAccount(new NewHospitalBean.UserDataAccountBean());
        hospital.getUserDataAccount().setDataToken(StringUtil.encode("pw123"));
        DataCache.getInstance().getHospitalCache().setSelectedHospital(hospital);
        CommonHelper.showUnlockDialog(screen);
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
    }

    private final List<SpeechEvent> events = new ArrayList<>();

    @Subscribe
    public void onSpeech(SpeechEvent event) {
        events.add(event);
    }

    @Test
    public void dictationPostsVolumeTextAndTheFinalResult() throws Exception {
        EventBus.getDefault().register(this);
        try {
            VoiceInput input = new VoiceInput(screen);
            input.prepare();
            input.startListening();
            SpeechRecognizer.hear("患者头痛三天。");
            assertEquals("患者头痛三天。", events.get(events.size() - 1).getText());
            assertTrue(events.get(0).getResult() == null && events.get(0).getText() == null);
            input.startListening();
            input.stopListening();
            assertNotNull(events.get(events.size() - 1).getError());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void pickerAndResultProxyHandBackWhatWasChosen() {
        FilePathHelper.openPickerWithRequestCode(screen, 3, 77);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("file:///sdcard/a.jpg"));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/b.jpg")));
        picked.setClipData(clip);
        List<Uri> uris = FilePathHelper.obtainResults(picked);
        assertEquals(2, uris.size());
        assertEquals("/sdcard/b.jpg", FilePathHelper.getPathFromUri(screen, uris.get(1)));

        int[] got = new int[2];
        Intent pick = new Intent(Intent.ACTION_PICK);
        ActivityResultHelper.startForResult(screen, pick, 42, (req, res, data) -> {
            got[0] = req;
            got[1] = res;
        });
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(42, got[0]);
        assertEquals(Activity.RESULT_OK, got[1]);
    }

    @Test
    public void selectionChipsKeepOneSelectedAndGiveItsSpan() {
        SelectionConditionView view = new SelectionConditionView(screen, null);
        view.setConditions(Arrays.asList("半年", "一年", "两年", "全部"));
        assertEquals(0, view.getSelectViewIndex());
        screen.setContentView(view);
        TextView twoYears = (TextView) ((android.view.ViewGroup) view.getChildAt(1)).getChildAt(2);
        twoYears.performClick();
        assertEquals(2, view.getSelectViewIndex());
        assertEquals(720 * 24 * 3600 * 1000L, view.getSpanMillis(2));
        assertEquals(360L * 30 * 24 * 3600 * 1000L, view.getSpanMillis(3));
        ShadowToast.reset();
    }
}
