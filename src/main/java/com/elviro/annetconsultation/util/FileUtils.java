/*
 * Static file helpers for external storage and app image directories. A small progress file holds
 * text of the form count@step@done: saveProgress writes it, readProgress parses it into three
 * ints, and stepProgress reads it, moves the step by one within 0..count and writes it back.
 * writeBytesToFile checks that storage is mounted first, ensureDirectory and ensureNestedDirectory
 * build paths and create missing directories, and transformIcomFile converts a file into the image
 * temp directory through the DcmtkJni native call. Caught exceptions are not rethrown, so callers
 * learn of failure only through return values such as false, null or an empty string, or not at
 * all from void methods.
 */
package com.elviro.annetconsultation.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.util2.AppDirs;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.jni.DcmtkJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件夹操作的Helper方法
 *
 */
public class FileUtils {
    /**
     * 判断是否存在已插入的SD卡。
     */
    public static boolean isSdCardMounted() {
        // A read-only mount reports a different state from MEDIA_MOUNTED, so it counts as not
        // mounted here.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断文件是否存在
     *
     * @param fileName 文件名
     */
    public static boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * 从字节数组存储到文件的二进制数据。
     *
     * @param filePath: 文件所在的目录。
     * @param fileName: 保存的文件名。
     * @param bytes:资料
     * @return true, 如果没有错误发生; false, 否则
     */
    public static boolean writeBytesToFile(String filePath, String fileName,
                                           byte[] bytes) {
        boolean result = false;
        // Shows a toast and returns false without touching the file system.
        if (!isSdCardMounted()) {
            ToastUtil.showToast(StringUtil.getString(R.string.media_ejected));
            return result;
        }
        try {
            File file = new File(filePath, fileName);
            // Missing parent directories are created first. The results of mkdirs and
            // createNewFile are not checked, and any failure surfaces when the stream below is
            // opened.
            if (!file.exists()) {
                File parentDir = file.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                file.createNewFile();
            }
            // Opens in overwrite mode, so existing contents are replaced.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
            fileOutputStream.close();
            result = true;
        } catch (Exception e) {
            // Failures are printed to standard output and the method returns false.
            System.out.println(e.getMessage());
        }
        return result;
    }

    /**
     * 保存进度
     *
     * @param filePath  文件位置
     * @param count 总数
     * @param step  当前图片位置
     */
    public static void saveProgress(String filePath, int count, int step) {
        // An empty path is logged and nothing is written.
        if (StringUtil.isEmpty(filePath)) {
            LogUtil.log("文件路径不能为空！");
            return;
        }
        try {
            File file = new File(filePath);
            // Only the file itself is created. Its parent directory must already exist, or an
            // exception is logged.
            if (!file.exists()) {
                file.createNewFile();
            }
            try {
                //Progress format: number of pictures@current image position@isComplete, 3 fields in total
                String info;
                // Example: count 10 and step 3 give "10@3@0", and count 10 and step 10 give
                // "10@10@1". The done flag is 1 only when step equals count exactly.
                info = count + "@" + step;
                if (step == count) {
                    info += "@1";
                } else {
                    info += "@0";
                }
                // The whole file is rewritten each time, so it holds only the latest record.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(info.getBytes());
                fileOutputStream.close();
            } catch (Exception e) {
                LogUtil.log(e);
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * Read progress int [ ].
     *
     * @param fileName the file name
     */
    public static int[] readProgress(String fileName) {
        int[] result = null;
        // fileName must not be null, because isEmpty is called on it. A missing file returns null.
        if (!fileName.isEmpty() && new File(fileName).exists()) {
            String value = "";
            int fieldIndex = 0;
            int fieldCount = 3;
            try {
                String content;
                FileInputStream fis;
                try {
                    fis = new FileInputStream(new File(fileName));
                    // The whole file is read in one read call, sized by available().
                    byte[] bytes = new byte[fis.available()];
                    fis.read(bytes);
                    fis.close();
                    content = new String(bytes);
                } catch (Exception e) {
                    return null;
                }
                int length = content.length();
                // Trace of "10@3@0": the digits 1 and 0 build "10", which is stored in [0] at the
                // first '@'. Then 3 goes to [1] at the next '@', and the last char 0 goes to [2].
                // An empty or non-numeric field, or more than three fields, throws and returns
                // null. Fewer fields leave the remaining entries at 0.
                result = new int[fieldCount];
                for (int i = 0; i < length; i++) {
                    char current = content.charAt(i);
                    if (current != '@') {
                        if (i == length - 1) {
                            value += current;
                            result[fieldIndex] = Integer.valueOf(value);
                            value = "";
                        } else {
                            value += current;
                        }
                    } else {
                        result[fieldIndex] = Integer.valueOf(value);
                        fieldIndex++;
                        value = "";
                    }
                }
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Step progress.
     *
     * @param fileName the file name
     * @param plus     the plus
     */
    public static void stepProgress(String fileName, boolean plus) {
        // Example: "10@10@1" with plus gives step 11, clamped back to 10. "10@0@0" with minus
        // gives -1, clamped to 0. saveProgress then recomputes the done flag.
        int[] result = readProgress(fileName);
        if (result != null && result.length >= 3) {
            if (plus) {
                result[1]++;
            } else {
                result[1]--;
            }
            if (result[1] > result[0]) {
                result[1] = result[0];
            } else if (result[1] < 0) {
                result[1] = 0;
            }
            saveProgress(fileName, result[0], result[1]);
        }
    }

    /**
     * 确保存在的路径指定的目录，如果它不存在，则创建该目录和所有父目录
     *
     * @param parentPath:路径
     * @param name:文件名
     * @return 路径文件产生的
     */
    public static String ensureDirectory(String parentPath, String name) {
        // mkdirs is not checked, so the path is returned whether or not the directory now exists.
        File file = new File(parentPath + File.separator + name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.toString();
    }

    public static String transformIcomFile(String icomName, String dcmName) {
        File dcmFile = new File(AppDirs.getImageTempDir(), dcmName);
        DcmtkJni dcmtkJni = new DcmtkJni();
        // The output goes to dcmName inside the image temp directory. Its path is returned only
        // when the native call reports success, and an empty string otherwise.
        boolean done = dcmtkJni.TransformIcom(icomName, dcmFile.getPath());
        if (done) {
            return dcmFile.getPath();
        }

        return "";
    }

    /**
     * 确保存在的路径指定的目录，如果它不存在，则创建该目录和所有父目录
     *
     * @param hospitalName:保存图像的根目录医院
     * @param userName:医生名字空间
     * @param patientName:病人名字目录
     * @return 路径文件的形成
     */
    public static String ensureNestedDirectory(String hospitalName,
                                               String userName,
                                               String patientName) {
        // Builds imageDataDir/hospital/user/patient/. File normalises away the trailing separator
        // in the returned string.
        StringBuilder fullName = new StringBuilder();
        fullName.append(AppDirs.getImageDataDir().toString()).append(
                File.separator).append(hospitalName).append(File.separator)
                .append(userName).append(File.separator).append(patientName)
                .append(File.separator);

        File file = new File(fullName.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.toString();
    }

    /**
     * 递归删除该文件夹的所有内容
     *
     * @param folderName 目录
     */
    public static boolean deleteRecursively(String folderName) {
        boolean result = false;
        try {
            File file = new File(folderName);
            // A path that is not a directory is deleted directly. This also covers a path that
            // does not exist.
            if (!file.isDirectory()) {
                file.delete();
            } else if (file.isDirectory()) {
                String[] names = file.list();
                for (String name : names) {
                    File child = new File(folderName + File.separator
                            + name);
                    if (!child.isDirectory()) {
                        child.delete();
                    } else if (child.isDirectory()) {
                        deleteRecursively(folderName + File.separator + name);
                    }
                }
                // The directory is deleted last, because File.delete fails on a directory that
                // still has entries.
                file.delete();
            }
            // true means no exception occurred, not that every entry was removed, since the
            // individual delete results are ignored.
            result = true;
        } catch (Exception e) {
            LogUtil.log(e);
        }
        return result;
    }

    /**
     * 从传递的文件路径中获取文件名
     *
     * @param filename the filename
     */
    public static String getFileName(String filename) {
        // Splits on '/' and keeps the last segment. "a/b/" gives "b", because split drops trailing
        // empty strings. A string made only of slashes gives zero parts and so "".
        String[] parts = filename.split("\\/");
        if (parts.length != 0) {
            return parts[parts.length - 1];
        }
        return "";
    }

    /**
     * 获取文件扩展名
     *
     * @param filename 文件名
     */
    public static String getFileExtension(String filename) {
        String result = "";
        try {
            // With no dot, lastIndexOf returns -1 and the whole name is kept: "scan" gives ".scan"
            // and "a.b.dcm" gives ".dcm". A null name throws, and "" is returned.
            result = filename.substring(filename.lastIndexOf(".") + 1);
            result = "." + result;
        } catch (Exception ex) {
            // Ignored
        }
        return result;
    }

    /**
     * 将bitmap保存到相应的路径
     *
     * @param bitmap 被保存的图片
     * @param path   路径
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap != null && !StringUtil.isEmpty(path)) {
            File file = new File(path);
            // An existing file is deleted before writing, and the result of the delete is logged.
            if (file.exists()) {
                boolean deleted = file.delete();
                String msg = deleted ? "saveBitmap：成功删除已存在照片" : "saveBitmap：删除已存在照片失败";
                LogUtil.log(FileUtils.class, msg);
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 90 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将程序的捕获异常写入txt文件方便与分析
     *
     * @param content 内容
     * @return 写Content后文档
     */
    public static File writeDebugLog(String content) {
        try {
            File file = null;
            // When storage is not mounted, nothing is written and file stays null, so null is
            // returned.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 获得存储卡的根目录
                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/AnnetConsultation/tem/";
                File destDir = new File(path);
                if (!destDir.exists()) {
                    boolean created = destDir.mkdirs();
                    String msg = created ? "目录不存在，创建成功" : "目录不存在，创建失败";
                    LogUtil.log(LogUtil.class, msg);
                }
                long timestamp = System.currentTimeMillis();

                // 创建FileOutputStream对象 ,文件不存在将自动创建
                file = new File(destDir, "Android" + timestamp + ".txt");
                // The millisecond timestamp in the name gives each call a new file, so append mode
                // adds to an empty file.
                FileOutputStream fos = new FileOutputStream(file, true);
                fos.write(content.getBytes());
                fos.flush();
                fos.close();

            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(LogUtil.class, e);
        }
        return null;
    }

}
