/*
 * Derives every storage path of the app from the external files folder and creates those folders
 * on disk. All paths are computed once, when the class loads, from ROOT_PATH. createDirectories
 * makes a batch of them in one go. Each getter checks that the card is mounted, creates its own
 * folder if needed and returns it, or else shows a toast and returns null; the two upload getters
 * add a per-day subfolder. Because ROOT_PATH is read at class load, CCPApplication.getInstance()
 * must already return the running application before any member here is first touched.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用目录
 */
public class AppDirs {

    public static final String CLASS_NAME = AppDirs.class.getName();

    // 存储根目录 --- 应用外部文件目录
    public static final String ROOT_PATH = getExternalRootDir(CCPApplication.getInstance());

    public static final String CHAT_VOICE_PATH = ROOT_PATH + "/chat/voice";
    // 会诊 附件 上传
    public static final String CONSULTATION_ATTACHMENT_UPLOAD_PATH = ROOT_PATH
            + "/consultationAttachment/upload";
    // 病历病例 附件 上传
    public static final String MEDICAL_RECORD_ATTACHMENT_UPLOAD_PATH = ROOT_PATH
            + "/medicalrecordAttachment/upload";

    /**
     * These four paths end in "/", as do the two download paths and the patient paths, while
     * voice, avatar, push, log and the rest do not: CHAT_IMAGE_PATH + "a.jpg" yields
     * ".../chat/image/a.jpg", but CHAT_AVATAR_PATH + "a.jpg" yields ".../chat/avatara.jpg", so
     * callers must add the separator themselves for the second kind.
     */
    public static final String CHAT_IMAGE_PATH = ROOT_PATH + "/chat/image/";
    public static final String CHAT_VIDEO_PATH = ROOT_PATH + "/chat/video/";
    public static final String DOWNLOAD_IMAGE_PATH = ROOT_PATH + "/download/image/";
    public static final String CHAT_AVATAR_PATH = ROOT_PATH + "/chat/avatar";
    public static final String CHAT_PUSH_PATH = ROOT_PATH + "/chat/push";
    public static final String LOG_PATH = ROOT_PATH + "/log";
    public static final String CERTIFICATION_PATH = ROOT_PATH + "/certification";

    // 会诊 附件 下载
    public static final String CONSULTATION_ATTACHMENT_DOWNLOAD_PATH = ROOT_PATH
            + "/consultationAttachment/download/";
    // 会诊 病历呈现 附件 下载
    public static final String RECORD_ATTACHMENT_DOWNLOAD_PATH = ROOT_PATH
            + "/recordAttachment/download/";
    // APK 下载路径
    public static final String APK_PATH = ROOT_PATH + "/apk";

    /**
     * The leading dot marks these folders as hidden in Unix-style listings that skip dot files.
     */
    public static final String IMAGE_DATA_PATH = ROOT_PATH + "/data/.image";
    public static final String IMAGE_TEMP_PATH = ROOT_PATH + "/data/.imagetemp";
    public static final String PDF_PATH = ROOT_PATH + "/pdf";
    public static final String ANESTHESIA_PDF_PATH = ROOT_PATH + "/anesthesia_pdf";

    /**
     * These are not final, so they can be reassigned at runtime; getPatientHomeDir and
     * getPatientDataDir read whatever value they hold at the moment of the call.
     */
    public static String PATIENT_HOME_PATH = ROOT_PATH + "/data/.PATIENTHOME/";
    public static String PATIENT_DATA_PATH = ROOT_PATH + "/data/.C_PATIENTDATA/";
    public static String CI_PATIENT_DATA_PATH = ROOT_PATH + "/data/.CI_PATIENTDATA/";

    /**
     * getExternalFilesDir(null) returns the app's own folder on shared storage, or null when that
     * storage is not available; in that case this returns an empty string in place of a path.
     */
    private static String getExternalRootDir(CCPApplication app) {
        File filesDir = app.getExternalFilesDir(null);
        if (filesDir != null) {
            return filesDir.toString();
        } else {
            return "";
        }
    }

    /**
     * Creates thirteen folders: every chat folder, download-image, log, certification, apk, both
     * pdf folders and both image data folders, while the upload and patient folders are left to
     * their getters. mkdirs results are ignored and the card state is not checked, so a failure
     * here shows nothing; the getters below try again for their own folders.
     */
    public static void createDirectories() {
        File dir;
        dir = new File(CHAT_VOICE_PATH);
        // mkdirs also creates missing parents, so ROOT_PATH/chat is created together with the
        // voice folder.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(DOWNLOAD_IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(CHAT_IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(CHAT_VIDEO_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(CHAT_AVATAR_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(CHAT_PUSH_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(LOG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(CERTIFICATION_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(APK_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(ANESTHESIA_PDF_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(PDF_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(IMAGE_DATA_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(IMAGE_TEMP_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Returns null in two cases, each announced by a toast: the card is not mounted, or the folder
     * is missing and cannot be created. Callers must check for null before using the result. A
     * path that already exists is returned as it is.
     */
    public static File getVoiceDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            dir = new File(CHAT_VOICE_PATH);
            if (!dir.exists()) {
                // exists() was false and mkdirs() failed, so there is no folder to hand back.
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    /**
     * The folder is CONSULTATION_ATTACHMENT_UPLOAD_PATH + "/" + today's date as yyyyMMdd, so
     * attachments from different days land in separate subfolders. The date follows the device's
     * default time zone, and two calls on either side of midnight get different folders.
     */
    public static File getConsultationUploadDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            Date date = new Date();
            // A new formatter is built on each call, which keeps it confined to the calling
            // thread; SimpleDateFormat instances are not thread-safe.
            String day = new SimpleDateFormat("yyyyMMdd").format(date);
            dir = new File(CONSULTATION_ATTACHMENT_UPLOAD_PATH + "/" + day + "/");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    /**
     * Same per-day scheme as getConsultationUploadDir, but rooted at
     * MEDICAL_RECORD_ATTACHMENT_UPLOAD_PATH.
     */
    public static File getMedicalRecordUploadDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            Date date = new Date();
            String day = new SimpleDateFormat("yyyyMMdd").format(date);
            dir = new File(MEDICAL_RECORD_ATTACHMENT_UPLOAD_PATH + "/" + day + "/");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    public static File getAvatarDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            dir = new File(CHAT_AVATAR_PATH);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    /**
     * Same flow as the other getters, except that the not-mounted toast uses a literal message
     * instead of the media_ejected resource.
     */
    public static File getPushDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast("储存卡已拔出，或不存在");
        } else {
            dir = new File(CHAT_PUSH_PATH);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    public static File getImageDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            dir = new File(CHAT_IMAGE_PATH);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    public static File getVideoDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            dir = new File(CHAT_VIDEO_PATH);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    public static File getCertificationDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            dir = new File(CERTIFICATION_PATH);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    /**
     * Reads PATIENT_HOME_PATH at call time, so a reassigned value takes effect on the next call.
     */
    public static File getPatientHomeDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            dir = new File(PATIENT_HOME_PATH);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    public static File getPatientDataDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            dir = new File(PATIENT_DATA_PATH);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    public static File getImageDataDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            dir = new File(IMAGE_DATA_PATH);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

    /**
     * createDirectories also makes this folder; the getter recreates it if it has been removed
     * since then.
     */
    public static File getImageTempDir() {
        File dir = null;
        if (!FileUtils.isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
        } else {
            dir = new File(IMAGE_TEMP_PATH);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    ToastUtil.showToast("Path to file could not be created");
                    dir = null;
                }
            }
        }
        return dir;
    }

}
