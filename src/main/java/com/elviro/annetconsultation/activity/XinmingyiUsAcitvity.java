/*
 * Sends an ultrasound examination order to an external app through an implicit intent, then shows
 * the jpg images that app reports back. Tapping tv_check_us builds a JSON order and starts the
 * other app with a callback action. The result returns either as the launching intent (read in
 * onCreate) or as a new intent (onNewIntent). Both go to handleCallback, which turns the result
 * code into a toast and, on success, has showImages list the directory's .jpg files in a grid.
 * Tapping a cell opens the full-screen viewer. loadImages reuses imagePaths, imageNames, imageDir
 * and currentPath on every call.
 */
package com.elviro.annetconsultation.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.AdapterViewHolder;
import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.LayoutUtils;
import com.elviro.annetconsultation.tools.TextViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XinmingyiUsAcitvity extends BaseActivity {

    /**
     * Cleared and refilled on each loadImages call and returned as is, so the adapter and the
     * click listener in showImages both hold this same instance.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    public String[] imageNames;
    private ImageAdapter imageAdapter;
    private File imageDir;
    private String currentPath;

    private String orderPackage;

    private String callbackAction;
    private String requestUuid;
    private String issuerUuid;

    /**
     * 读取跳转文件夹下面的图片
     *
     * @param imagePath 图片路径
     */
    private void showImages(String imagePath) {
        // Null means the directory could not be listed or was empty. An empty list means it had
        // files but none matched ".jpg".
        ArrayList<String> jpgPaths = loadImages(imagePath);
        if (jpgPaths == null || jpgPaths.size() < 1) {
            ToastUtils.show("无可用图像");
            return;
        }
        // Swaps the "start check" area for the image grid.
        findViewById(R.id.ll_check_us).setVisibility(View.GONE);
        final GridView gridView = findViewById(R.id.gv_image);
        gridView.setVisibility(View.VISIBLE);
        imageAdapter = new ImageAdapter(this, jpgPaths, R.layout.item_authorize_record_add_photo, "");
        gridView.setAdapter(imageAdapter);
        LayoutUtils.setGridViewHeight(gridView, jpgPaths.size());
        // The listener passes the whole path list plus the tapped index, so the viewer can page
        // from the chosen image.
        gridView.setOnItemClickListener((parent, view, position, id) -> openBigImage(jpgPaths, position));
    }

    private void sendDicomRequest() {
        // 设置要打开的包名
        orderPackage = "com.jishimed.order";
        JSONObject json = new JSONObject();

        callbackAction = "com.elviro.annetconsultation.action.DICOM";
        issuerUuid = "YOUR_ISSUER_UUID";
        requestUuid = UUID.randomUUID().toString();
        try {
            json.put("patientId", "P0000001");
            json.put("issuerUuid", issuerUuid);
            json.put("familyName", "李");
            json.put("givenName", "四");
            json.put("gender", "F");
            json.put("dob", "19910529");
            json.put("diagnosis", "双侧肺炎?");
            json.put("bodypart", "LUNG");

            Intent intent = new Intent();
            intent.setAction(orderPackage + ".action.NEW");

            intent.setType("text/plain");

            // Every extra key and the action share the package prefix, e.g. action
            // "com.jishimed.order.action.NEW" and key "com.jishimed.order.uuid".
            String uuidKey = orderPackage + ".uuid";
            intent.putExtra(uuidKey, requestUuid);
            String jsonKey = orderPackage + ".content";
            intent.putExtra(jsonKey, json.toString());
            String callbackActionKey = orderPackage + ".callback.action";
            // handleCallback later checks only that the returning intent has some action, not this
            // specific value.
            intent.putExtra(callbackActionKey, callbackAction);
            String callbackFormatKey = orderPackage + ".callback.format";
            intent.putExtra(callbackFormatKey, "media");

            // NEW_TASK starts the other app in its own task, not on top of this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (JSONException | ActivityNotFoundException e) {
            e.printStackTrace();
            Logger.log(e);
            ToastUtils.show("跳转失败");
        }
    }

    private void openBigImage(ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(this, ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", imageUrls);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private ArrayList<String> loadImages(String imagePath) {
        imagePaths.clear();
        imageDir = new File(imagePath);
        // File.list returns null when the path is not a readable directory. That case and an empty
        // directory both toast "暂无图片" and return null, and showImages then adds its own "无可用图像"
        // toast.
        if ((imageNames = imageDir.list()) == null || imageNames.length == 0) {
            Toast.makeText(this, "暂无图片", Toast.LENGTH_LONG).show();
            return null;
        }
        for (int position = 0; position < imageNames.length; position++) {
            Log.i("", "initData: " + currentPath);
            // Joins directory and name with "/", e.g. "/sdcard/us" and "1.jpg" give
            // "/sdcard/us/1.jpg".
            currentPath = imageDir + "/" + imageNames[position];
            // A case-sensitive substring test: "a.JPG" is skipped, while "x.jpg.bak" is kept.
            if (currentPath.contains(".jpg")) {
                imagePaths.add(currentPath);
            }
        }
        return imagePaths;
    }

    private void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        findViewById(R.id.tv_check_us).setOnClickListener(v -> sendDicomRequest());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinmingyi_us);
        initListeners();
        // Handles the case where the callback itself launches this activity. Later callbacks to a
        // running instance arrive through onNewIntent.
        handleCallback(getIntent());
    }

    /**
     * 处理超声应用的回调：结果码和图像目录
     */
    private void handleCallback(Intent intent) {
        // An intent lacking an action or extras, such as a plain in-app launch, is ignored and the
        // check area stays visible.
        if (intent != null && intent.getAction() != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();

            String uuidKey = "com.jishimed.order.uuid";
            String sendUUID = extras.getString(uuidKey, "-1");

            String uuidValueKey = "com.jishimed.order.uuid";
            String uuidValue = extras.getString(uuidValueKey, "-1");

            String callbackPathKey = "com.jishimed.order.callback.path";
            String imageDirPath = extras.getString(callbackPathKey, "");

            String resultKey = "com.jishimed.order.callback.result";
            // getInt yields 0 when the key is absent, so a callback with no result is reported as
            // a user cancel.
            int result = extras.getInt(resultKey);
            // 0 is cancel, -1 bad launch parameters, -2 imaging error, and any positive value
            // success. Any other negative is a generic failure, e.g. 3 shows the images and -5
            // shows "检查失败".
            if (result == 0) {
                ToastUtils.show("用户取消，未保存图像");
            } else if (result == -1) {
                ToastUtils.show("启动参数错误");
            } else if (result == -2) {
                ToastUtils.show("打图执行错误");
            } else if (result > 0) {
                ToastUtils.show("检查成功");
                showImages(imageDirPath);
            } else {
                ToastUtils.show("检查失败");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("有新intent");
        // Replaces the stored intent so later getIntent calls see this callback instead of the
        // original launch.
        setIntent(intent);
        handleCallback(intent);
    }

    /**
     * Each cell shows only the preview. The shadow, progress and delete overlays in the shared
     * item layout are hidden for every item.
     */
    public class ImageAdapter extends BaseListAdapter<String> {
        public ImageAdapter(Context context, List<String> imageUrls, @LayoutRes int layoutId, String
                case4) {
            super(context, imageUrls, layoutId);
        }

        @Override
        public void convertItem(AdapterViewHolder contentHolder, String url) {
            //动态设置imageWebView的参数
            View imageFrame = contentHolder.getView(R.id.fl_image);
            LayoutUtils.setItemSize(context, imageFrame, 3);

            ImageView previewImageView = contentHolder.getView(R.id.iv_item_record_add_photo);
            View shadowView = contentHolder.getView(R.id.fl_item_record_add_photo_shadow);
            TextView progressTextView = contentHolder.getView(R.id.tv_item_record_add_photo_progress);
            ImageView deleteImageView = contentHolder.getView(R.id.iv_item_record_add_photo_delete);

            shadowView.setVisibility(View.GONE);
            progressTextView.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.GONE);
            // Only a non-empty path is handed to the loader.
            if (!StringUtils.isEmpty(url)) {
                TextViewUtils.loadImage(url, previewImageView);
            }
        }
    }
}
