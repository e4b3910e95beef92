/*
 * Application singleton that starts the app's SDKs and serves as a hub for activity tracking, call
 * state and shutdown. onCreate publishes the instance, then sets up in turn the LitePal database,
 * the app folders, the AV control, the TIM messaging SDK, offline push notifications, speech
 * recognition and a screenshot observer. The remove and finish methods close activities through
 * ActivityStack, keyed by simple class name, and isAVConsultationing reads the same map to tell
 * whether a video call screen is open. The lock, foreground and consultation flags are public
 * statics shared across the process, and exit shuts the process down after the VPN logout.
 */
package com.elviro.annetconsultation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.UdiskDisclaimerActivity;
import com.elviro.annetconsultation.activity.UdiskPacsActivity;
import com.elviro.annetconsultation.activity.consultationlist.ConsultationListActivity;
import com.elviro.annetconsultation.av.control.AvControl;
import com.elviro.annetconsultation.av.activity.AvActivity;
import com.elviro.annetconsultation.av.activity.CallInVedioLodingWindows;
import com.elviro.annetconsultation.engine.ScreenshotDetector;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.tencent.ForegroundTracker;
import com.elviro.annetconsultation.tencent.ImSdkHelper;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.NotificationHelper;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.AppDirs;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.iflytek.cloud.SpeechUtility;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuthManager;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.qalsdk.QALSDKManager;
import com.tencent.qalsdk.sdk.MsfSdkUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

/**
 * 应用程序入口。
 */
public class CCPApplication extends AnnetBuglyApp {

    private static final String TAG = "CCPApplication";
    /**
     * Created on first use by getMediaPlayer and then reused.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static CCPApplication instance;
    /**
     * A static field, so the instance getter and setter and any direct access all share one value
     * for the whole process.
     */
    public static Boolean isConsultationType = false;//会诊类型
    public static Boolean appIsLock = false;//判断程序是否被锁
    public static Boolean appIsActive = true;//判断程序是否置于后台
    /**
     * Raised once for each offline push in pushOffLineMsg and passed to the notification as the
     * running count; nothing in this class resets it.
     */
    public static int noticeMsgNum = 0;      //离线消息数量（用以消息通知标志）
    /**
     * Created once in onCreate; removeAVActivity calls exitRoom on it, so the field has no value
     * before onCreate has run.
     */
    private AvControl mQavsdkControl = null; //qav控制类


    public static CCPApplication getInstance(){
        return instance;
    }

    /**
     * 标示当前实例的会诊类型。
     */
    public void setIsConsultationType(Boolean isType){
        // Writes the static field, so the value is shared by the whole process rather than held
        // per instance.
        this.isConsultationType = isType;
    }

    public Boolean getIsConsultationType(){
        return this.isConsultationType;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the calls below. TIM init reads it directly and the XunFei
        // thread through getInstance, so moving this line lower would hand them null.
        instance = this;
        // LitePal is initialised before the other setup steps, so any of them can use the
        // database.
        LitePal.initialize(getApplicationContext());

        //创建应用所需的文件夹目录
        AppDirs.createDirectories();

        //create QavsdkControl
        mQavsdkControl = ImSdkHelper.createQavsdkControl(this);
        //注册前后台监听器
        ForegroundTracker.register(this);
        //禁止tim的crash上报
        TIMManager.getInstance().disableCrashReport();
        //登出
        TIMManager.getInstance().logout();
        //设置日志级别
        TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);
        //初始化TIM SDK
        TIMManager.getInstance().init(instance);
        //日志控制设置
        TIMManager.getInstance().initLogSettings(false, null);
        //是否打印sdk日志
        TIMManager.getInstance().setLogPrintEnable(false);
        //设置环境
        TIMManager.getInstance().setEnv(0);
        // TIM and QALSDK are given the same environment value, one right after the other.
        QALSDKManager.getInstance().setEnv(0);
        //设置离线推送监听器
        pushOffLineMsg();
        //讯飞语音
        initXunFeiSDK();

        //在应用启动时注册截屏监听回调。
        ScreenshotDetector.registerScreenshotObserver(getContentResolver());
    }

    /**
     * 实现qav返回当前进行视频聊天界面。
     */
    public void backAvActivity(String id) {

        Intent intent = new Intent();
        intent.setClass(this, AvActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required here because startActivity is called from the
        // Application context, which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // AvActivity reads the session id under the key "sessionId".
        intent.putExtra("sessionId", id);
        startActivity(intent);
    }

    /** 讯飞语音云的初始化 **/
    private void initXunFeiSDK() {
        // createUtility runs on a new thread so onCreate does not wait for it; a null return
        // counts as failure and is only logged.
        new Thread(() -> {
            boolean isSuccessInitXunfei = (null != SpeechUtility.createUtility(CCPApplication.getInstance(),
                    //集成讯飞 SDK 时所申请的校验 appid
                    "appid=YOUR_IFLYTEK_APP_ID,force_login=true"));

            if (isSuccessInitXunfei) {
                LogUtil.log("讯飞语音引擎初始化成功。。。");
            }else{
                LogUtil.log("讯飞语音引擎初始化失败。。。");
            }

        }).start();
    }

    /** 设置离线消息监听器，将离线推送消息加入到手机通知栏中 **/
    private void pushOffLineMsg(){
        //只在主进程中设置
        if (MsfSdkUtils.isMainProcess(this)) {
            // Each offline push raises the counter before the notification is shown, so the third
            // push is shown with 3.
            TIMManager.getInstance().setOfflinePushListener(timOfflinePushNotification -> {
                CCPApplication.noticeMsgNum ++;
                NotificationHelper.showOfflineNotification(CCPApplication.getInstance(), timOfflinePushNotification, CCPApplication.noticeMsgNum);
            });
        }
    }

    /**
     * 将activity加入到列表中
     */
    public void addActivity(Activity activity) {
        ActivityStack.getInstance().addActivity(activity);
    }

    /**
     * 删除ChatActivity
     */
    public void removeChatActivity() {
        ActivityStack.getInstance().finishActivity(ChatActivity.class.getSimpleName());
    }

    /**
     * 删除ConsultationListActivity
     */
    public void removeConsultationListActivity() {
        ActivityStack.getInstance().finishActivity(ConsultationListActivity.class.getSimpleName());
    }

    /**
     * 删除ConsultationMedicalMainActivity
     */
    public void removeConsultationMedicalMainActivity() {
        ActivityStack.getInstance().finishActivity(ConsultationMedicalMainActivity.class.getSimpleName());
    }

    /**
     * 删除UdiskPacsActivity
     */
    public void removeUdiskPacsActivity() {
        try {
            // Removes the temporary image folder and the native U-disk data before both U-disk
            // screens close. A failure here is only logged, so the two activities still close.
            FileUtils.deleteRecursively(AppDirs.IMAGE_TEMP_PATH + File.separator);
            new DcmtkJni().CleanUDiskData();
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        ActivityStack.getInstance().finishActivity(UdiskPacsActivity.class.getSimpleName());
        ActivityStack.getInstance().finishActivity(UdiskDisclaimerActivity.class.getSimpleName());
    }

    /**
     * 删除avActivity
     */
    public void removeAVActivity() {
        ActivityStack.getInstance().finishActivity(AvActivity.class.getSimpleName());

        // The AV activity is closed first. An exitRoom result of 0 is logged as success, and any
        // other value as failure.
        if (mQavsdkControl.exitRoom() == 0) {
            Log.d(TAG, "WL_DEBUG ExitRoom_OK");
        } else {
            Log.d(TAG, "WL_DEBUG ExitRoom_FAIL");
        }
    }

    /**
     * 判断是否正在视频会诊中
     */
    public Boolean isAVConsultationing() {
        // Stays false when the stack is empty or when neither call screen is registered.
        Boolean inConsultation = false;
        Map<String, Activity> map = ActivityStack.getInstance().getActivities();
        if (map != null && map.size() >= 1) {
            Activity avActivity = map.get(AvActivity.class.getSimpleName());
            // A finishing activity does not count. Either a live AvActivity or a live
            // incoming-call window is enough to return true.
            if (avActivity != null && !avActivity.isFinishing()) {
                inConsultation = true;
            }
            Activity callInWindow = map.get(CallInVedioLodingWindows.class.getSimpleName());
            if (callInWindow != null && !callInWindow.isFinishing()) {
                inConsultation = true;
            }
        }
        return inConsultation;
    }


    /**
     * 退出应用
     */
    public void exit() {
        // All activities are finished before the VPN logout and the process kill.
        finishActivity();
        //注销VPN登入
        VpnLoginManager.getInstance().logout();
        try {
            // The process is killed inside the status callback, so it ends on the next VPN status
            // report, whether online or offline.
            GarsadexAuthManager.getInstance().addStatusChangedListener((status, reason) -> {
                if(status == IConstants.VPNStatus.VPNONLINE){
                    LogUtil.log("vpn在线");
                }else{
                    LogUtil.log("vpn离线");
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            });

        } catch (SFException e) {
            e.printStackTrace();
            LogUtil.logException(e);
            //强制关闭应用。
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    public void finishActivity() {
        ActivityStack.getInstance().finishAllActivity();
    }

    /**
     * 移除MainActivity以外的activity
     */
    public void removeElseMainActivity() {
        ActivityStack.getInstance().removeElseMainActivity();
    }

    public synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            // Built from R.raw.office on the first call and reused after that. The method is
            // synchronized, so two threads cannot both create a player.
            mMediaPlayer = MediaPlayer.create(CCPApplication.this, R.raw.office);
        }
        return mMediaPlayer;
    }

    public synchronized Vibrator getVibrator() {
        return (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
    }



    public AvControl getQavsdkControl() {
        return mQavsdkControl;
    }

    public boolean isTopActivity(String activityName) {
        // 判断栈顶activity的名称是否包含指定字符串
        boolean isTop = false;
        // ActivityManager can be null, and then the method returns false.
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return isTop;
        }
        // Only the top task is fetched, and its top activity is compared by a substring test on
        // the ComponentName string. A short name like "Chat" therefore also matches ChatActivity.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            String componentName = topActivity.toString();
            if (!StringUtil.isEmpty(componentName) && componentName.contains(activityName)) {
                isTop = true;
            }
        }
        return isTop;
    }

    public Boolean getIsLock() {
        return appIsLock;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void setIsLock(Boolean isLock) {
        CCPApplication.appIsLock = isLock;
    }

    public Boolean getAppIsActive() {
        return appIsActive;
    }

    public void setAppIsActive(Boolean active) {
        CCPApplication.appIsActive = active;
    }

    /**
     * 删除MedicalRecordActivity
     */
    public void removeMedicalRecordActivity() {
        ActivityStack.getInstance().finishActivity(MedicalRecordActivity.class.getSimpleName());
    }

    /**
     * 关闭指定的Activity
     */
    public void finishActivity(Class<?> cls) {

        // Uses cls.getSimpleName(), the same key that the named remove methods pass to
        // ActivityStack.
        ActivityStack.getInstance().finishActivity(cls.getSimpleName());
    }

    /**
     * 执行onDestroy()方法后才可以移除
     */
    public void activityRemove(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }
}
