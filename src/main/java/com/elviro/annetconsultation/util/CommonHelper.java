/*
 * Static UI and device helpers shared across activities: one shared progress dialog, prompt and
 * message dialogs built with CommonDialogBuilder, a password unlock dialog, network checks, dp/px
 * conversion and an app-name lookup. Every showProgressDialog overload dismisses whatever dialog
 * the static field holds before creating and storing a new one, so updateProgress and
 * dismissProgressDialog always act on the most recently created dialog. The button in
 * showHospitalDialog calls removeHospitalAccount, which calls requestDeleteAccount; that method
 * posts the user id and the hospital's org code to the API base URL from ServerConfig and only
 * logs the outcome. isNetworkAvailable calls isUrlReachable when the active network is Wi-Fi.
 */
package com.elviro.annetconsultation.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.view.dialog.CommonDialogBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通用帮助类
 */
public class CommonHelper {

    /**
     * The one progress dialog shared by every progress method. Each show call replaces it, and
     * nothing sets it back to null, so every use first checks isShowing.
     */
    private static ProgressDialog progressDialog;

    /**
     * 删除医院账号的请求
     * @param hospital 医院
     */
    static void removeHospitalAccount(final NewHospitalBean hospital) {
        // Nothing is returned to the caller. The response and error listeners in
        // requestDeleteAccount only write to the log.
        requestDeleteAccount(hospital);
    }

    /**
     * 更新进度
     * @param progress 进度
     * @return 成功与否
     */
    public static boolean updateProgress(int progress) {
        // Returns false when no dialog exists or it is no longer showing, which tells the caller
        // the value was dropped. The value is passed on unchanged, so it should stay within the
        // dialog's maximum (100 by default for ProgressDialog).
        boolean result = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
            result = true;
        }
        return result;
    }

    /**
     * 显示进度。
     *
     * @param context the context
     */
    public static void showProgressDialog(BaseActivity_ context) {
        // A null context fails here with a clear message instead of failing later inside the
        // ProgressDialog constructor.
        if (context == null) {
            throw new NullPointerException("showProgressDialog context is null");
        }
        // The previous dialog must be dismissed before the field is overwritten. Otherwise the old
        // dialog stays on screen and nothing holds a reference that could close it. Dismiss
        // errors, for example when its window is already gone, are printed and ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(null);
        progressDialog.setTitle(null);
        // Only this overload uses the horizontal bar, which is what makes values from
        // updateProgress visible. The message overloads keep the default spinner style.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key cannot close this dialog, so the caller must end it with
        // dismissProgressDialog.
        progressDialog.setCancelable(false);

        // Showing a dialog for a finishing activity can throw a window token error, so show is
        // skipped. The field still holds the unshown dialog, and updateProgress then returns
        // false.
        if (!context.isFinishing())
            progressDialog.show();
    }

    /**
     * Show progress dialog.
     *
     * @param context the context
     * @param msg     progress message
     */
    public static void showProgressDialog(BaseActivity_ context, String msg) {
        // Same replace-and-show sequence as the first overload, but with a message, the default
        // spinner style and no cancel.
        if (context == null) {
            throw new NullPointerException("showProgressDialog context is null");
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(null);
        progressDialog.setTitle(null);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);

        if (!context.isFinishing())
            progressDialog.show();
    }

    /**
     * 显示进度。
     *
     * @param context the context
     * @param msg     progress message
     */
    public static void showProgressDialog(Activity context, String msg) {
        // Accepts any Activity, not only BaseActivity_, and sends dismiss errors to LogUtil
        // instead of printing a stack trace.
        if (context == null) {
            throw new NullPointerException("showProgressDialog context is null");
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(null);
        progressDialog.setTitle(null);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);

        if (!context.isFinishing())
            progressDialog.show();
    }

    /**
     * Show progress dialog.
     *
     * @param context    the context
     * @param msg        progress message
     * @param cancelable set cancelable
     */
    public static synchronized void showProgressDialog(BaseActivity_ context, String msg, Boolean cancelable) {
        // The only synchronized overload. The cancelable Boolean is unboxed by setCancelable, so
        // it must not be null.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(null);
        progressDialog.setTitle(null);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        if (!context.isFinishing())
            progressDialog.show();
    }

    /**
     * Show info dialog.
     *
     * @param activity the activity
     * @param title    title
     * @param msg      message
     */
    public static void showInfoDialog(Context activity, String title,
                                      String msg) {
        // A null context shows nothing and raises no error.
        if (activity != null) {
            CommonDialogBuilder builder = new CommonDialogBuilder(activity);
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // An empty title falls back to the annet_prompt string resource. An empty message
            // becomes a single space instead of being passed on empty.
            builder.setTitle(StringUtil.isEmpty(title) ? StringUtil
                    .getString(R.string.annet_prompt) : title);
            builder.setMessage(StringUtil.isEmpty(msg) ? " " : msg);
            Dialog dialog = builder.create();
            // Shown without an isFinishing check, because the parameter is a plain Context and not
            // an Activity.
            dialog.show();
        }
    }

    /**
     * Show callback dialog.
     *
     * @param activity the activity
     * @param title    title
     * @param msg      message
     * @param callback called when the button is clicked
     */
    public static void showCallbackDialog(Context activity, String title,
                                          String msg, final ResultCallback callback) {
        // The callback runs before dismiss. If it throws, the exception is printed, dismiss is
        // skipped and the dialog stays open.
        if (activity != null) {
            CommonDialogBuilder builder = new CommonDialogBuilder(activity);
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                callback.onSuccess(null);
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.setTitle(StringUtil.isEmpty(title) ? StringUtil
                    .getString(R.string.annet_prompt) : title);
            builder.setMessage(StringUtil.isEmpty(msg) ? " " : msg);
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Show message dialog.
     *
     * @param activity   the BaseActivity
     * @param title      title
     * @param msg        message
     * @param cancelable the cancelable
     */
    public static void showMessageDialog(BaseActivity_ activity, String title,
                                         String msg, boolean cancelable) {
        // Unlike showInfoDialog, the title fallback here is the literal "提示" and not a string
        // resource.
        if (activity != null) {
            CommonDialogBuilder builder = new CommonDialogBuilder(activity);
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setPositiveButton("知道了",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.setTitle(StringUtil.isEmpty(title) ? "提示" : title);
            builder.setMessage(StringUtil.isEmpty(msg) ? " " : msg);
            Dialog dialog = builder.create();
            // Controls whether the back key can close the dialog. The button always dismisses it.
            dialog.setCancelable(cancelable);
            if (!activity.isFinishing())
                dialog.show();
        }
    }

    /**
     * Show hospital dialog; the hospital account is removed when the button is clicked.
     *
     * @param activity   the BaseActivity
     * @param title      title
     * @param msg        message
     * @param hospital   the hospital
     * @param cancelable the cancelable
     */
    public static void showHospitalDialog(final BaseActivity_ activity, String title,
                                          String msg, final NewHospitalBean hospital, boolean cancelable) {
        // Both arguments are required. The hospital supplies the org code for the delete request,
        // and without it no dialog appears.
        if (activity != null && hospital != null) {
            CommonDialogBuilder builder = new CommonDialogBuilder(activity);
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setPositiveButton(StringUtil.getString(R.string.commandtools_know),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                // Pressing the acknowledge button sends the account deletion
                                // request before the dialog closes.
                                removeHospitalAccount(hospital);
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // An empty title falls back to the annet_dialog_progress string resource.
            builder.setTitle(StringUtil.isEmpty(title) ? StringUtil
                    .getString(R.string.annet_dialog_progress) : title);
            builder.setMessage(StringUtil.isEmpty(msg) ? " " : msg);
            Dialog dialog = builder.create();
            dialog.setCancelable(cancelable);
            if (!activity.isFinishing())
                dialog.show();
        }
    }

    /**
     * Delete information of the hospital logged account
     */
    private static void requestDeleteAccount(NewHospitalBean hospital) {
        // The request body has two entries: the current user id from UserSession and the
        // hospital's org code.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getUserId());
        params.put("orgCode", hospital.getOrgCode());

        // apiBaseUrl is read when the request is made, so a runtime change to ServerConfig takes
        // effect for later deletions.
        VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/users/deleteDataAccount",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.log(CommonHelper.class,
                                response.toString());
                        // The TypeToken keeps the generic ResponseMessage<Object> type so JsonUtil
                        // can parse the body.
                        ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                        }.getType());
                        // Success needs code "OK" and message "success" together. Any other reply
                        // is recorded only through the raw response logged above.
                        if (responseMessage.getCode().equals("OK")
                                && "success".equals(responseMessage.getMessage())) {
                            LogUtil.log("医院删除成功");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors are only logged. There is no retry and no user
                        // feedback.
                        LogUtil.log(CommonHelper.class, error);
                    }
                }, params);
    }

    /**
     * 输入应用锁密码
     *
     * @param context: 应用上下文
     */
    public static void showUnlockDialog(final Context context) {
        if (context != null) {
            final CommonDialogBuilder builder = new CommonDialogBuilder(context);
            builder.setContentLayout(R.layout.view_password_edittext_dialog);
            builder.setPositiveButton("验 证",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The typed text is passed through StringUtil.encode before it is
                            // compared, so the stored hospital password must be kept in that same
                            // encoded form.
                            final String storedPassword = UserSession.getHospitalPassword();
                            String enteredPassword = StringUtil.encode(builder.getPasswordText());
                            //密码解锁成功，设置密码状态为非锁定状态
                            if (enteredPassword.equals(storedPassword)) {
                                ToastUtil.showToast("解锁成功");
                                // Clears the application-wide lock flag that CCPApplication holds.
                                CCPApplication.getInstance().setIsLock(false);
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtil.showToast("密码错误,请重新输入");
                                // On a mismatch the field is cleared, the lock flag stays true and
                                // dismiss is not called on this branch.
                                builder.setPasswordText("");
                                CCPApplication.getInstance().setIsLock(true);
                            }
                        }
                    });
            builder.setTitle("长时间未使用或切换医院帐号请您重新验证医院帐号密码");
            String hospitalName = UserSession.getHospitalName();
            // The hospital name and post name are set only when UserSession has non-empty values.
            if (!StringUtil.isEmpty(hospitalName)) {
                builder.setHospitalName(hospitalName);
            }
            String postName = UserSession.getPostName();
            if (!StringUtil.isEmpty(postName)) {
                builder.setPostName(postName);
            }

            // createPasswordDialog, not create, builds the dialog from the password layout set
            // above.
            Dialog dialog = builder.createPasswordDialog();
            dialog.show();
        }
    }

    /**
     * 显示等待对话框
     *
     * @param context the base activity
     */
    public static void showWaitingDialog(BaseActivity_ context) {
        // getResources is called before the overload's own null check, so a null context fails
        // here with a plain NullPointerException.
        showProgressDialog(context, context.getResources().getString(R.string.commandtools_waiting));
    }

    /**
     * 取消进度对话框
     */
    public static void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden. The field keeps its
        // reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示网络错误的一般对话。
     *
     * @param activity the activity
     */
    public static void showNetworkError(Context activity) {
        // The progress dialog is closed even when activity is null. The toast is shown only for a
        // non-null context.
        CommonHelper.dismissProgressDialog();
        if (activity != null) {
            ToastUtil.showToast(StringUtil.getString(R.string.net_error));
        }
    }

    /**
     * Check if network is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context throws at once instead of failing on getSystemService.
        if (context == null)
            throw new RuntimeException("context is null");

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which makes the
        // method return false.
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isAvailable()) {
            // On Wi-Fi the result depends on a live HTTP probe. Any other connection type, such as
            // mobile data, returns true without a probe.
            if (activeInfo.getTypeName().equals("WIFI")) {
                return isUrlReachable("http://www.baidu.com", "utf-8");
            }
            return true;
        }
        return false;
    }

    /**
     * Is url reachable boolean.
     *
     * @param urlStr   the url str
     * @param encoding the encoding
     */
    public static boolean isUrlReachable(String urlStr, String encoding) {
        // Returns true only for HTTP 200. Other status codes, bad URLs and I/O exceptions all
        // return false.
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
            conn.setRequestProperty("Content-type", "text/html; charset="
                    + encoding);
            // The connect and read timeouts are 5000 ms each, so a slow network can hold the
            // calling thread for about ten seconds.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.connect();
            LogUtil.log(conn.getResponseCode() + "::"
                    + conn.getResponseMessage());
            // The second getResponseCode call returns the code already read for the log line
            // above.
            int responseCode = conn.getResponseCode();
            conn.disconnect();
            return responseCode == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dp convert to px.
     *
     * @param context the context
     * @param dpValue dp value
     */
    public static int dpToPx(Context context, float dpValue) {
        // scale stays 0 when the activity is finishing, so any input returns (int)(0 + 0.5) = 0.
        // Example: at density 2.0, 16 dp gives 32.5, which is truncated to 32.
        float scale = 0;
        if (context instanceof BaseActivity) {
            if (!((BaseActivity) context).isFinishing())
                scale = context.getResources().getDisplayMetrics().density;
        } else if (context instanceof BaseActivity_) {
            if (!((BaseActivity_) context).isFinishing())
                scale = context.getResources().getDisplayMetrics().density;
        } else {
            // Any other context type, including an application context, is logged and still
            // converted with its own density.
            LogUtil.log(CommonHelper.class, "context instanceof BaseActivity");
            scale = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. Example: 3 dp
        // at density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Dp convert to px.
     *
     * @param dpValue dp value
     */
    public static int dpToPx(float dpValue) {
        // Uses the application's resources, so no activity is involved and no isFinishing check is
        // needed.
        float scale = CCPApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Px is converted to dp.
     *
     * @param pxValue PX values
     */
    public static int pxToDp(float pxValue) {
        final float scale = CCPApplication.getInstance().getResources().getDisplayMetrics().density;
        // Example: 45 px at density 3.0 gives 15 + 0.5, which truncates to 15 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Gets app name.
     */
    public static String getAppName(Context context) {
        // An empty string is returned when any step fails, including a label that is a literal
        // string. In that case labelRes is 0 and getString throws.
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            int labelRes = packageManager.getPackageInfo(context.getPackageName(),
                    0).applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            LogUtil.log(CommonHelper.class, "getAppName ---- " + e.getMessage());
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 同步测量View宽高
     *
     * @param view the view
     */
    public static void measureView(View view) {
        // UNSPECIFIED for both dimensions lets the view report its natural size. The result is
        // read afterwards through getMeasuredWidth and getMeasuredHeight.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }
}
