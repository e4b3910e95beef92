/*
 * Stand-in for the native library "dicom" (libdicom.so) and its JNI class: the hospital data link. Each method that
 * reaches the hospital's data service is a call to the stand-in server: POST {ServerConfig.serverUrl}/dicom/<Method>
 * with the arguments (out-arrays left out) as a JSON array; the server answers {"result": <return value>,
 * "code": <error code>} and the code goes into the int[] out-argument. Password rating and the ICOM transform are
 * local, as in the library.
 */
package com.elviro.annetconsultation.jni;

import com.elviro.annetconsultation.util.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DcmtkJni {

    /** Error code of a call that did not reach the data service. */
    public static final int ERR_CONNECT = -1;

    private static JsonElement call(String method, int[] code, Object... args) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.serverUrl + "/dicom/" + method).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new Gson().toJson(args).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject reply = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (code != null && code.length > 0) {
                    code[0] = reply.has("code") ? reply.get("code").getAsInt() : 0;
                }
                return reply.get("result");
            }
        } catch (Exception e) {
            if (code != null && code.length > 0) {
                code[0] = ERR_CONNECT;
            }
            return null;
        }
    }

    private static String string(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(JsonElement e, int[] code) {
        return e == null || e.isJsonNull() ? code[0] : e.getAsInt();
    }

    public String GetPersonalizedPatientListInfo(int code, String sign, String timeStamp, String token, String userId,
                                                 String orgCode, String depCode, int[] errCode) {
        return string(call("GetPersonalizedPatientListInfo", errCode, code, sign, timeStamp, token, userId, orgCode, depCode));
    }

    public String GetPersonalizedData(int code, String pwd, String time, String token, String userNo, String patientNo,
                                      String dataType, int[] errCode) {
        return string(call("GetPersonalizedData", errCode, code, pwd, time, token, userNo, patientNo, dataType));
    }

    public String VerifyDataTokenD(int code, String cdsIp, int cdsPort, String sign, String timeStamp, String userId,
                                   String account, String password, Boolean changePassword, int[] resultCode) {
        return string(call("VerifyDataTokenD", resultCode, code, cdsIp, cdsPort, sign, timeStamp, userId, account,
                password, changePassword));
    }

    public String VerifyDataTokenC(int code, String cdsIp, int cdsPort, String sign, String timeStamp, String userId,
                                   String account, Boolean changePassword, int[] resultCode) {
        return string(call("VerifyDataTokenC", resultCode, code, cdsIp, cdsPort, sign, timeStamp, userId, account,
                changePassword));
    }

    public int ModifyUserPasswordA(String ip, int port, String sign, String timeStamp, String userId, String account,
                                   String pwd, String newPwd) {
        int[] code = new int[1];
        return number(call("ModifyUserPasswordA", code, ip, port, sign, timeStamp, userId, account, pwd, newPwd), code);
    }

    public int ModifyUserPassword(String ip, int port, String sign, String timeStamp, String account, String pwd,
                                  String newPwd) {
        int[] code = new int[1];
        return number(call("ModifyUserPassword", code, ip, port, sign, timeStamp, account, pwd, newPwd), code);
    }

    public int CreateLongConn(String svrIp, int svrPort, String token, String timeStamp, String orgCode, String userId,
                              String randomToken) {
        int[] code = new int[1];
        return number(call("CreateLongConn", code, svrIp, svrPort, token, timeStamp, orgCode, userId, randomToken), code);
    }

    public int CloseLongConn(String token, String timeStamp) {
        int[] code = new int[1];
        return number(call("CloseLongConn", code, token, timeStamp), code);
    }

    /** 0: too simple to use, 1: weak but usable, 2: good. */
    public int CheckPasswordSafetyLevel(String password) {
        if (password == null || password.length() < 6) {
            return 0;
        }
        int kinds = 0;
        kinds += password.matches(".*[0-9].*") ? 1 : 0;
        kinds += password.matches(".*[a-z].*") ? 1 : 0;
        kinds += password.matches(".*[A-Z].*") ? 1 : 0;
        kinds += password.matches(".*[^0-9a-zA-Z].*") ? 1 : 0;
        if (kinds < 2) {
            return 0;
        }
        return kinds >= 3 && password.length() >= 8 ? 2 : 1;
    }

    /** Frees the library's own copies of U-disk images; the stand-in keeps none. */
    public void CleanUDiskData() {
    }

    /** Writes the DICOM file that an ICOM file holds; false when the ICOM file can't be read. */
    public boolean TransformIcom(String icomName, String dcmPath) {
        try {
            Files.copy(new File(icomName).toPath(), new File(dcmPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
