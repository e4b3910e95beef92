/*
 * Runs blocking CDS requests and puts the parsed replies into the in-memory CDS store. Each data
 * request goes through load, which picks the patient key for the index and parses into the typed
 * store. load then calls fetch, which builds the URL, runs the call with OkHttp and turns the JSON
 * reply into a CDSRequestResult. For any index other than 0, requestPatientInfo has to run before
 * the load methods, because that is where the key gets recorded. Any exception, whether from the
 * network, malformed JSON or parsing, becomes code -1 with the exception text as the message.
 */
package com.elviro.annetconsultation.core;

import android.net.Uri;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.Entrust;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.util.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全景病历数据（CDS）的阻塞式请求，在工作线程调用；结果写入 CdsDataManager。
 * 应答 {"code":0|57,"message":…,"data":…}；索引 0 的病人由 PatientPrefs 的缓存键确定，其他索引（1 为会诊病人）由 requestPatientInfo 选定
 */
public class CdsRequestManager {
    private static final CdsRequestManager INSTANCE = new CdsRequestManager();
    /**
     * Gson instances are thread-safe, so this one shared instance serves every worker thread.
     */
    private static final Gson GSON = new Gson();
    /**
     * One shared OkHttp client, so connections and threads are pooled across all calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** 各索引由 requestPatientInfo 选定的病人缓存键 */
    private static final Map<Integer, String> KEYS = Collections.synchronizedMap(new HashMap<>());

    public static CdsRequestManager getInstance() {
        return INSTANCE;
    }

    public static CDSRequestResult requestPatientInfo(String cachedKey, int index) {
        // The key is recorded before the fetch, so it stays in place even if the request fails;
        // the patient info itself is not cached and only comes back in the result's data.
        KEYS.put(index, cachedKey);
        return fetch("patientInfo", cachedKey, null, null);
    }

    public CDSRequestResult requestBaseInfo(int page, String type, int index) {
        // The unchecked cast holds because load parses with exactly this TypeToken before it calls
        // the store.
        return load("baseInfo", index, new TypeToken<LinkedHashMap<String, String>>() { }.getType(),
                data -> cds().baseInfo.put(index, (LinkedHashMap<String, String>) data));
    }

    public CDSRequestResult requestLisTimeData(int index) {
        return load("lisTime", index, new TypeToken<LinkedHashMap<String, List<LisTimeBean>>>() { }.getType(),
                data -> cds().lisTimeData.put(index, (LinkedHashMap<String, List<LisTimeBean>>) data));
    }

    public CDSRequestResult requestLisData(int page, String type, int index) {
        return load("lis", index, new TypeToken<List<LisDataBean>>() { }.getType(),
                data -> cds().lisData.put(index, (List<LisDataBean>) data));
    }

    public CDSRequestResult requestAdvice(int page, String type, int index) {
        return load("advice", index, new TypeToken<List<Entrust>>() { }.getType(),
                data -> cds().advice.put(index, (List<Entrust>) data));
    }

    public CDSRequestResult requestPacs(int page, String type, int index) {
        return load("pacs", index, new TypeToken<LinkedHashMap<String, List<PACSDetailedBean>>>() { }.getType(),
                data -> cds().pacs.put(index, (LinkedHashMap<String, List<PACSDetailedBean>>) data));
    }

    public CDSRequestResult requestEmrList(String type, int index) {
        return load("emrList", index, new TypeToken<List<EmrListBean>>() { }.getType(),
                data -> cds().emrList.put(index, (List<EmrListBean>) data));
    }

    /**
     * CDS 1.0 的病历，同时取出首次病程
     */
    public CDSRequestResult requestEmr(int page, String type, int index) {
        CDSRequestResult result = load("emr", index, new TypeToken<List<EmrBean>>() { }.getType(),
                data -> cds().emrs.put(index, (List<EmrBean>) data));
        // The first course is fetched only after the record list succeeded; if the list failed,
        // its result is returned and the first course is left as it was.
        if (result.getCode() == 0) {
            // Uses the index-0 patient key whatever index was passed, and writes the single shared
            // first-course field.
            CDSRequestResult course = fetch("firstCourse", PatientPrefs.getCachedKey(), null,
                    data -> cds().firstCourse = GSON.fromJson(data, EmrFirstCourseBean.class));
            // A failed first-course fetch overrides the successful list result, so callers see a
            // non-zero code even though emrs was already updated.
            if (course.getCode() != 0) {
                return course;
            }
        }
        return result;
    }

    /**
     * 病历文书内容："1" 病情摘要，"2" 首次病程；data 为文本
     */
    public CDSRequestResult requestRecordContent(String type) {
        // Nothing is stored; the text comes back only in the result's data, and type is appended
        // as a type query parameter.
        return fetch("record", PatientPrefs.getCachedKey(), type, null);
    }

    public String getDiseaseRoundUrl(String depCode) {
        // A null department code becomes an empty parameter; for example, "A 1" is encoded as
        // "A%201".
        return ServerConfig.serverUrl + "/cds/diseaseRound?depCode=" + Uri.encode(depCode == null ? "" : depCode);
    }

    /**
     * Receives the value load has already parsed to the requested type.
     */
    private interface Store {
        void put(Object data);
    }

    /**
     * Receives the raw data element from fetch, which lets requestEmr parse the first course
     * itself.
     */
    private interface JsonStore {
        void put(JsonElement data);
    }

    private static CdsDataManager cds() {
        return CdsDataManager.getInstance();
    }

    private static CDSRequestResult load(String kind, int index, Type type, Store store) {
        // Index 0 always reads the key saved with the current patient; any other index uses the
        // key recorded by requestPatientInfo, and a missing one becomes null, which fetch sends as
        // an empty key.
        return fetch(kind, index == 0 ? PatientPrefs.getCachedKey() : KEYS.get(index), null, data -> {
            // Parsing happens before the lock is taken, so a slow parse does not hold up readers
            // of the store.
            Object value = GSON.fromJson(data, type);
            // Locks the same monitor that the store's synchronized getters and clear use, so a put
            // cannot interleave with them.
            synchronized (cds()) {
                store.put(value);
            }
        });
    }

    private static CDSRequestResult fetch(String kind, String key, String type, JsonStore store) {
        CDSRequestResult result = new CDSRequestResult();
        // For example, kind "lis" with key "P 1" and no type gives serverUrl +
        // "/cds/lis?key=P%201".
        String url = ServerConfig.serverUrl + "/cds/" + kind + "?key=" + Uri.encode(key == null ? "" : key)
                + (type == null ? "" : "&type=" + type);
        // try-with-resources closes the response, and with it the connection, on every path.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // A missing body, a reply that is not a JSON object or a missing "code" field throws,
            // and the catch below reports it as code -1.
            JsonObject o = JsonParser.parseString(response.body().string()).getAsJsonObject();
            result.setCode(o.get("code").getAsInt());
            result.setMessage(o.has("message") ? o.get("message").getAsString() : "");
            JsonElement data = o.get("data");
            // Data is kept only for code 0 with non-null data; for any other code, such as 57,
            // data stays unset and the store is not called.
            if (result.getCode() == 0 && data != null && !data.isJsonNull()) {
                // String data is unwrapped, so text comes back without quotes; objects and arrays
                // come back as JSON text.
                result.setData(data.isJsonPrimitive() ? data.getAsString() : data.toString());
                // If parsing inside the store throws, the catch turns the result into -1 even
                // though its data was already set.
                if (store != null) {
                    store.put(data);
                }
            }
        } catch (Exception e) {
            result.setCode(-1);
            result.setMessage(e.toString());
        }
        return result;
    }
}
