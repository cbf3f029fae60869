/*
 * Builds OkHttp requests, sends them on one shared client, and turns each answer into a callback
 * on the main thread. A builder collects headers, parameters and a tag. build turns them into a
 * RequestCall, and execute enqueues it. The answer's JSON envelope decides whether onSuccess,
 * onNoData or onFail runs, and onAfter follows. A page tagged as a Fragment whose view is gone
 * gets no callback at all.
 */
package cn.alvarel.alvarel2s.utils;

import android.content.Context;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the school server, whose address is the string resource server_url. The answer's
 * envelope is parsed into the callback's type argument and handed back on the main thread.
 */
public class HttpHelper {

    /**
     * Every request goes through this one client, so they all share its connection pool and
     * dispatcher; ServerTestBase reads this field by reflection to count running calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * OkHttp calls back on its own worker threads, so every result is posted through this handler
     * to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    public static RequestBuilder get(Context context, String path) {
        return new RequestBuilder(context.getString(R.string.server_url) + path, false);
    }

    public static RequestBuilder post(Context context, String path) {
        return new RequestBuilder(context.getString(R.string.server_url) + path, true);
    }

    /** Uploads one file to the given address. */
    public static UploadBuilder upload(Context context, String url) {
        // The url is used as given, with no server_url in front of it.
        return new UploadBuilder(url);
    }

    public static class RequestBuilder {
        private final String url;
        private final boolean isPost;
        /**
         * Insertion order is kept; adding the same name again replaces the earlier value rather
         * than sending it twice.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private Object tag;
        private boolean notConvert;

        RequestBuilder(String url, boolean isPost) {
            this.url = url;
            this.isPost = isPost;
        }

        public RequestBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public RequestBuilder addParams(String name, String value) {
            params.put(name, value);
            return this;
        }

        public RequestBuilder with(Object tag) {
            this.tag = tag;
            return this;
        }

        /** With true, onSuccess gets the answer's text as it came. */
        public RequestBuilder notConvert(boolean notConvert) {
            this.notConvert = notConvert;
            return this;
        }

        public RequestCall build() {
            // The tag travels on the Request, so deliver can find the page that asked.
            Request.Builder builder = new Request.Builder().tag(tag);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            // POST sends the parameters as a form-encoded body; GET encodes them into the query
            // string instead.
            if (isPost) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                builder.url(url).post(form.build());
            } else {
                // HttpUrl.get throws IllegalArgumentException for an address that is not a valid
                // http or https URL, so a bad address fails here, on the caller's thread.
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.addQueryParameter(param.getKey(), param.getValue());
                }
                builder.url(query.build());
            }
            return new RequestCall(builder.build(), notConvert);
        }
    }

    public static class UploadBuilder {
        private final String url;
        private File file;

        UploadBuilder(String url) {
            this.url = url;
        }

        public UploadBuilder file(String path) {
            this.file = new File(path);
            return this;
        }

        public void upload(NormalCallBack<?> callBack) {
            // The file is sent as a single multipart part named "file", under the file's own name,
            // with a generic binary type.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(file, MediaType.parse("application/octet-stream")))
                    .build();
            new RequestCall(new Request.Builder().url(url).post(body).build(), false).execute(callBack);
        }
    }

    public static class RequestCall {
        private final Request request;
        private final boolean notConvert;

        RequestCall(Request request, boolean notConvert) {
            this.request = request;
            this.notConvert = notConvert;
        }

        public void execute(final NormalCallBack callBack) {
            // onBefore runs at once on the calling thread; everything after it arrives later on
            // the main thread.
            callBack.onBefore();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure, such as no connection, a timeout or a cancel, becomes
                    // onFail with code -1.
                    deliver(callBack, null, new ws_ret(-1, "网络连接失败"), false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read in full before the response is closed; closing first would
                    // leave nothing to read.
                    String body = response.body().string();
                    response.close();
                    // A non-2xx status becomes onFail carrying the HTTP status code, and the body
                    // is not looked at.
                    if (!response.isSuccessful()) {
                        deliver(callBack, null, new ws_ret(response.code(), "服务器错误"), false);
                        return;
                    }
                    try {
                        // The envelope is parsed once and read twice: first as ws_ret for its
                        // code, and on OK again as the callback's own type. That type must
                        // therefore hold the envelope's fields, not just its data.
                        JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
                        ws_ret ret = GSON.fromJson(envelope, ws_ret.class);
                        if (ret.getCode() == ws_ret.OK) {
                            // With notConvert set, the raw text goes to onSuccess instead, so a
                            // String callback gets the whole JSON envelope.
                            Object result = notConvert ? body : GSON.fromJson(envelope, resultType(callBack));
                            deliver(callBack, result, null, false);
                        } else {
                            // Any other code goes to onNoData when it equals NO_DATA and to onFail
                            // otherwise; either way the server's own code and message are passed
                            // on.
                            deliver(callBack, null, ret, ret.getCode() == ws_ret.NO_DATA);
                        }
                    } catch (RuntimeException e) {
                        deliver(callBack, null, new ws_ret(-1, "数据解析失败"), false);
                    }
                }
            });
        }

        /** The callback's type argument; ws_ret where it has none. */
        private static Type resultType(NormalCallBack<?> callBack) {
            // The callback's class must directly extend a parameterized NormalCallBack, as new
            // NormalCallBack<Foo>() {} does. A class extending a non-generic subclass has a plain
            // Class as its superclass, so ws_ret is used.
            Type type = callBack.getClass().getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                // The first type argument is taken, so NormalCallBack<UserInfoModel> yields
                // UserInfoModel.
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            return ws_ret.class;
        }

        @SuppressWarnings("unchecked")
        private void deliver(final NormalCallBack callBack, final Object result, final ws_ret ret,
                             final boolean noData) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // A page whose view is gone no longer takes the answer it asked for.
                    if (request.tag() instanceof Fragment && ((Fragment) request.tag()).getView() == null) {
                        // Returning here also skips onAfter, so cleanup placed in onAfter does not
                        // run for that page.
                        return;
                    }
                    // ret is null only on success; noData matters only when ret is set.
                    if (ret == null) {
                        callBack.onSuccess(result);
                    } else if (noData) {
                        callBack.onNoData(ret);
                    } else {
                        callBack.onFail(ret);
                    }
                    // onAfter follows whichever of the three branches ran.
                    callBack.onAfter();
                }
            });
        }
    }
}
