/*
 * Calls a SOAP web service on an AsyncTask background thread and returns the first property of the
 * response as a string, or an empty string when the call fails. executeProxy() refuses to start
 * when offline. Otherwise callWebService() takes three arguments: a request type, parameter names
 * and parameter values. It asks SoapRequest to build the endpoint details and passes them to
 * getJsonFromWebService(), which makes the ksoap2 call. Results that don't parse into a successful
 * RequestNetDataBean are logged with the method name and the request type.
 */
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 作用:WebService接口
 */
@SuppressWarnings("rawtypes")
public class WebServiceTask<Params> extends AsyncTask<Params, Void, String> {

    @Override
    protected String doInBackground(Params... args) {
        return callWebService(args);
    }

    /**
     * 执行
     */
    public final AsyncTask<Params, Void, String> executeProxy(Params... args) {
        // 检查网络是否可用
        Context context = CCPApplication.getInstance().getApplicationContext();
        // When offline, an error is shown and null is returned instead of a task, so callers must
        // allow for null.
        if (!NetworkUtil.isConnected(context)) {
            CommonHelper.showNetworkError(context);
            return null;
        }
        // An AsyncTask instance runs only once, so each call needs a new WebServiceTask.
        return super.execute(args);
    }

    /**
     * 调用接口
     */
    protected String callWebService(Params... args) {
        String result = "";
        // A null argument array gives the empty string without any network call.
        if (args == null) {
            return result;
        }
        // The type is converted to text and then parsed, so an Integer 3 or a String "3" both give
        // 3; non-numeric text throws NumberFormatException.
        int type = Integer.parseInt(String.valueOf(args[0]));
        // The second and third arguments must be String arrays, or the cast throws
        // ClassCastException.
        String[] paramNames = (String[]) args[1];
        String[] paramValues = (String[]) args[2];
        SoapRequest soapRequest = new SoapRequest();
        // The request returned by buildRequest replaces the empty instance, and its getters supply
        // every call detail below.
        soapRequest = soapRequest.buildRequest(type, paramNames, paramValues);
        result = getJsonFromWebService(soapRequest.getNamespace(), soapRequest.getWsdlUrl(),
                soapRequest.getSoapAction(), soapRequest.getMethodName(), soapRequest.getParamNames(),
                soapRequest.getParamValues(), soapRequest.isSecured(), soapRequest.getVersion());
        // Successful responses are not logged; a result that doesn't parse, or parses without
        // success, is logged together with the raw text.
        RequestNetDataBean requestNetDataBean = JsonUtil.fromJson(result);
        if (requestNetDataBean != null && requestNetDataBean.checkRequestSucces()){
            // 请求返回成功，不用走外层
        } else {
            LogUtil.log(WebServiceTask.class, "调用接口:" + soapRequest.getMethodName() + "（"+args[0] +"）;返回结果：" + result);
        }
        return result;
    }

    /**
     * 服务中获取数据
     */
    protected String getJsonFromWebService(String namespace, String wsdlUrl, String soapAction,
                                           String methodName, String[] paramNames, String[] paramValues,
                                           boolean isSecured, String version) {

        SoapObject request;
        SoapObject response;
        HttpTransportSE transport;

        // One SOAP request object named by namespace and method name; each parameter is added as a
        // property below.
        request = new SoapObject(namespace, methodName);
        if (paramNames != null) {
            for (int i = 0; i < paramNames.length; i++) {
                // The two arrays are paired by index. The array passed as paramValues must be
                // at least as long as paramNames.
                request.addProperty(paramNames[i], paramValues[i]);
            }
        }
        SoapSerializationEnvelope envelope;
        // Version "10" selects VER10 and "11" selects VER11. Any other value, null included, selects
        // VER12.
        if ("10".equals(version)) {
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        } else if ("11".equals(version)) {
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        } else {
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        }
        // The HTTP transport uses a 5000 ms timeout.
        transport = new HttpTransportSE(wsdlUrl, 5000);
        envelope.bodyOut = request;
        // ksoap2's dotNet switch follows the isSecured flag from SoapRequest.
        envelope.dotNet = isSecured;
        envelope.setOutputSoapObject(request);
        try {
            // 调用请求的数据
            transport.call(soapAction, envelope);
            // A body that isn't a SoapObject makes this cast throw, which is handled like any
            // other call failure and returns an empty string.
            response = (SoapObject) envelope.bodyIn;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        if (response != null) {
            try {
                response.getPropertyCount();
                // Only the first property is returned; if it can't be read, the exception is
                // printed and the method falls through to the empty string.
                return response.getProperty(0).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
