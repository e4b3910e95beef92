/*
 * Client for the backend's photo endpoints, plus a file upload through FileUploader. Each public
 * method builds a URL from ServerConfig.apiBaseUrl, sends it through the shared VolleyClient, and
 * parses the JSON reply with Gson into a ResponseMessage whose data type is fixed by a TypeToken.
 * A reply counts as success only when its code is "OK" and its message is exactly "success". What
 * happens on any other reply differs by method: some call onFailure, some call onSuccess(null),
 * and some only show a toast. Transport errors are logged, and in most methods they go to
 * onFailure with the Volley error message. savePhotoAttachmentLinks and uploadPhotoAttachment work
 * on an attachment that already has an id or a remote URL; those come from createPhotoAttachment
 * or the lookup methods.
 */
package com.elviro.annetconsultation.engine;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.TempPhotoLabel;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util.FileUploader;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PhotoService {
    /**
     * Eagerly created shared instance. The field is package-visible and not final, so code in this
     * package could replace it.
     */
    static PhotoService instance = new PhotoService();

    public static PhotoService getInstance() {
        return instance;
    }

    private PhotoService() {
    }

    //保存拍照标签
    public void savePhotoLabel(PhotoLabel label, final ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", label.getUserId());
        params.put("name", label.getName());
        params.put("isPublic", label.getIsPublic());
        VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/photo/savePhotoLabel", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(PhotoService.class, response.toString());

                // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson
                // builds a PhotoLabel for data instead of a generic map.
                ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<PhotoLabel>>() {
                }.getType());
                // Both checks must hold; a reply with code "OK" and any other message takes the
                // else branch.
                if (responseMessage.getCode().equals("OK") && "success".equals
                        (responseMessage.getMessage())) {
                    PhotoLabel savedLabel = (PhotoLabel) responseMessage.getData();
                    if (savedLabel != null) {
                        callback.onSuccess(savedLabel);
                    }
                } else {
                    ToastUtil.showToast("失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(PhotoService.class, error);
                callback.onFailure("");
            }
        }, params);
    }

    //获取拍照标签
    public void getPhotoLabels(String patientId, final ResultCallback callback) {
        // patientId is appended to the path as it is, with no URL encoding.
        String url = ServerConfig.apiBaseUrl + "/photo/getPhotoLabels/" + patientId;
        VolleyClient.getInstance().getJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(PhotoService.class, response.toString());
                ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<ArrayList<PhotoLabel>>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK") && "success".equals
                        (responseMessage.getMessage())) {
                    callback.onSuccess(responseMessage.getData());
                } else {
                    callback.onFailure("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(PhotoService.class, error);
                callback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Fetches the template list. A non-success reply only shows a toast, while a transport error
     * goes to onFailure.
     */
    public void getPhotoTemplates(final ResultCallback callback) {
        VolleyClient.getInstance().getJson(ServerConfig.apiBaseUrl + "/photo/getPhotoTemplate", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(PhotoService.class, response.toString());
                ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<ArrayList<PhotoTemplateBean>>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK") && "success".equals
                        (responseMessage.getMessage())) {
                    callback.onSuccess(responseMessage.getData());
                } else {
                    ToastUtil.showToast("获取失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(PhotoService.class, error);
                callback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Posts the attachment's seven fields, passing the photoLabels list object as it is. The
     * callback receives the created attachment parsed from the reply.
     */
    public void createPhotoAttachment(PhotoModeAttachment attachment, final ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("attachmentOwner", attachment.getAttachmentOwner());
        params.put("attachmentType", attachment.getAttachmentType());
        params.put("attachmentUrl", attachment.getAttachmentUrl());
        params.put("orgCode", attachment.getOrgCode());
        params.put("patientSno", attachment.getPatientSno());
        params.put("photoLabels", attachment.getPhotoLabels());
        params.put("remark", attachment.getRemark());
        VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/photo/createPhotoAttachment", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(PhotoService.class, response.toString());

                ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<PhotoModeAttachment>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK") && "success".equals
                        (responseMessage.getMessage())) {
                    callback.onSuccess(responseMessage.getData());
                } else {
                    callback.onFailure("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(PhotoService.class, error);
                callback.onFailure(error.getMessage());
            }
        }, params);
    }

    //获取病人拍照附件
    public void getPhotoAttachmentsByPatient(String orgCode, String patientSno, final ResultCallback callback) {
        // For orgCode "H01" and patientSno "123" this requests
        // .../photo/getPhotoAttachmentByPatient/H01/123.
        String url = ServerConfig.apiBaseUrl + "/photo/getPhotoAttachmentByPatient/" + orgCode + "/" + patientSno;
        VolleyClient.getInstance().getJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(PhotoService.class, response.toString());
                ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<ArrayList<PhotoModeAttachment>>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK") && "success".equals
                        (responseMessage.getMessage())) {
                    callback.onSuccess(responseMessage.getData());
                } else {
                    // A non-success reply is reported as onSuccess(null), so callers must accept a
                    // null list. Only transport errors reach onFailure.
                    callback.onSuccess(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(PhotoService.class, error);
                callback.onFailure(error.getMessage());
            }
        });
    }

    //获取拍照附件
    public void getPhotos(String userId, final ResultCallback callback) {
        String url = ServerConfig.apiBaseUrl + "/photo/getPhotos/" + userId;
        VolleyClient.getInstance().getJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(PhotoService.class, response.toString());
                ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<ArrayList<PhotoModeAttachment>>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK") && "success".equals
                        (responseMessage.getMessage())) {
                    callback.onSuccess(responseMessage.getData());
                } else {
                    // As in the patient lookup, a non-success reply yields onSuccess(null) rather
                    // than a failure.
                    callback.onSuccess(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(PhotoService.class, error);
                callback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Replaces the label links of one attachment by posting a JSON array to a URL that ends in the
     * attachment id. getPhotoLabels must not return null, or the loop below throws.
     */
    public void savePhotoAttachmentLinks(PhotoModeAttachment attachment, final ResultCallback callback) {
        String url = ServerConfig.apiBaseUrl + "/photo/savePhotoAttachmentLinks/" + attachment.getId();
        ArrayList<PhotoLabel> photoLabels = attachment.getPhotoLabels();
        ArrayList<TempPhotoLabel> tempPhotoLabels = new ArrayList<>();
        // One link entry per label. An attachment with id A and labels 1 and 2 produces the
        // entries (A,1) and (A,2).
        for (PhotoLabel label : photoLabels) {
            TempPhotoLabel tempPhotoLabel = new TempPhotoLabel();
            tempPhotoLabel.setAttachmentId(attachment.getId());
            tempPhotoLabel.setPhotoLabelId(label.getId());
            tempPhotoLabels.add(tempPhotoLabel);
        }
        GsonBuilder builder = new GsonBuilder();
        // Only the TempPhotoLabel fields marked with Gson's @Expose are serialized; all others are
        // left out of the body.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String body = gson.toJson(tempPhotoLabels);
        // Gson renders an empty list as "[]", so an attachment with no labels still passes this
        // check and posts "[]".
        if(StringUtil.isEmpty(body)){
            return;
        }
        VolleyClient.getInstance().postString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(PhotoService.class, response.toString());

                ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK") && "success".equals
                        (responseMessage.getMessage())) {
                    callback.onSuccess(null);
                } else {
                    // Failure paths close the progress dialog here, while the success path leaves
                    // that to the callback.
                    CommonHelper.dismissProgressDialog();
                    ToastUtil.showToast("标签保存失败");

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(PhotoService.class, error);
                CommonHelper.dismissProgressDialog();
                callback.onFailure(error.getMessage());
            }
        }, body);
    }

    //删除拍照附件
    public void deletePhotoAttachment(String photoAttachmentId, final ResultCallback callback) {
        // Deletion goes through a GET request with the attachment id in the path.
        String url = ServerConfig.apiBaseUrl + "/photo/deletePhotoAttachment/" + photoAttachmentId;
        VolleyClient.getInstance().getJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(PhotoService.class, response.toString());
                ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK") && "success".equals
                        (responseMessage.getMessage())) {
                    callback.onSuccess(null);
                } else {
                    ToastUtil.showToast("失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(PhotoService.class, error);
                callback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Passes the attachment's remote URL and local file path to FileUploader.upload. Upload
     * progress is ignored, and both outcomes reach the callback with a null payload.
     */
    public void uploadPhotoAttachment(PhotoModeAttachment attachment, ResultCallback callback) {
        FileUploader.upload(attachment.getAttachmentUrl(), attachment.getLocalPath(), new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long bytesWritten, long contentLength) {
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException error, ServiceException serviceError) {
                // Logs the client-side exception when there is one, otherwise the service
                // exception.
                LogUtil.log("上传失败" + (error != null ? error : serviceError));
                callback.onFailure(null);

            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtil.log("上传成功" + result.toString());
                callback.onSuccess(null);
            }
        });
    }
}
