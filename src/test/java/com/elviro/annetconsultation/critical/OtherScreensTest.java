/*
 * Robolectric tests that drive several screens end to end against the shared `server` from
 * AppTestBase, whose JSON `server.data` each test reads or edits to shape the answers. Each test
 * builds an activity, clicks views or delivers intents, then polls with `waitFor` until the
 * asynchronous answers have reached the main thread. Only then does it check views, toasts,
 * dialogs, started intents or what the server recorded. Login, patient and preference state is set
 * through `SessionManager`, `ImTestSupport` and the "current_user" preferences before a screen is
 * built, because the screens read it during setup. Tests that check a loading dialog hold the
 * `server.data` monitor while the request starts, so the dialog can be seen before its answer
 * lands.
 */
package com.elviro.annetconsultation.critical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.DemoMedicalRecordActivity;
import com.elviro.annetconsultation.activity.LongImageActivity;
import com.elviro.annetconsultation.activity.PaySuccessActivity;
import com.elviro.annetconsultation.activity.WebViewActivity;
import com.elviro.annetconsultation.activity.WechatQRCodeActivity;
import com.elviro.annetconsultation.activity.XinmingyiUsAcitvity;
import com.elviro.annetconsultation.activity.aatest.TestActivity;
import com.elviro.annetconsultation.activity.aatest.TestMultipleItemPageSnapHelperActivity;
import com.elviro.annetconsultation.activity.adddiagnosislist.AddDiagnosisListActivity;
import com.elviro.annetconsultation.activity.drugdetail.DrugDetailActivity;
import com.elviro.annetconsultation.activity.searchprescriptiontype.SearchPrescriptionTypeActivity;
import com.elviro.annetconsultation.activity.sez.SezOutpatientAppointmentInquiryActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.fragment.TabHoloMedicalFragment;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.service.SessionManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** H7-H16: SEZ appointments, diagnoses, prescription search, web page, pay QR, ultrasound order and the small screens. */
public class OtherScreensTest extends AppTestBase {

    /**
     * Application context used for preferences, intents, the connectivity service and the cache
     * directory that the ultrasound test fills.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * `commit()` writes synchronously, so the value is already stored when the next activity reads
     * "current_user" during setup.
     */
    private void user(String key, String value) {
        context.getSharedPreferences("current_user", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Works only while the latest dialog uses a layout with `tv_dialog_message`; with any other
     * dialog the lookup returns null and the call throws.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString();
    }

    /**
     * Throws ClassCastException for any view that is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void sezScheduleGridThenTheDaysAppointments() {
        // Without a logged-in account, this first build ends with the "数据异常" toast, and the
        // loading dialog must not be left showing.
        Robolectric.buildActivity(SezOutpatientAppointmentInquiryActivity.class).setup();
        assertTrue(waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ImTestSupport.logInByAccount(); // the doctor number is the login's data account: D001 at H001
        // The screen reads the hospital when it is set up, so the second build waits until the
        // login has stored it.
        assertTrue(waitFor(() -> SessionManager.getHospital() != null));
        SezOutpatientAppointmentInquiryActivity activity;
        synchronized (server.data) { // the stand-in answers once the test lets go of its data
            // The build happens while the monitor is held, so the loading dialog is asserted
            // before any answer can arrive.
            activity = Robolectric.buildActivity(SezOutpatientAppointmentInquiryActivity.class).setup().get();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        RecyclerView dates = activity.findViewById(R.id.rv_date_tip);
        RecyclerView cells = activity.findViewById(R.id.rv_appointment_status);
        // D001's days 12-16 … 12-20 padded to 14 columns of 3 slots; 全部 + 2 departments
        assertTrue(waitFor(() -> dates.getAdapter().getItemCount() == 14 && cells.getChildCount() > 0));
        // Fourteen columns of three slots each give 14 × 3 = 42 status cells.
        assertEquals(42, cells.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_department)).getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3/20", text(cells.getChildAt(0)));

        RecyclerView details = activity.findViewById(R.id.rv_appointment_details);
        // Observer callbacks may run on another thread while the test thread reads the list in
        // `allMatch`; a copy-on-write list keeps that read consistent.
        List<Thread> changedOn = new CopyOnWriteArrayList<>();
        details.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changedOn.add(Thread.currentThread());
            }
        });
        // The click runs inside the lock, and idling the main looper lets its handler show the
        // loading dialog before the day's request can be answered.
        synchronized (server.data) {
            cells.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Waiting for two detail rows also proves that `onChanged` fired. `allMatch` on an empty
        // list is true, so the thread check alone would pass even with no notification.
        assertTrue(waitFor(() -> details.getAdapter().getItemCount() == 2 && details.getChildCount() > 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2026-12-16", text(activity.findViewById(R.id.tv_appointment_tip)));
        assertEquals("周敏", text(details.getChildAt(0).findViewById(R.id.tv_name)));
        // Every data-change notification must have run on the main looper's thread, not on the
        // thread that received the answer.
        assertTrue(changedOn.stream().allMatch(t -> t == Looper.getMainLooper().getThread()));

        // Appointments of D002 are reassigned to D001, and every other row gets an empty doctor
        // number that matches no doctor. A fresh screen then shows only that single day, still
        // laid out in 14 columns.
        for (com.google.gson.JsonElement row : server.data.getAsJsonObject("critical").getAsJsonArray("appointments")) {
            // D002's clinics, all on one day, become D001's: one day still gets its 14 columns
            row.getAsJsonObject().addProperty("DOCTORNO", row.getAsJsonObject().get("DOCTORNO").getAsString().equals("D002") ? "D001" : "");
        }
        // A new activity is built, so the rewritten data is fetched again and not served from the
        // earlier screen's adapter.
        RecyclerView oneDay = Robolectric.buildActivity(SezOutpatientAppointmentInquiryActivity.class).setup().get().findViewById(R.id.rv_appointment_status);
        assertTrue(waitFor(() -> oneDay.getChildCount() > 0 && "8/30".equals(text(oneDay.getChildAt(0)))));
    }

    @Test
    public void diagnosesNeedAMainOneAndSubmitWithOk() {
        // Stores the user id in the "current_user" preferences before the screen reads it.
        user("userId", "U1");
        PatientBean patient = new PatientBean();
        patient.setPatientName("王建国");
        patient.setPatientNo("P001");
        patient.setBedNo("12床");
        SessionManager.setCurrentPatient(patient);
        AddDiagnosisListActivity activity = Robolectric.buildActivity(AddDiagnosisListActivity.class).setup().get();
        assertEquals("王建国", text(activity.findViewById(R.id.tv_name)));
        assertEquals("12床", text(activity.findViewById(R.id.tv_bed)));

        // Confirming with no diagnoses at all must be refused with the "请添加主诊断" toast.
        activity.findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> "请添加主诊断".equals(ShadowToast.getTextOfLatestToast())));

        // The dictionary is a DialogFragment tagged "DiagnosisFragment"; its results sit in the
        // platform list id and are filled asynchronously with four entries from the server.
        Dialog dictionary = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DiagnosisFragment")).getDialog();
        ListView results = dictionary.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 4));
        // The first pick becomes diagnosis 0, and its main flag is "1", which satisfies the
        // main-diagnosis rule.
        shadowOf(results).performItemClick(0);
        assertEquals("1", activity.getDiagnoses().get(0).getMain_flag());

        // The second confirm submits; the server records exactly one submission, and the success
        // dialog's positive button sets RESULT_OK and finishes the screen.
        activity.findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> "提交数据成功".equals(dialogMessage())));
        assertEquals(1, server.data.getAsJsonObject("critical").getAsJsonArray("submittedDiagnoses").size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void diagnosisDictionaryRestoredAfterARotationAddsThePick() {
        // `recreate()` destroys the activity and builds a new instance; `controller.get()`
        // afterwards returns that new instance.
        ActivityController<AddDiagnosisListActivity> controller = Robolectric.buildActivity(AddDiagnosisListActivity.class).setup();
        controller.recreate();
        AddDiagnosisListActivity activity = controller.get();
        // The dictionary dialog is restored by the fragment manager after recreation; a pick made
        // in it must reach the new activity, which ends up with one diagnosis.
        ListView results = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DiagnosisFragment")).getDialog()
                .findViewById(android.R.id.list);
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 4));
        shadowOf(results).performItemClick(0);
        assertEquals(1, activity.getDiagnoses().size());
    }

    @Test
    public void prescriptionSearchRefusesDuplicatesAndEmptyStockAndPassesTheDetailBack() {
        // Department 0101 limits the drug search; the order for item D001 passed in the extra
        // makes D001 count as a prescription that already exists.
        PatientBean patient = new PatientBean();
        patient.setDeptNo("0101");
        SessionManager.setPatient(patient);
        MedicalOrder order = new MedicalOrder();
        order.setMetOrdRecipeDetail(new MedicalOrder.MetOrdRecipeDetail());
        order.getMetOrdRecipeDetail().setItem_code("D001");
        ArrayList<MedicalOrder> orders = new ArrayList<>();
        orders.add(order);
        SearchPrescriptionTypeActivity activity = Robolectric.buildActivity(SearchPrescriptionTypeActivity.class,
                new Intent(context, SearchPrescriptionTypeActivity.class).putExtra("PRESCRIPTION_LIST_KEY", orders)).setup().get();
        // The type picker fragment appears asynchronously, so the search input is used only after
        // it exists.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("StringSimpleListDialogFragment") != null));

        RecyclerView rows = activity.findViewById(R.id.rv_prescription_type);
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("阿");
        // D001 and D002 are 西药 of department 0101; D003 is another department's
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        // Row 0 (D001) clashes with the existing order and gets the duplicate dialog; row 1 (D002)
        // gets the low-stock dialog instead.
        rows.getChildAt(0).performClick();
        assertEquals("已存在相同的处方", dialogMessage());
        rows.getChildAt(1).performClick();
        assertEquals("此药品库存不足", dialogMessage());

        // Calls the picker's selection callback directly, switching the search to the "检验" type
        // without going through the dialog.
        activity.onItemSelected(3, "检验", 1001);
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("血");
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        rows.getChildAt(0).performClick();
        // Picking an item opens DrugDetailActivity for a result. The OK result fed back is passed
        // on with its "item" extra as this screen's own result, and the screen finishes.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DrugDetailActivity.class.getName(), detail.getComponent().getClassName());
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("item", "L001"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("L001", shadowOf(activity).getResultIntent().getStringExtra("item"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPageLoadsWithTheTitleTheExtrasAsk() {
        // a mobile network, named as a device names it (Robolectric's default network has no type name)
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        // The connection is installed before the activity is built, so the screen sees an active
        // mobile network when it starts loading.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);

        String url = server.url() + "/help.html";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent(context, WebViewActivity.class)
                .putExtra("URL", url).putExtra("TITLE", "帮助")).setup().get();
        WebView webView = activity.findViewById(R.id.web);
        // The load is asynchronous, so the test polls the shadow's last loaded URL.
        assertTrue(waitFor(() -> url.equals(shadowOf(webView).getLastLoadedUrl())));
        assertEquals("帮助", text(activity.findViewById(R.id.tv_basehead_title)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_head).getVisibility());
        // BACK with a page behind goes back in the page, the head's back closes the screen
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory(url + "#next");
        // The key listener the activity set on the WebView is read from View's private listener
        // holder and invoked directly with a BACK down event.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // as the engine hands keys on
        // With two history entries the WebView can go back, so BACK calls `goBack` exactly once
        // and the activity stays open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_basehead_back).performClick();
        assertTrue(activity.isFinishing());

        // `showTitle` false hides the head even when a title is given; leaving out TITLE hides it
        // as well.
        WebViewActivity untitled = Robolectric.buildActivity(WebViewActivity.class, new Intent(context, WebViewActivity.class)
                .putExtra("URL", url).putExtra("TITLE", "帮助").putExtra("showTitle", false)).setup().get();
        assertEquals(View.GONE, untitled.findViewById(R.id.web_head).getVisibility());
        WebViewActivity noTitle = Robolectric.buildActivity(WebViewActivity.class, new Intent(context, WebViewActivity.class)
                .putExtra("URL", url)).setup().get();
        assertEquals(View.GONE, noTitle.findViewById(R.id.web_head).getVisibility());
    }

    @Test
    public void wechatQrCodeEncodesTheUrl() throws Exception {
        String codeUrl = "weixin://wxpay/bizpayurl?pr=Abc123";
        WechatQRCodeActivity activity = Robolectric.buildActivity(WechatQRCodeActivity.class,
                new Intent(context, WechatQRCodeActivity.class).putExtra("CodeUrl", codeUrl)).setup().get();
        // The displayed bitmap is read back pixel by pixel, binarized with ZXing and decoded.
        // Decoding throws if no QR code is found, and the decoded text must equal the whole URL.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_wechatqr)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(codeUrl, new QRCodeReader().decode(binary).getText());

        // Without a CodeUrl extra the QR image is hidden; clicking `ll_test` then starts
        // PaySuccessActivity.
        WechatQRCodeActivity paid = Robolectric.buildActivity(WechatQRCodeActivity.class).setup().get();
        assertEquals(View.GONE, paid.findViewById(R.id.iv_wechatqr).getVisibility());
        paid.findViewById(R.id.ll_test).performClick();
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ultrasoundOrderGoesOutAndItsCallbackShowsTheImages() throws Exception {
        XinmingyiUsAcitvity activity = Robolectric.buildActivity(XinmingyiUsAcitvity.class).setup().get();
        // The check button sends an order intent that names this app's DICOM action as its
        // callback and carries content containing the patient number P0000001.
        activity.findViewById(R.id.tv_check_us).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jishimed.order.action.NEW", order.getAction());
        assertEquals("com.elviro.annetconsultation.action.DICOM", order.getStringExtra("com.jishimed.order.callback.action"));
        assertTrue(order.getStringExtra("com.jishimed.order.content").contains("P0000001"));

        // The callback directory holds two .jpg files and one text file; the grid must show
        // exactly 2 items, leaving the text file out.
        File dir = new File(context.getCacheDir(), "us");
        dir.mkdirs();
        for (String name : new String[]{"1.jpg", "2.jpg", "note.txt"}) {
            new File(dir, name).createNewFile();
        }
        Intent callback = new Intent("com.elviro.annetconsultation.action.DICOM")
                .putExtra("com.jishimed.order.callback.result", 1).putExtra("com.jishimed.order.callback.path", dir.getPath());
        // The manifest must route the DICOM callback action to this activity, or the external app
        // could not return to it.
        assertEquals(XinmingyiUsAcitvity.class.getName(), context.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
        GridView grid = Robolectric.buildActivity(XinmingyiUsAcitvity.class, callback).setup().get().findViewById(R.id.gv_image);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        // a start without extras, then a cancel (no image path) delivered to the running screen
        Robolectric.buildActivity(XinmingyiUsAcitvity.class, new Intent("com.elviro.annetconsultation.action.DICOM")).setup()
                .newIntent(new Intent("com.elviro.annetconsultation.action.DICOM").putExtra("com.jishimed.order.callback.result", 0));
        assertTrue(waitFor(() -> "用户取消，未保存图像".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void testMenuTogglesTheNetworkReceiverAndAsksTheAuthServer() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_test_function);
        // The function list fills asynchronously with four rows. Row 2 registers a
        // CONNECTIVITY_ACTION receiver and row 3 removes it.
        assertTrue(waitFor(() -> rows.getChildCount() == 4));
        rows.getChildAt(2).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
        rows.getChildAt(3).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
        rows.getChildAt(0).performClick();
        // `String.valueOf` turns a missing toast into "null", so the poll does not throw before
        // row 0's auth request produces its toast.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("认证")));
    }

    @Test
    public void pageSnapListSnapsToTheNearestPageAndLongImageOpens() {
        TestMultipleItemPageSnapHelperActivity snap = Robolectric.buildActivity(TestMultipleItemPageSnapHelperActivity.class).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) snap.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        assertEquals(100, list.getAdapter().getItemCount());
        int row = list.getChildAt(0).getHeight();
        // Each row is a tenth of the list height, so one page is 10 rows.
        assertEquals(list.getHeight() / 10, row);
        // A slow drag of 2.5 rows settles back on row 0, one of 7.5 rows on row 10.
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Each pair is {drag in half-rows, expected first fully visible row}. With a row height of
        // 80, the first drag moves 80 × 5 / 2 = 200 px, or 2.5 rows, and snaps back to row 0. The
        // second moves 15 / 2 = 7.5 rows, past half a page, and snaps to row 10.
        for (int[] drag : new int[][]{{5, 0}, {15, 10}}) {
            long t = SystemClock.uptimeMillis();
            int y = list.getHeight() - 1;
            // Events 500 ms apart keep the velocity low, so the snap is decided by the distance
            // dragged rather than by a fling.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y - row * drag[0] / 2, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y - row * drag[0] / 2, 0));
            // Advancing the main looper by a second lets the snap scroll finish before the
            // position is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(drag[1], layout.findFirstCompletelyVisibleItemPosition());
        }

        // Serves a 40 × 400 PNG made with ImageIO; the empty text reply is reused with its body
        // and content type replaced.
        server.route("/long.png", r -> {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 400, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            StubServer.Reply reply = StubServer.Reply.text("");
            reply.body = png.toByteArray();
            reply.type = "image/png";
            return reply;
        });
        // `start` must put the URL in the "url" extra; the captured intent is then used to build
        // the image screen.
        LongImageActivity.start(snap, server.url() + "/long.png");
        Intent longImage = shadowOf(snap).getNextStartedActivity();
        assertEquals(server.url() + "/long.png", longImage.getStringExtra("url"));
        LongImageActivity image = Robolectric.buildActivity(LongImageActivity.class, longImage).setup().get();
        ImageView photo = image.findViewById(R.id.photo_view);
        assertTrue(waitFor(() -> photo.getDrawable() != null));
        // The drawable keeps the PNG's full 400 px height.
        assertEquals(400, photo.getDrawable().getIntrinsicHeight());
        // The watermark view (filled white, watermark or not) lies behind the image: nothing painted covers it.
        ViewGroup frame = (ViewGroup) photo.getParent();
        assertTrue(waitFor(() -> image.findViewById(R.id.view_mark).getBackground() != null));
        // Every view stacked after the photo in its frame must have no background, so nothing
        // painted covers the image.
        for (int i = frame.indexOfChild(photo) + 1; i < frame.getChildCount(); i++) {
            assertNull(frame.getChildAt(i).getBackground());
        }
    }

    @Test
    public void demoRecordHostsThePatientTab() {
        PatientBean patient = new PatientBean();
        patient.setPatientName("张三");
        patient.setDeptNo("HXK");
        // The patient travels as a Serializable extra named "PATIENT".
        DemoMedicalRecordActivity activity = Robolectric.buildActivity(DemoMedicalRecordActivity.class,
                new Intent(context, DemoMedicalRecordActivity.class).putExtra("PATIENT", patient)).setup().get();
        assertEquals("演示病历", text(activity.findViewById(R.id.tv_basehead_title)));
        TabHoloMedicalFragment tab = (TabHoloMedicalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ll_demo_medical_record);
        // The activity must hand the same patient on to the hosted tab's arguments, and the tab
        // shows the name.
        assertEquals(patient.getPatientName(), ((PatientBean) tab.getArguments().getSerializable("PATIENT")).getPatientName());
        assertEquals("张三", text(activity.findViewById(R.id.tv_patient_tab_homepage_name)));
    }
}
