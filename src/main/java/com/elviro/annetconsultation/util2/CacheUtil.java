/*
 * Stores objects with Java serialization in files named fileName + ".dat" inside the app's
 * internal cache folder, and reads them back or deletes them by the same name. saveObject and
 * loadObject both catch every exception and only log it. A failed save therefore gives the caller
 * no signal, and a missing or unreadable file loads as null. The system may clear the cache
 * folder, so any load has to be treated as optional.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.CCPApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 缓存工具类
 */
public class CacheUtil {

    public static void saveObject(Object cacheObj, String fileName) {
        // fileName becomes a path under the cache folder, so the same name in all three methods
        // reaches the same file.
        File file = new File(CCPApplication.getInstance().getCacheDir(), fileName + ".dat");
        // FileOutputStream truncates an existing file at once; if writing then fails, the partial
        // file makes a later loadObject fail and return null.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            // cacheObj and everything it references must be Serializable. Otherwise the exception
            // is only logged, and the stream is closed all the same.
            oos.writeObject(cacheObj);
            LogUtil.log(cacheObj.getClass().getSimpleName() + "序列化成功----" + fileName);

        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    public static Object loadObject(String fileName) {
        File file = new File(CCPApplication.getInstance().getCacheDir(), fileName + ".dat");
        Object readObject = null;
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
            // The caller casts the result. If a class has changed incompatibly since the save,
            // readObject throws and null comes back through the catch.
            readObject = ois.readObject();
        } catch (Exception e) {
            LogUtil.log(e);
        }
        return readObject;
    }

    public static void deleteObject(String fileName) {
        File file = new File(CCPApplication.getInstance().getCacheDir(), fileName + ".dat");
        // The outcome of delete() is only logged; callers get no result.
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                LogUtil.log(fileName + "----删除成功");
            } else {
                LogUtil.log(fileName + "----删除失败");
            }
        } else {
            LogUtil.log(fileName + "----文件不存在");
        }
    }
}
