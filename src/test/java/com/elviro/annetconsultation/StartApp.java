/*
 * Walks the app from its launcher activity through up to 10 screens and prints each screen's and
 * each dialog's visible texts to standard output. Each pass prints the current activity, then
 * waits for it to start another activity or show a dialog. A new dialog is printed and answered,
 * and the loop repeats on the same activity. Otherwise the next started intent is built into the
 * next activity. The run stops at the screen limit, at a screen with no further intent, or at an
 * intent naming a class outside the test classpath.
 */
package com.elviro.annetconsultation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (README): the stand-in server comes up, WelcomeActivity launches as the launcher does, and
 * each screen and dialog reached is printed with its visible texts. A dialog is answered with its negative button
 * where it has one; the run follows the screens the app starts.
 * Run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("stand-in server: " + server.url());
        // Granted up front, so the screens run as if storage access had already been allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        Dialog shown = null;
        // screens counts only activity launches; answering a dialog uses continue without
        // counting, so dialogs don't use up the 10-screen limit.
        for (int screens = 0; screens < 10; ) {
            Activity current = activity;
            print(current.getClass().getSimpleName(), current.getWindow().getDecorView());
            // && binds tighter than ||, so this waits for a started activity, or for a latest
            // dialog that is showing. The result is ignored, so after the 30 s timeout the checks
            // below still run.
            waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // shown remembers the last dialog handled, so a dialog found again is not printed or
            // clicked twice, and the loop goes on to look for a started activity.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                print("dialog", dialog.getWindow().getDecorView());
                // Dialogs other than AlertDialog are printed but not answered.
                if (dialog instanceof AlertDialog) {
                    AlertDialog alert = (AlertDialog) dialog;
                    View button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (button == null || button.getVisibility() != View.VISIBLE) {
                        // Falls back to the positive button when the dialog has no visible
                        // negative one.
                        button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    }
                    System.out.println("  -> " + ((TextView) button).getText());
                    button.performClick();
                }
                continue;
            }
            // Unlike the peek above, this removes the intent from the queue, so the same intent is
            // not read twice.
            Intent next = shadowOf(current).getNextStartedActivity();
            // An intent without a component, such as an implicit one, ends the run.
            if (next == null || next.getComponent() == null) {
                System.out.println("(no further screen)");
                return;
            }
            try {
                // The component class must be on the test classpath; a missing class is reported
                // as leaving the app.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
                screens++;
            } catch (ClassNotFoundException e) {
                System.out.println("(leaves the app: " + next + ")");
                return;
            }
        }
    }

    private static void print(String title, View root) {
        // Produces lines such as "== dialog: Title | Message | Cancel", in view-tree order.
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + title + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree, so hidden
        // children never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are dropped, and the others are trimmed before they are added.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            // Depth-first, in child order, so the printed texts follow the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
