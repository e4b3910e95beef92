/* Stand-in for the VPN SDK's native library (libgarsadex.so), which cannot be had: the JNI functions of
 * com.garsadex.ssl.service.https.HttpRequest / HttpInputStream (an HTTP client handing on to libcurl) and of
 * com.garsadex.ssl.service.line.LineSelectionTask (a line selector that probes the one candidate address with a TCP
 * connect and reports through dispatchSelectLineSuccess / dispatchSelectLineFailed). No GM TLS: the GM version is kept. */
#include <jni.h>
#include <curl/curl.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

typedef struct {
    char *data;
    size_t len;
} buf_t;

typedef struct {
    CURL *curl;
    char *url;
    int post;
    char *form;                 /* url-encoded params of a POST */
    buf_t body;                 /* setPostBody / setPostData */
    int has_body;
    struct curl_slist *headers;
    curl_mime *mime;
    char *cookies;
    long gm_version;
    jobject weak_self;          /* the Java HttpRequest, for the callbacks */
    int has_target, has_source, has_progress, has_verifier;
    JNIEnv *env;                /* during perform */
    int performed;
    long code;
    buf_t resp;
    buf_t hdrs;
} req_t;

typedef struct {
    buf_t data;
    size_t pos;
} stream_t;

static void buf_add(buf_t *b, const char *p, size_t n) {
    b->data = realloc(b->data, b->len + n + 1);
    memcpy(b->data + b->len, p, n);
    b->len += n;
    b->data[b->len] = 0;
}

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jobject self_obj(req_t *r) {
    return r->weak_self ? (*r->env)->NewLocalRef(r->env, r->weak_self) : NULL;
}

static int call_int(req_t *r, const char *name, const char *sig, ...) {
    JNIEnv *env = r->env;
    jobject self = self_obj(r);
    if (!self) return -1;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
    va_list ap;
    va_start(ap, sig);
    jint ret = (*env)->CallIntMethodV(env, self, m, ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, self);
    return ret;
}

static void call_void(req_t *r, const char *name, const char *sig, ...) {
    JNIEnv *env = r->env;
    jobject self = self_obj(r);
    if (!self) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
    va_list ap;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, self, m, ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, self);
}

static char *encode_params(JNIEnv *env, CURL *curl, jobjectArray keys, jobjectArray values) {
    buf_t b = {0};
    buf_add(&b, "", 0);
    if (!keys || !values) return b.data;
    jsize n = (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < n; i++) {
        char *k = jstr(env, (*env)->GetObjectArrayElement(env, keys, i));
        char *v = jstr(env, (*env)->GetObjectArrayElement(env, values, i));
        char *ek = curl_easy_escape(curl, k, 0), *ev = curl_easy_escape(curl, v, 0);
        if (i) buf_add(&b, "&", 1);
        buf_add(&b, ek, strlen(ek));
        buf_add(&b, "=", 1);
        buf_add(&b, ev, strlen(ev));
        curl_free(ek);
        curl_free(ev);
        free(k);
        free(v);
    }
    return b.data;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    curl_global_init(CURL_GLOBAL_DEFAULT);
    return JNI_VERSION_1_6;
}

static jlong new_request(JNIEnv *env, jstring url, jobjectArray keys, jobjectArray values, int post) {
    req_t *r = calloc(1, sizeof(req_t));
    r->curl = curl_easy_init();
    r->post = post;
    char *u = jstr(env, url);
    char *params = encode_params(env, r->curl, keys, values);
    if (post) {
        r->url = u;
        r->form = params;
    } else {
        buf_t b = {0};
        buf_add(&b, u, strlen(u));
        if (*params) {
            buf_add(&b, strchr(u, '?') ? "&" : "?", 1);
            buf_add(&b, params, strlen(params));
        }
        r->url = b.data;
        free(u);
        free(params);
    }
    curl_easy_setopt(r->curl, CURLOPT_CONNECTTIMEOUT, 10L);
    curl_easy_setopt(r->curl, CURLOPT_LOW_SPEED_LIMIT, 1L);
    curl_easy_setopt(r->curl, CURLOPT_LOW_SPEED_TIME, 15L);
    curl_easy_setopt(r->curl, CURLOPT_NOSIGNAL, 1L);
    return (jlong)(intptr_t)r;
}

#define REQ(p) ((req_t *)(intptr_t)(p))
#define FN(name) Java_com_garsadex_ssl_service_https_HttpRequest_##name

JNIEXPORT jlong JNICALL FN(getNative)(JNIEnv *env, jclass c, jstring url, jobjectArray k, jobjectArray v) {
    return new_request(env, url, k, v, 0);
}

JNIEXPORT jlong JNICALL FN(postNative)(JNIEnv *env, jclass c, jstring url, jobjectArray k, jobjectArray v) {
    return new_request(env, url, k, v, 1);
}

JNIEXPORT void JNICALL FN(setPostBodyNative)(JNIEnv *env, jclass c, jlong p, jstring body) {
    char *s = jstr(env, body);
    free(REQ(p)->body.data);
    REQ(p)->body.data = s;
    REQ(p)->body.len = strlen(s);
    REQ(p)->has_body = 1;
}

JNIEXPORT void JNICALL FN(setPostDataNative)(JNIEnv *env, jclass c, jlong p, jbyteArray data) {
    req_t *r = REQ(p);
    jsize n = (*env)->GetArrayLength(env, data);
    free(r->body.data);
    r->body.data = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)r->body.data);
    r->body.len = n;
    r->has_body = 1;
}

JNIEXPORT void JNICALL FN(setPostFileNative)(JNIEnv *env, jclass c, jlong p, jobjectArray keys, jobjectArray values) {
    req_t *r = REQ(p);
    if (!r->mime) r->mime = curl_mime_init(r->curl);
    jsize n = (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < n; i++) {
        char *k = jstr(env, (*env)->GetObjectArrayElement(env, keys, i));
        char *v = jstr(env, (*env)->GetObjectArrayElement(env, values, i));
        curl_mimepart *part = curl_mime_addpart(r->mime);
        curl_mime_name(part, k);
        curl_mime_filedata(part, v);
        free(k);
        free(v);
    }
}

JNIEXPORT jlong JNICALL FN(setDataTargetNative)(JNIEnv *env, jclass c, jlong p, jlong weak, jboolean clear) {
    REQ(p)->weak_self = (jobject)(intptr_t)weak;
    REQ(p)->has_target = !clear;
    return clear ? 0 : p;
}

JNIEXPORT jlong JNICALL FN(setDataSourceNative)(JNIEnv *env, jclass c, jlong p, jlong weak, jboolean clear) {
    REQ(p)->weak_self = (jobject)(intptr_t)weak;
    REQ(p)->has_source = !clear;
    return clear ? 0 : p;
}

JNIEXPORT jlong JNICALL FN(setCertificateVerifierNative)(JNIEnv *env, jclass c, jlong p, jlong weak, jboolean clear) {
    REQ(p)->weak_self = (jobject)(intptr_t)weak;
    REQ(p)->has_verifier = !clear;
    return clear ? 0 : p;
}

JNIEXPORT void JNICALL FN(setDownloadProgressListenerNative)(JNIEnv *env, jclass c, jlong p, jlong weak, jboolean clear) {
    REQ(p)->weak_self = (jobject)(intptr_t)weak;
    REQ(p)->has_progress = !clear;
}

JNIEXPORT jlong JNICALL FN(createWeakGlobalRefNative)(JNIEnv *env, jclass c, jobject obj) {
    return (jlong)(intptr_t)(*env)->NewWeakGlobalRef(env, obj);
}

static size_t on_write(char *ptr, size_t size, size_t n, void *ud) {
    req_t *r = ud;
    size_t len = size * n;
    if (r->has_target) {
        jobject bb = (*r->env)->NewDirectByteBuffer(r->env, ptr, len);
        int w = call_int(r, "dispatchDataTargetOnWrite", "(Ljava/nio/ByteBuffer;)I", bb);
        (*r->env)->DeleteLocalRef(r->env, bb);
        return w < 0 ? 0 : len;
    }
    buf_add(&r->resp, ptr, len);
    return len;
}

static size_t on_header(char *ptr, size_t size, size_t n, void *ud) {
    req_t *r = ud;
    size_t len = size * n;
    if (len > 5 && strncmp(ptr, "HTTP/", 5) == 0) r->hdrs.len = 0; /* keep the last response's headers */
    buf_add(&r->hdrs, ptr, len);
    if (r->has_target && len > 15 && strncasecmp(ptr, "Content-Length:", 15) == 0) {
        call_void(r, "dispatchDataTargetSetSize", "(I)V", (jint)atoi(ptr + 15));
    }
    return len;
}

static size_t on_read(char *ptr, size_t size, size_t n, void *ud) {
    req_t *r = ud;
    jobject bb = (*r->env)->NewDirectByteBuffer(r->env, ptr, size * n);
    int got = call_int(r, "dispatchDataSourceOnRead", "(Ljava/nio/ByteBuffer;)I", bb);
    (*r->env)->DeleteLocalRef(r->env, bb);
    return got < 0 ? CURL_READFUNC_ABORT : (size_t)got;
}

static int on_progress(void *ud, curl_off_t dltotal, curl_off_t dlnow, curl_off_t ultotal, curl_off_t ulnow) {
    req_t *r = ud;
    return call_int(r, "dispatchProgressUpdated", "(JJ)I", (jlong)dlnow, (jlong)dltotal) < 0;
}

static void perform(JNIEnv *env, req_t *r) {
    if (r->performed) return;
    r->performed = 1;
    r->env = env;
    CURL *curl = r->curl;
    curl_easy_setopt(curl, CURLOPT_URL, r->url);
    curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, on_write);
    curl_easy_setopt(curl, CURLOPT_WRITEDATA, r);
    curl_easy_setopt(curl, CURLOPT_HEADERFUNCTION, on_header);
    curl_easy_setopt(curl, CURLOPT_HEADERDATA, r);
    if (r->cookies && *r->cookies) curl_easy_setopt(curl, CURLOPT_COOKIE, r->cookies);
    if (r->post) {
        if (r->mime) {
            char *save = strdup(r->form), *tok, *sp = NULL;
            for (tok = strtok_r(save, "&", &sp); tok; tok = strtok_r(NULL, "&", &sp)) {
                char *eq = strchr(tok, '=');
                if (!eq) continue;
                *eq = 0;
                int kl, vl;
                char *k = curl_easy_unescape(curl, tok, 0, &kl), *v = curl_easy_unescape(curl, eq + 1, 0, &vl);
                curl_mimepart *part = curl_mime_addpart(r->mime);
                curl_mime_name(part, k);
                curl_mime_data(part, v, vl);
                curl_free(k);
                curl_free(v);
            }
            free(save);
            curl_easy_setopt(curl, CURLOPT_MIMEPOST, r->mime);
        } else if (r->has_source) {
            curl_easy_setopt(curl, CURLOPT_POST, 1L);
            curl_easy_setopt(curl, CURLOPT_READFUNCTION, on_read);
            curl_easy_setopt(curl, CURLOPT_READDATA, r);
            curl_easy_setopt(curl, CURLOPT_POSTFIELDSIZE, (long)call_int(r, "dispatchDataSourceGetSize", "()I"));
        } else if (r->has_body) {
            curl_easy_setopt(curl, CURLOPT_POSTFIELDSIZE, (long)r->body.len);
            curl_easy_setopt(curl, CURLOPT_POSTFIELDS, r->body.data ? r->body.data : "");
        } else {
            curl_easy_setopt(curl, CURLOPT_POSTFIELDS, r->form);
        }
    }
    if (r->headers) curl_easy_setopt(curl, CURLOPT_HTTPHEADER, r->headers);
    if (r->has_progress) {
        curl_easy_setopt(curl, CURLOPT_NOPROGRESS, 0L);
        curl_easy_setopt(curl, CURLOPT_XFERINFOFUNCTION, on_progress);
        curl_easy_setopt(curl, CURLOPT_XFERINFODATA, r);
    }
    if (r->has_verifier) {
        /* the caller's verifier decides instead of the CA store */
        curl_easy_setopt(curl, CURLOPT_SSL_VERIFYPEER, 0L);
        curl_easy_setopt(curl, CURLOPT_SSL_VERIFYHOST, 0L);
        jobject self = self_obj(r);
        jmethodID m = self ? (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "dispatchCertificateVerifier",
                                                 "(Lcom/garsadex/ssl/service/https/SSLSession;)Z") : NULL;
        if (strncasecmp(r->url, "https:", 6) == 0 && self && !(*env)->CallBooleanMethod(env, self, m, NULL)) {
            r->code = 0;
            return;
        }
    }
    if (curl_easy_perform(curl) == CURLE_OK) {
        curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &r->code);
        if (!r->resp.data) buf_add(&r->resp, "", 0);
    } else {
        r->code = 0;
        free(r->resp.data);
        r->resp.data = NULL;
        r->resp.len = 0;
    }
    r->env = NULL;
}

JNIEXPORT jstring JNICALL FN(getResponseNative)(JNIEnv *env, jclass c, jlong p) {
    perform(env, REQ(p));
    return REQ(p)->resp.data ? (*env)->NewStringUTF(env, REQ(p)->resp.data) : NULL;
}

JNIEXPORT jlong JNICALL FN(getResponseCodeNative)(JNIEnv *env, jclass c, jlong p) {
    perform(env, REQ(p));
    return REQ(p)->code;
}

JNIEXPORT jstring JNICALL FN(getHeadersNative)(JNIEnv *env, jclass c, jlong p) {
    perform(env, REQ(p));
    return REQ(p)->hdrs.data ? (*env)->NewStringUTF(env, REQ(p)->hdrs.data) : NULL;
}

/* the response headers as rows {name, value, value…}, one row a name (first seen order) */
JNIEXPORT jobjectArray JNICALL FN(getHeaderListNative)(JNIEnv *env, jclass c, jlong p) {
    req_t *r = REQ(p);
    perform(env, r);
    if (!r->hdrs.data) return NULL;
    char *names[128], *vals[128][16];
    int counts[128], rows = 0;
    char *copy = strdup(r->hdrs.data), *sp = NULL, *line;
    for (line = strtok_r(copy, "\r\n", &sp); line; line = strtok_r(NULL, "\r\n", &sp)) {
        char *colon = strchr(line, ':');
        if (!colon || strncmp(line, "HTTP/", 5) == 0) continue;
        *colon = 0;
        char *v = colon + 1;
        while (*v == ' ') v++;
        int i;
        for (i = 0; i < rows && strcasecmp(names[i], line) != 0; i++);
        if (i == rows) {
            if (rows == 128) continue;
            names[rows] = line;
            counts[rows++] = 0;
        }
        if (counts[i] < 16) vals[i][counts[i]++] = v;
    }
    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    jclass arrCls = (*env)->FindClass(env, "[Ljava/lang/String;");
    jobjectArray out = (*env)->NewObjectArray(env, rows, arrCls, NULL);
    for (int i = 0; i < rows; i++) {
        jobjectArray row = (*env)->NewObjectArray(env, counts[i] + 1, strCls, NULL);
        (*env)->SetObjectArrayElement(env, row, 0, (*env)->NewStringUTF(env, names[i]));
        for (int j = 0; j < counts[i]; j++) {
            (*env)->SetObjectArrayElement(env, row, j + 1, (*env)->NewStringUTF(env, vals[i][j]));
        }
        (*env)->SetObjectArrayElement(env, out, i, row);
    }
    free(copy);
    return out;
}

/* the cookies the response set, as name=value;name2=value2 */
JNIEXPORT jstring JNICALL FN(getCookiesNative)(JNIEnv *env, jclass c, jlong p) {
    req_t *r = REQ(p);
    perform(env, r);
    buf_t b = {0};
    buf_add(&b, "", 0);
    if (r->hdrs.data) {
        char *copy = strdup(r->hdrs.data), *sp = NULL, *line;
        for (line = strtok_r(copy, "\r\n", &sp); line; line = strtok_r(NULL, "\r\n", &sp)) {
            if (strncasecmp(line, "Set-Cookie:", 11) != 0) continue;
            char *v = line + 11;
            while (*v == ' ') v++;
            size_t n = strcspn(v, ";");
            if (b.len) buf_add(&b, ";", 1);
            buf_add(&b, v, n);
        }
        free(copy);
    }
    jstring s = (*env)->NewStringUTF(env, b.data);
    free(b.data);
    return s;
}

JNIEXPORT jlong JNICALL FN(getInputStreamNative)(JNIEnv *env, jclass c, jlong p) {
    req_t *r = REQ(p);
    perform(env, r);
    if (!r->resp.data) return 0;
    stream_t *s = calloc(1, sizeof(stream_t));
    buf_add(&s->data, r->resp.data, r->resp.len);
    return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL FN(setKeepAliveNative)(JNIEnv *env, jclass c, jlong p, jboolean keep) {
    REQ(p)->headers = curl_slist_append(REQ(p)->headers, keep ? "Connection: keep-alive" : "Connection: close");
}

JNIEXPORT void JNICALL FN(setCookiesNative)(JNIEnv *env, jclass c, jlong p, jstring cookies) {
    free(REQ(p)->cookies);
    REQ(p)->cookies = jstr(env, cookies);
}

JNIEXPORT void JNICALL FN(setCertNative)(JNIEnv *env, jclass c, jlong p, jstring cert, jstring psw, jint type) {
    char *path = jstr(env, cert), *pw = jstr(env, psw);
    curl_easy_setopt(REQ(p)->curl, CURLOPT_SSLCERT, path);
    curl_easy_setopt(REQ(p)->curl, CURLOPT_SSLCERTTYPE, "P12");
    curl_easy_setopt(REQ(p)->curl, CURLOPT_KEYPASSWD, pw);
    free(path);
    free(pw);
}

JNIEXPORT void JNICALL FN(setCipherNative)(JNIEnv *env, jclass c, jlong p, jstring cipher) {
    char *s = jstr(env, cipher);
    if (*s) curl_easy_setopt(REQ(p)->curl, CURLOPT_SSL_CIPHER_LIST, s);
    free(s);
}

JNIEXPORT void JNICALL FN(setFollowRedirectsNative)(JNIEnv *env, jclass c, jlong p, jboolean follow) {
    curl_easy_setopt(REQ(p)->curl, CURLOPT_FOLLOWLOCATION, follow ? 1L : 0L);
}

JNIEXPORT void JNICALL FN(setConnectTimeoutNative)(JNIEnv *env, jclass c, jlong p, jint t) {
    curl_easy_setopt(REQ(p)->curl, CURLOPT_CONNECTTIMEOUT, (long)t);
}

JNIEXPORT void JNICALL FN(setReadTimeoutNative)(JNIEnv *env, jclass c, jlong p, jint t) {
    curl_easy_setopt(REQ(p)->curl, CURLOPT_LOW_SPEED_TIME, (long)t);
}

JNIEXPORT void JNICALL FN(setRequestHeaderNative)(JNIEnv *env, jclass c, jlong p, jstring name, jstring value) {
    char *k = jstr(env, name), *v = jstr(env, value);
    char *line = malloc(strlen(k) + strlen(v) + 3);
    strcpy(line, k);
    strcat(line, *v ? ": " : ";");
    strcat(line, v);
    REQ(p)->headers = curl_slist_append(REQ(p)->headers, line);
    free(line);
    free(k);
    free(v);
}

JNIEXPORT void JNICALL FN(setGMVersionNative)(JNIEnv *env, jclass c, jlong p, jlong ver) {
    REQ(p)->gm_version = ver;
}

JNIEXPORT void JNICALL FN(destroyObjectNative)(JNIEnv *env, jclass c, jlong p, jint type) {
    if (!p) return;
    if (type == 4) {
        (*env)->DeleteWeakGlobalRef(env, (jweak)(intptr_t)p);
    } else if (type == 1) {
        req_t *r = REQ(p);
        curl_easy_cleanup(r->curl);
        if (r->mime) curl_mime_free(r->mime);
        curl_slist_free_all(r->headers);
        free(r->url);
        free(r->form);
        free(r->body.data);
        free(r->cookies);
        free(r->resp.data);
        free(r->hdrs.data);
        free(r);
    }
    /* 2, 3, 5: the source / target / verifier handles are the request itself */
}

JNIEXPORT jint JNICALL Java_com_garsadex_ssl_service_https_HttpInputStream_readNative(JNIEnv *env, jclass c, jlong p,
                                                                                   jbyteArray b, jint off, jint len) {
    stream_t *s = (stream_t *)(intptr_t)p;
    size_t left = s->data.len - s->pos;
    if (left == 0) return -1;
    size_t n = (size_t)len < left ? (size_t)len : left;
    (*env)->SetByteArrayRegion(env, b, off, n, (jbyte *)s->data.data + s->pos);
    s->pos += n;
    return n;
}

JNIEXPORT void JNICALL Java_com_garsadex_ssl_service_https_HttpInputStream_closeNative(JNIEnv *env, jclass c, jlong p) {
    stream_t *s = (stream_t *)(intptr_t)p;
    free(s->data.data);
    free(s);
}

/* ---- line selection ---- */

typedef struct {
    char *url;
    volatile int canceled;
} selector_t;

#define LS(name) Java_com_garsadex_ssl_service_line_LineSelectionTask_##name

JNIEXPORT jlong JNICALL LS(createSelectorNative)(JNIEnv *env, jobject self, jstring url) {
    selector_t *s = calloc(1, sizeof(selector_t));
    if (!s) return 0;
    s->url = jstr(env, url);
    return (jlong)(intptr_t)s;
}

static void dispatch_failed(JNIEnv *env, jobject self, int code) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "dispatchSelectLineFailed", "(I)V");
    (*env)->CallVoidMethod(env, self, m, code);
}

JNIEXPORT jboolean JNICALL LS(performLineSelectionNative)(JNIEnv *env, jobject self, jlong p) {
    selector_t *s = (selector_t *)(intptr_t)p;
    if (!*s->url) {
        dispatch_failed(env, self, -1);
        return JNI_TRUE;
    }
    CURLU *u = curl_url();
    char *scheme = NULL, *port = NULL;
    if (curl_url_set(u, CURLUPART_URL, s->url, 0) != CURLUE_OK
        || curl_url_get(u, CURLUPART_SCHEME, &scheme, 0) != CURLUE_OK
        || curl_url_get(u, CURLUPART_PORT, &port, CURLU_DEFAULT_PORT) != CURLUE_OK) {
        curl_url_cleanup(u);
        dispatch_failed(env, self, -4);
        return JNI_TRUE;
    }
    CURL *curl = curl_easy_init();
    curl_easy_setopt(curl, CURLOPT_URL, s->url);
    curl_easy_setopt(curl, CURLOPT_CONNECT_ONLY, 1L);
    curl_easy_setopt(curl, CURLOPT_CONNECTTIMEOUT, 5L);
    curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
    CURLcode rc = curl_easy_perform(curl);
    char *ip = NULL;
    if (rc == CURLE_OK) curl_easy_getinfo(curl, CURLINFO_PRIMARY_IP, &ip);
    if (s->canceled) {
        /* canceled meanwhile: nothing is reported */
    } else if (rc == CURLE_COULDNT_RESOLVE_HOST) {
        dispatch_failed(env, self, -6);
    } else if (rc == CURLE_URL_MALFORMAT || rc == CURLE_UNSUPPORTED_PROTOCOL) {
        dispatch_failed(env, self, -4);
    } else if (rc != CURLE_OK || !ip) {
        dispatch_failed(env, self, -2);
    } else {
        char ip_url[512];
        snprintf(ip_url, sizeof ip_url, strchr(ip, ':') ? "%s://[%s]:%s" : "%s://%s:%s", scheme, ip, port);
        jclass strCls = (*env)->FindClass(env, "java/lang/String");
        jstring sel = (*env)->NewStringUTF(env, s->url);
        jobjectArray cands = (*env)->NewObjectArray(env, 1, strCls, sel);
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "dispatchSelectLineSuccess",
                                          "(Ljava/lang/String;Ljava/lang/String;I[Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, self, m, sel, (*env)->NewStringUTF(env, ip_url), 2, cands);
    }
    curl_easy_cleanup(curl);
    curl_free(scheme);
    curl_free(port);
    curl_url_cleanup(u);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL LS(cancelSelectorNative)(JNIEnv *env, jobject self, jlong p) {
    ((selector_t *)(intptr_t)p)->canceled = 1;
}

JNIEXPORT void JNICALL LS(destroySelectorNative)(JNIEnv *env, jobject self, jlong p) {
    selector_t *s = (selector_t *)(intptr_t)p;
    if (!s) return;
    free(s->url);
    free(s);
}
