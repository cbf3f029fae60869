/*
 * Sends HttpHelper requests to the SchoolServer from ServerTestBase and checks which
 * NormalCallBack methods run and in what order. Recorder logs each callback by name and keeps the
 * last result or ws_ret. Its await polls through waitFor until "after" is logged, so each
 * assertion runs only after its request has finished. Each test registers its routes on server
 * before it sends the requests that use them. Other tests read the signed-in user through Utils,
 * and upload a temp file and fetch its bytes back by the key the upload returns.
 */
package cn.alvarel.alvarel2s.utils;

import android.jiang.com.library.ws_ret;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.alvarel.alvarel2s.App;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.UserInfoModel;
import schoolserver.SchoolServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class HttpHelperTest extends ServerTestBase {

    /** Records which callbacks ran, in order. */
    private static class Recorder<T> extends NormalCallBack<T> {
        /**
         * The order of this list is checked through its toString, for example "[before, success,
         * after]", so each callback must append exactly one name.
         */
        final List<String> calls = new ArrayList<>();
        T result;
        ws_ret ret;

        @Override
        public void onBefore() {
            calls.add("before");
        }

        @Override
        public void onSuccess(T result) {
            this.result = result;
            calls.add("success");
        }

        @Override
        public void onNoData(ws_ret ret) {
            this.ret = ret;
            calls.add("noData");
        }

        @Override
        public void onFail(ws_ret ret) {
            this.ret = ret;
            calls.add("fail");
        }

        @Override
        public void onAfter() {
            calls.add("after");
        }

        void await() throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return calls.contains("after");
                }
            });
        }
    }

    @Test
    public void signedInStudentIsParsedFromTheEnvelope() {
        UserInfoModel user = Utils.getUserInfo(App.getInstance());
        assertEquals(501, user.getDetails().getStudent_id());
        assertEquals("A001", user.getSchool_code());
    }

    @Test
    public void eachAnswerReachesItsCallback() throws Exception {
        server.on("test/echo", params -> SchoolServer.ok(params.get("word")));
        server.on("test/empty", params -> SchoolServer.noData("暂无数据"));
        server.on("test/refuse", params -> SchoolServer.fail("不允许"));

        // The empty body makes an anonymous subclass, which keeps BaseModel<String> as a generic
        // superclass that reflection can read; a plain new Recorder<...>() would erase it.
        Recorder<BaseModel<String>> success = new Recorder<BaseModel<String>>() {
        };
        // The echo route sends back the posted word, so the data must equal "你好" exactly,
        // including its non-ASCII characters.
        HttpHelper.post(App.getInstance(), "test/echo").addParams("word", "你好").build().execute(success);
        success.await();
        assertEquals("[before, success, after]", success.calls.toString());
        assertEquals("你好", success.result.getData());

        Recorder<ws_ret> empty = new Recorder<ws_ret>() {
        };
        // The routes answering noData and fail must reach onNoData and onFail, each still between
        // onBefore and onAfter, with the server's message kept in ret.
        HttpHelper.get(App.getInstance(), "test/empty").build().execute(empty);
        empty.await();
        assertEquals("[before, noData, after]", empty.calls.toString());
        assertEquals("暂无数据", empty.ret.getMsg());

        Recorder<ws_ret> refused = new Recorder<ws_ret>() {
        };
        HttpHelper.get(App.getInstance(), "test/refuse").build().execute(refused);
        refused.await();
        assertEquals("[before, fail, after]", refused.calls.toString());
        assertEquals("不允许", refused.ret.getMsg());

        Recorder<ws_ret> missing = new Recorder<ws_ret>() {
        };
        // No route is registered for this path, and the test expects it to end in onFail as well.
        HttpHelper.get(App.getInstance(), "test/nothing-here").build().execute(missing);
        missing.await();
        assertEquals("[before, fail, after]", missing.calls.toString());
    }

    @Test
    public void uploadedFileIsServedBack() throws Exception {
        File file = File.createTempFile("voice", ".mp3");
        // assertArrayEquals below compares every byte, so the stored file must match this content
        // exactly.
        byte[] bytes = {1, 2, 3, 0, 13, 10, 45, 45};
        Files.write(file.toPath(), bytes);
        Recorder<BaseModel<UploadKey>> upload = new Recorder<BaseModel<UploadKey>>() {
        };
        HttpHelper.upload(App.getInstance(), Utils.getUploadUrl(App.getInstance())).file(file.getPath()).upload(upload);
        upload.await();
        // The key comes back in the url field of the answer's data, and server.file maps it to the
        // stored bytes.
        String key = upload.result.getData().url;
        assertArrayEquals(bytes, server.file(key));
    }

    /**
     * This is the type the upload answer's data is read into; the test reads only its url field.
     */
    static class UploadKey {
        String url;
    }
}
