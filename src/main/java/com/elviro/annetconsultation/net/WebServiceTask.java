package com.elviro.annetconsultation.net;

import android.content.Context;
import android.os.AsyncTask;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.engine.SoapRequest;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.NetworkUtil;

import org.b.a.k;

/**
 * 作用:WebService接口
 */
@SuppressWarnings("rawtypes")
public class WebServiceTask<Params> extends AsyncTask<Params, Void, String> {

    @Override
    protected String doInBackground(Params... objects) {
        return callWebService(objects);
    }

    /**
     * 执行
     */
    public final AsyncTask<Params, Void, String> executeProxy(Params... objects) {
        // 检查网络是否可用
        Context context = CCPApplication.getInstance().getApplicationContext();
        if (!NetworkUtil.isConnected(context)) {
            CommonHelper.showNetworkError(context);
            // Returns null instead of a task when offline, so callers must check for null before
            // using the result.
            return null;
        }
        return super.execute(objects);
    }

    /**
     * 调用接口
     */
    protected String callWebService(Params... objects) {
        // An empty string is returned for a null argument array and for any call failure.
        String result = "";
        if (objects == null) {
            return result;
        }
        // Arguments are positional. [0] is the request type, any object whose text is an integer.
        // [1] holds parameter names and [2] holds parameter values.
        int type = Integer.parseInt(String.valueOf(objects[0]));
        String[] paramNames = (String[]) objects[1];
        String[] paramValues = (String[]) objects[2];
        SoapRequest soapRequest = new SoapRequest();
        soapRequest = soapRequest.buildRequest(type, paramNames, paramValues);
        result = getJsonFromWebService(soapRequest.getNamespace(), soapRequest.getWsdlUrl(),
                soapRequest.getOperation(), soapRequest.getServiceBaseUrl(), soapRequest.getParamValues(),
                soapRequest.getParamNames(), soapRequest.isSecured(), soapRequest.getVersion());
        RequestNetDataBean requestNetDataBean = JsonUtil.fromJson(result);
        // Only failed or unparsable responses are logged.
        if (requestNetDataBean != null && requestNetDataBean.checkRequestSucces()){
            // 请求返回成功，不用走外层
        } else {
            LogUtil.log(WebServiceTask.class, "调用接口:" + soapRequest.getServiceBaseUrl() + "（"+objects[0] +"）;返回结果：" + result);
        }
        return result;
    }

    /**
     * 服务中获取数据
     */
    protected String getJsonFromWebService(String sPackageName, String sWsdlUrl, String sMethodName,
                                           String sheBeiId, String[] strRequestArr, String[] strResponseArr,
                                           boolean isSecured, String version) {

        org.b.a.i request;
        org.b.a.i response;
        org.b.b.b ht;

        request = new org.b.a.i(sPackageName, sheBeiId);
        if (strRequestArr != null) {
            for (int i = 0; i < strRequestArr.length; i++) {
                // The two arrays are paired by index. The array passed as strResponseArr must be
                // at least as long as strRequestArr.
                request.b(strRequestArr[i], strResponseArr[i]);
            }
        }
        k envelope;
        // Version "10" selects 100 and "11" selects 110. Any other value, null included, selects
        // 120.
        if ("10".equals(version)) {
            envelope = new k(100);
        } else if ("11".equals(version)) {
            envelope = new k(110);
        } else {
            envelope = new k(120);
        }
        ht = new org.b.b.b(sWsdlUrl, 5000);
        envelope.b = request;
        envelope.q = isSecured;
        envelope.a(request);
        try {
            // 调用请求的数据
            ht.a(sMethodName, envelope);
            response = (org.b.a.i) envelope.a;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A call error gives an empty string, the same as a null response.
            return "";
        }
        if (response != null) {
            try {
                response.h_();
                Object ob = response.a_(0);
                return ob.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
