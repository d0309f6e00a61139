/*
 * Checks both HTTP paths against the server that start sets up before each test. A NoHttp
 * StringRequest sent through CallServer must call its listener on the main thread with the
 * server's JSON. The okhttp calls in XTools, XAccount and HttpManager are driven through
 * TestSupport.await and read back with HttpUtils. Other tests check that a refused login gives
 * null plus the server's message as a toast, and that an upload's media url serves the same bytes
 * back.
 */
package com.garridex.xiaoshi.net;

import android.os.Looper;

import com.garridex.xiaoshi.TestSupport.Step;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Callback;
import stubserver.StubServer;

import static com.garridex.xiaoshi.TestSupport.await;
import static com.garridex.xiaoshi.TestSupport.server;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    @Before
    public void start() {
        server();
    }

    @Test
    public void noHttpRequestComesBackThroughResultOnTheMainThread() throws Exception {
        final String phone = "13720000001";
        // as SetPayPwdDialog asks for a code
        StringRequest request = new StringRequest("https://api.app.example/comm/getVerificationCode", RequestMethod.POST);
        request.add("account", phone);
        // The request's own string form is sent as a JSON body, as the dialog that asks for a code
        // sends it.
        request.setDefineRequestBody(request.toString(), "application/json");
        request.setSSLSocketFactory(MySSLSocketFactory.getSocketFactory(RuntimeEnvironment.getApplication()));
        // Only the network is asked, so no cached answer can fill the result.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        final AtomicReference<String> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                // The calling thread is recorded so it can be compared with the main looper's
                // thread.
                thread.set(Thread.currentThread());
                result.set(response.get().getResult());
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(200, new JSONObject(result.get()).getInt("code"));
        // The server must have stored a code for this phone, showing the request reached it.
        assertNotNull(StubServer.lastCode(phone));
    }

    @Test
    public void okhttpRequestComesBackThroughHttpUtils() throws Exception {
        JSONArray categories = HttpUtils.getArray(await(new Step() {
            @Override
            public void run(Callback cb) {
                XTools.getCategory(cb);
            }
        }));
        // The first category is "推荐", and the second category's first child is "跑腿代办".
        assertEquals("推荐", categories.getJSONObject(0).getString("parentName"));
        assertEquals("跑腿代办", categories.getJSONObject(1).getJSONArray("childs").getJSONObject(0).getString("parentName"));
    }

    @Test
    public void refusedRequestShowsTheServersMessage() {
        final String phone = "13720000002";
        await(new Step() {
            @Override
            public void run(Callback cb) {
                XTools.getVerificationCode(phone, cb);
            }
        });
        // Appending a digit to the stored code makes it one character longer, so it can never
        // match.
        final String code = StubServer.lastCode(phone) + "0";
        // getObj gives null for a refused answer, and the server's message is shown as a toast
        // instead.
        assertNull(HttpUtils.getObj(await(new Step() {
            @Override
            public void run(Callback cb) {
                XAccount.verificationLogin(phone, code, cb);
            }
        })));
        waitForToast("验证码错误");
    }

    @Test
    public void uploadAnswersItsMediaAndServesTheFileBack() throws Exception {
        final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        final File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        JSONArray medias = HttpUtils.getArray(await(new Step() {
            @Override
            public void run(Callback cb) {
                // The null entry in the path array yields no media entry; only the real file comes
                // back.
                HttpManager.uploadImgs(new String[]{null, file.getPath()}, cb);
            }
        }));
        assertEquals(1, medias.length());
        JSONObject media = medias.getJSONObject(0);
        assertEquals(1, media.getInt("type"));
        // The returned file name is "1.png", as the server answers it.
        assertEquals("1.png", media.getString("fname"));
        // geturl turns the media's url into the full address that HttpManager.get can fetch.
        final String url = HttpManager.geturl(media.getString("url"));
        okhttp3.Response back = await(new Step() {
            @Override
            public void run(Callback cb) {
                HttpManager.get(url, cb);
            }
        });
        // The downloaded body must equal the uploaded bytes exactly.
        assertArrayEquals(png, back.body().bytes());
    }
}
