/*
 * Wraps the consultation server's academic-circle and specialty-union endpoints behind one eagerly
 * created singleton. Each method builds a URL from ServerConfig, sends it through the shared
 * VolleyClient, parses the reply with Gson into a ResponseMessage of the expected payload type,
 * and reports to the caller's ResultCallback. A reply counts as success only when its code is "OK"
 * and its message is exactly "success"; any other reply passes the server's message to onFailure,
 * and network errors pass the Volley error message. The methods keep no state of their own, so
 * they can be called in any order.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalHelper;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.AcademicCommentBean;
import com.elviro.annetconsultation.bean.LeagueUnionBean;
import com.elviro.annetconsultation.bean.LikesBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcademicService {

    /**
     * Created when the class loads, so getInstance needs no locking and always returns this same
     * object.
     */
    private static final AcademicService instance = new AcademicService();

    private AcademicService() {}

    public static AcademicService getInstance() {
        return instance;
    }

    /**
     * 获取学术圈列表
     */
    public void getAcademicList(String deptCode, int page, int count, final ResultCallback listener) {
        // Paging values go into the path rather than a body; for example deptCode "A1", page 2 and
        // count 20 give apiBaseUrl + "/academic/list/A1/2/20".
        String url = ServerConfig.apiBaseUrl + "/academic/list/" + deptCode + "/" + page + "/" + count;
        VolleyClient.getInstance().postEmpty(url, response -> {
            // Any progress dialog the caller opened is closed as soon as a reply arrives, before
            // the reply is checked.
            CommonHelper.dismissProgressDialog();
            LogUtil.log(ControlHospitalHelper.class, response.toString());
            // The anonymous TypeToken subclass keeps the generic List<AcademicBean> type, so Gson
            // builds AcademicBean items instead of untyped maps.
            ResponseMessage<List<AcademicBean>> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<List<AcademicBean>>>() {
            }.getType());
            if (responseMessage.getCode().equals("OK")
                    && "success".equals(responseMessage.getMessage())) {
                List<AcademicBean> academicBeans = responseMessage.getData();
                // A successful reply with a null or zero-length list is still reported as a
                // failure with a fixed message, so onSuccess here only ever receives a non-empty
                // list.
                if (academicBeans != null && academicBeans.size() >= 1) {
                    listener.onSuccess(academicBeans);
                } else {
                    listener.onFailure("获取学术圈列表为空！");
                }
            } else {
                LogUtil.log(responseMessage.getMessage());
                listener.onFailure(responseMessage.getMessage());
            }
        }, error -> {
            LogUtil.logException(error);
            listener.onFailure(error.getMessage());
        });
    }

    /**
     * 创建学术圈评论
     */
    public void postComment(AcademicCommentBean comment, final ResultCallback listener) {
        // All six comment fields are sent as form parameters; parentName and parentUserId identify
        // the comment being replied to and are passed as the bean holds them.
        Map<String, String> params = new HashMap<>();
        params.put("academicId", comment.getAcademicId());
        params.put("name", comment.getName());
        params.put("userId", comment.getUserId());
        params.put("content", comment.getContent());
        params.put("parentName", comment.getParentName());
        params.put("parentUserId", comment.getParentUserId());

        String url = ServerConfig.apiBaseUrl + "/academic/comment/create/";
        VolleyClient.getInstance().postMap(url, response -> {
            LogUtil.log(response.toString());
            ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            if (responseMessage.getCode().equals("OK")
                    && "success".equals(responseMessage.getMessage())) {
                // The caller gets no payload from the create call, so onSuccess receives null, and
                // the toast is shown after the callback returns.
                listener.onSuccess(null);
                ToastUtil.showToast("发布学术圈评论成功！");
            } else {
                LogUtil.log(responseMessage.getMessage());
                listener.onFailure(responseMessage.getMessage());
            }
        }, error -> {
            LogUtil.logException(error);
            listener.onFailure(error.getMessage());
        }, params);
    }

    /**
     * 点赞学术圈
     */
    public void likeAcademic(String academicId, String userId, final ResultCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("academicId", academicId);
        params.put("userId", userId);
        String url = ServerConfig.apiBaseUrl + "/academic/likes/";
        VolleyClient.getInstance().postMap(url, response -> {
            LogUtil.log(response.toString());
            ResponseMessage<LikesBean> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<LikesBean>>() {
            }.getType());
            if (responseMessage.getCode().equals("OK")
                    && "success".equals(responseMessage.getMessage())) {
                // On success the caller receives the LikesBean parsed from the reply's data, which
                // is null if the reply carried no data.
                listener.onSuccess(responseMessage.getData());
            } else {
                listener.onFailure(responseMessage.getMessage());
            }
        }, error -> listener.onFailure(error.getMessage()), params);
    }

    /**
     * 获取专科联盟列表
     */
    public void getLeagueUnionList(final ResultCallback listener) {
        // This reads a static JSON file under mediaUrl with a GET, yet expects the same
        // ResponseMessage envelope with code and message as the API calls.
        String url = ServerConfig.mediaUrl + "/videoList/union.json";
        VolleyClient.getInstance().getJson(url, response -> {
            CommonHelper.dismissProgressDialog();
            LogUtil.log(ControlHospitalHelper.class, response.toString());
            ResponseMessage<List<LeagueUnionBean>> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<List<LeagueUnionBean>>>() {
            }.getType());
            if (responseMessage.getCode().equals("OK")
                    && "success".equals(responseMessage.getMessage())) {
                List<LeagueUnionBean> unionBeans = responseMessage.getData();
                if (unionBeans != null && unionBeans.size() > 0)
                    listener.onSuccess(unionBeans);
                else
                    listener.onFailure("专科联盟列表为空");
            } else {
                LogUtil.log(responseMessage.getMessage());
                listener.onFailure(responseMessage.getMessage());
            }
        }, error -> {
            LogUtil.logException(error);
            listener.onFailure(error.getMessage());
        });

    }

    /**
     * 发布学术圈动态（分享病人或自定义病历）
     */
    public void publish(AcademicBean academic, final ResultCallback listener) {
        String url = ServerConfig.apiBaseUrl + "/academic/publish";
        // The whole AcademicBean is handed to postObject as the request payload, rather than being
        // split into form fields as postComment does.
        VolleyClient.getInstance().postObject(url, response -> {
            LogUtil.log(response.toString());
            ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            // Comparing against the constants first means a reply whose code is null goes to
            // onFailure instead of throwing inside the listener.
            if ("OK".equals(responseMessage.getCode()) && "success".equals(responseMessage.getMessage())) {
                listener.onSuccess(responseMessage.getData());
            } else {
                listener.onFailure(responseMessage.getMessage());
            }
        }, error -> {
            LogUtil.logException(error);
            listener.onFailure(error.getMessage());
        }, academic);
    }
}
