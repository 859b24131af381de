/*
 * Sends the app's HTTP calls to one base URL on a shared executor and returns every outcome
 * through an Android Handler to callbacks held per instance. The request methods build a URL, most
 * of them adding a query signed with HMAC-MD5 over fixed parameters and, for POST and PUT, the
 * JSON body. They then submit a runner that executes the request off the calling thread. Each
 * runner posts a Message whose what and arg1 hold the HTTP status or an internal code and whose
 * arg2 holds the caller's event id; MyHandler turns it into onSuccess, onError or a bitmap
 * callback. The app key and secret are static, shared by all instances and loaded from meta-data
 * when empty, and a callback must be set before a request, because the request methods return
 * early while none is set.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import norridex.lht201.csst.horn.alarm4home.bean.EnumEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    private static final String TAG = HttpUtil.class.getSimpleName();
    /**
     * Header value for JSON requests; the GET runner sends it only when a token is present, the
     * POST, PUT and DELETE runners always.
     */
    private static final String CONTENT_TYPE = "application/json";
    //getBitMap整型值，定义code address
    public static final int GetBitMapNullCode = 0;//获取图片，code == null
    /**
     * Message code whose Message.obj is the decoded Bitmap; 600 lies outside the HTTP statuses the
     * handler switch lists, so the two kinds of code share one switch without clashing.
     */
    public static final int GetBitMapSuccessCode = 600;//获取图片成功
    /**
     * Message code for an IOException while fetching an image; MyHandler reports it to
     * onBitMapError with this value as code and an empty message.
     */
    public static final int GetBitMapExceptionCode = -46;//获取图片异常
    //事件类型 请求超时，code == -40
    public static final int TimedOutCode = -40;
    /**
     * Sent by each request runner, but not by the bitmap runners, when executing the request
     * throws an IOException; MyHandler reports it with an empty message whatever text the runner
     * attached.
     */
    public static final int ExceptionCode = -4;//请求异常，code == -4
    /**
     * Event ids are opaque to the transport: each request carries one in Message.arg2 and gets it
     * back unchanged in the callback, which lets one listener tell several pending requests apart.
     */
    public static final int GetRegisterVerificationEvent = 701;
    public static final int GetForgetVerificationEvent = 702;
    public static final int GetChangeVerificationEvent = 703;
    public static final int GetAllDeviceListEvent = 705;
    public static final int GetShareDeviceListEvent = 704;
    public static final int GetShareInfoEvent = 724;
    public static final int SubmitChangeShareInfoEvent = 727;
    public static final int SubmitShareInfoEvent = 723;
    public static final int GetPlantEzvizTokeyEvent = 725;
    public static final int GetAppVersinoEvent = 726;
    public static final int ChangeUserInfoEvent = 715;
    public static final int GetUserInfo = 720;
    public static final int SyncAccountEvent = 721;
    public static final int RenameDeviceEvent = 722;
    public static final int SubmitRegisterEvent = 710;
    public static final int SubmitResetPassEvent = 711;
    public static final int UserLoginEvent = 712;
    public static final int SubmitADEvent = 713;
    public static final int SubmitNewEvent = 714;
    public static final int CheckVerificationCode = 728;
    //    400 Bad Request  服务器不理解请求的语法。
    //
    //401 Unauthorized  请求要求身份验证。
    //
    //403 Forbidden  服务器拒绝请求。
    //
    //404 Not Found  服务器找不到请求的网页。
    //
    //405 Method Not Allowed  禁用请求中指定的方法。
    //
    //406 Not Acceptable  无法使用请求的内容特性响应请求的网页。
    //
    //407 Proxy Authentication Required  此状态代码与 401（未授权）类似，但指定请求者应当授权使用代理。
    //
    //408 Request Timeout  服务器等候请求时发生超时。
    //
    //409 Conflict  服务器在完成请求时发生冲突。服务器必须在响应中包含有关冲突的信息。
    //
    //410 Gone  如果请求的资源已永久删除，服务器就会返回此响应。该代码与 404（未找到）代码相似，但在资源以前存在而现在不存在的情况下，有时会用来替代 404 代码。如果资源已永久删除，应当使用 301 指定资源的新位置。
    //
    //411 Length Required  服务器不接受不含有效内容长度标头字段的请求。
    //
    //412 Precondition Failed  服务器未满足请求者在请求方法中所设的其中一个前提条件。
    //
    //413 Request Entity Too Large  请求的实体大小超过服务器能够处理的大小，服务器将拒绝请求。
    //
    //414 Request URI Too Long  请求的网址（URI）超出服务器能够处理的范围，服务器将拒绝处理该请求。
    //
    //415 Unsupported Media Type  服务器不支持请求的格式，就拒绝处理该请求。
    //
    //416 Requested Range Not Satisfiable  如果请求的网页范围超出文件范围，服务器就会返回此状态代码。
    //
    //417 Expectation Failed  服务器无法满足“预期”请求标头字段的要求。
    public static final int Error403 = 403;//403 错误
    public static final int UserLoginError = 1003;//验证错误
    public static final int UserNothingnessError = 1006;//用户不存在
    public static final int SubmitParamError = 1009;//提交参数错误
    public static final int SubmitUnknownError = 999;//请求未知异常
    public static final int UserExists = 3007;//用户已存在
    public static final int VerificationError = 3003;//验证码错误
    public static final int NoUser = 3013;//用户不存在


    /**
     * Base address that every request starts from; request paths are appended with no separator
     * added, and MultipartPost sends to this address itself with no path. It is public and static,
     * so a change affects every instance and every later request.
     */
    public static String mUrl = "https://api.example:9000/"; //mUrl 请求地址
    /**
     * Sent in each signed query as parameter v.
     */
    private static String apiVersion = "1.1";
    /**
     * Shared by all instances; an empty value makes the next constructor load it through initData.
     */
    private static String appKey = "";
    /**
     * Key for the HMAC-MD5 signature in encryptValue; it is used only for signing and is never put
     * into the query.
     */
    private static String appSecret = "";
    /**
     * Sent as signMethod in each signed query; the signing call itself is fixed to
     * EncryptUtils.encryptHmacMd5 whatever this holds.
     */
    private static String signMethod = "HMACMD5";
    private static int timeOut = 3;
    /**
     * Sent as the x-client-name header by the POST, GET, PUT and DELETE runners built on the
     * Apache client.
     */
    private static String xClientName = "Smart Homs";

    /**
     * Receives the result of every non-bitmap request of this instance; MyHandler calls it
     * directly when a reply arrives, so it must stay set until then.
     */
    public OnHttpCallback httpCallback;
    /**
     * Receives bitmap results; GetBitMap and GetBitMapWithDelaySave return early while it is null,
     * and MyHandler calls it directly on reply.
     */
    public onObtainBitMapListener mBitMapCallback;
    /**
     * Created in the constructor with Handler's no-argument form, so it is bound to the Looper of
     * the constructing thread and every callback runs on that thread; runners on executor threads
     * reach it only through sendMsg.
     */
    private MyHandler myHandler;
    private Context context;


    /**
     * Prepares the shared executor, binds the handler to the current thread, which therefore must
     * have a Looper, and loads the shared key and secret when either is empty.
     */
    public HttpUtil() {
        MyExecutors.getInstace();
        myHandler
                = new MyHandler(HttpUtil.this);
        // Either value being empty triggers the load, but initData fills only the empty one, so a
        // value set by setAppKeyAndSecret is kept.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            initData();
        }
    }

    /**
     * 设置appKey
     */
    public static void setAppKeyAndSecret(String key, String secret) {
        // Static fields, so the new pair applies to the next signed request of every instance,
        // including ones created earlier; the activation flag on ComBase is raised with it.
        appKey = key;
        appSecret = secret;
        ComBase.isActivation = true;
    }

    /**
     * 清空appKey
     */
    public static void clearAppKeyAndSecret() {
        // Until some instance is constructed again, signing uses the empty key and secret; the
        // next constructor reloads both through initData.
        appKey = "";
        appSecret = "";
        ComBase.isActivation = false;
    }

    /**
     * 初始化配置信息
     */
    private void initData() {
        // Reads through SDKHelper.getMetaData with the application-wide context under the key
        // names CSST_APPKEY and CSST_APPSECRET, so no context needs to be passed to this class.
        if (TextUtils.isEmpty(appKey)) {
            appKey = SDKHelper.getMetaData(MyApplication.context, "CSST_APPKEY");
        }
        if (TextUtils.isEmpty(appSecret)) {
            appSecret = SDKHelper.getMetaData(MyApplication.context, "CSST_APPSECRET");
        }
    }

    /**
     * Returns a fresh instance on every call, each with its own handler and callbacks, so
     * callbacks set on one result do not carry over to the next.
     */
    public static HttpUtil getI() {


        return new HttpUtil();
    }

    /**
     * Packs a reply for MyHandler: what and arg1 both hold the status or internal code, arg2 the
     * event id and obj the body; Message.obtain takes a message from Android's pool instead of
     * allocating one.
     */
    private void sendMsg(int arg1, String msg, int arg2) {
        Message message = Message.obtain();
        message.what = arg1;
        message.obj = msg;
        message.arg1 = arg1;
        message.arg2 = arg2;
        myHandler.sendMessage(message);
    }

    /**
     * Same packing for payloads that are not strings, such as a Bitmap; a String argument binds to
     * the other overload, which behaves identically.
     */
    private void sendMsg(int arg1, Object msg, int arg2) {
        Message message = Message.obtain();
        message.what = arg1;
        message.obj = msg;
        message.arg1 = arg1;
        message.arg2 = arg2;
        myHandler.sendMessage(message);
    }

    /**
     * Delivers after a fixed 5000 ms; the wait happens in the handler's message queue, so the
     * executor thread is free at once.
     */
    private void sendMsgWithDelay(int arg1, Object msg, int arg2) {
        Message message = Message.obtain();
        message.what = arg1;
        message.obj = msg;
        message.arg1 = arg1;
        message.arg2 = arg2;
        myHandler.sendMessageDelayed(message, 5000);
    }

    /**
     * Short form with an empty token, so no Authorization header is sent.
     */
    public void Post(String urlParam, HashMap<String, String> values, int event) {
        Post(urlParam, values, event, "");
    }

    /**
     * Serialises the map to JSON as the request body, signs that body into the query and runs the
     * request on the executor. A null JSON result ends the call with no request and no callback.
     * With a body, encryptValue signs the body instead of the map entries, so the values reach the
     * server only inside the body.
     */
    public void Post(String urlParam, HashMap<String, String> values, int event, String token) {
        String body = ComBase.tranToJson(values);
        if (body == null)
            return;
        String url = mUrl;

        if (values == null) {
            url += urlParam + '?' + encryptValue(values, body);
        } else {
            url += urlParam + '?' + encryptValue(values, body);
        }
        // Checked after signing, so a missing callback means no request is sent and nothing is
        // reported to anyone.
        if (httpCallback == null) {
            Log.e(TAG, "没有设置回调");
            return;
        }

        // Runs on the shared executor; the reply comes back through myHandler on this instance's
        // handler thread.
        MyExecutors.getInstace().submit(new PostRunner(url, body, event, token));
    }

    /**
     * Variant for values that are not all strings: the body is built from the Object map, and
     * ComBase.transHashMap turns that JSON back into a string map for encryptValue, which, given
     * the body, signs the body rather than that map.
     */
    public void POST(String urlParam, HashMap<String, Object> values, int event, String token) {

        String body = ComBase.tranToJson(values);
        if (body == null)
            return;
        String url = mUrl;
        HashMap<String, String> vs = ComBase.transHashMap(body);
        if (values == null) {
            url += urlParam + '?' + encryptValue(vs, body);
        } else {
            url += urlParam + '?' + encryptValue(vs, body);
        }
        if (httpCallback == null) {
            Log.e(TAG, "没有设置回调");
            return;
        }

        MyExecutors.getInstace().submit(new PostRunner(url, body, event, token));
    }


    /**
     * Short form with an empty token, so no Authorization header is sent.
     */
    public void Del(String urlParam, HashMap<String, String> values, int event) {
        Del(urlParam, values, event, "");
    }

    /**
     * The JSON form is used here only as a null guard and for the log line in DelRunner, because
     * HttpDelete carries no entity. When the map is not null, encryptValue writes the five fixed
     * parameters into the caller's own map, so it holds them after this call.
     */
    public void Del(String urlParam, HashMap<String, String> values, int event, String token) {
        String body = ComBase.tranToJson(values);
        if (body == null)
            return;
        String url = mUrl;

        // A DELETE carries no body, so the values go into the signed query.
        if (values == null) {
            url += urlParam + '?' + encryptValue(values);
        } else {
            url += urlParam + '?' + encryptValue(values);
        }
        if (httpCallback == null) {
            Log.e(TAG, "没有设置回调");
            return;
        }

        MyExecutors.getInstace().submit(new DelRunner(url, body, event, token));
    }

    /**
     * Requires a non-null field map and a set callback; the file map may be null. The upload goes
     * to mUrl itself, with no signed query and no token header.
     */
    public void MultipartPost(HashMap<String, String> values,HashMap<String, File> image, int event) {
        if (values == null) {
            return;
        }

        if (httpCallback == null) {
            Log.e(TAG, "没有设置回调");
            return;
        }
        MyExecutors.getInstace().submit(new MultipartPostRunner(values,image, event));
    }

    /**
     * Short form with an empty token, so no Authorization header is sent.
     */
    public void Put(String urlParam, HashMap<String, String> values, int event) {
        Put(urlParam, values, event, "");
    }

    /**
     * Same flow as Post but sent as PUT; here the callback is checked before signing.
     */
    public void Put(String urlParam, HashMap<String, String> values, int event, String token) {
        Log.i(TAG, "Http Put method");
        String body = ComBase.tranToJson(values);
        if (body == null)
            return;
        String url = mUrl;
        if (httpCallback == null) {
            Log.e(TAG, "没有设置回调");
            return;
        }

        if (values == null) {
            url += urlParam + '?' + encryptValue(values, body);
        } else {
            url += urlParam + '?' + encryptValue(values, body);
        }
        MyExecutors.getInstace().submit(new PutRunner(url, body, event, token));
    }

    /**
     * PUT counterpart of POST: the Object map becomes the JSON body, and only that body enters the
     * signature.
     */
    public void PUT(String urlParam, HashMap<String, Object> values, int event, String token) {
        Log.i(TAG, "Http Put method");
        String body = ComBase.tranToJson(values);
        if (body == null)
            return;
        String url = mUrl;
        if (httpCallback == null) {
            Log.e(TAG, "没有设置回调");
            return;
        }
        HashMap<String, String> vs = ComBase.transHashMap(body);
        if (values == null) {
            url += urlParam + '?' + encryptValue(vs, body);
        } else {
            url += urlParam + '?' + encryptValue(vs, body);
        }
        MyExecutors.getInstace().submit(new PutRunner(url, body, event, token));
    }

    /**
     * Signs the string map into the query and sends no token. A null map sends only the five fixed
     * parameters and sign; a non-null map is filled with those parameters in place.
     */
    public void Get(String urlPara, HashMap<String, String> values, int event) {
        if (httpCallback == null) {
            Lg.e(TAG, " 没有设置回调");
            return;
        }
        String url = mUrl;
        url += urlPara + '?' + encryptValue(values);
        Log.i(TAG, "url:" + url);
        MyExecutors.getInstace().submit(new GetRunner(url, event, ""));
    }

    /**
     * Same as the short Get but forwards the token, which adds Authorization, Content-Type and
     * charset headers when it is not empty.
     */
    public void Get(String urlPara, HashMap<String, String> values, int event, String token) {
        if (httpCallback == null) {
            Lg.e(TAG, " 没有设置回调");
            return;
        }

        String url = mUrl;
        url += urlPara + '?' + encryptValue(values);
        Log.i(TAG, "url:" + url);
        MyExecutors.getInstace().submit(new GetRunner(url, event, token));
    }

    /**
     * Builds an unsigned query: each value goes through String.valueOf and Uri.encode, and keys
     * are used as given. Example: {page=2, q=a b} gives urlPara?page=2&q=a%20b, with pairs in
     * HashMap order; an empty map leaves a trailing ? and a null map sends the bare path.
     */
    public void GET(String urlPara, HashMap<String, Object> values, int event, String token) {
        if (httpCallback == null) {
            Lg.e(TAG, " 没有设置回调");
            return;
        }

        String url = mUrl;
        if (values != null) {
            url += urlPara;
            ArrayList<String> pairs = new ArrayList<>();
            for (Map.Entry<String, Object> value : values.entrySet()) {
                pairs.add(value.getKey() + "=" + Uri.encode(String.valueOf(value.getValue())));
            }
            url += "?" + TextUtils.join("&", pairs);
        } else {
            url += urlPara;
        }
        Log.i(TAG, "url:" + url);
        MyExecutors.getInstace().submit(new GetRunner(url, event, token));
    }

    /**
     * The url must be non-null; an empty one is ignored without any callback. Both outcomes reach
     * the listener with event 0.
     */
    public void GetBitMap(String url) {
        if (mBitMapCallback == null) {
            Log.e(TAG, "没有设置回调");
            return;
        }
        if (url.isEmpty()) {
            return;
        }
        MyExecutors.getInstace().submit(new GetBitMapRunner(url));
    }

    /**
     * Same download as GetBitMap, but a successful bitmap reaches the listener 5 seconds after
     * decoding; null and failure results arrive at once.
     */
    public void GetBitMapWithDelaySave(String url) {
        if (mBitMapCallback == null) {
            Log.e(TAG, "没有设置回调");
            return;
        }
        if (url.isEmpty()) {
            return;
        }
        MyExecutors.getInstace().submit(new GetBitMapDelaySaveRunner(url));
    }

    /**
     * 传入图片url地址，返回网络上的bitmap
     */
    public static Bitmap httpGetBitMap(String url) {
        // Blocks the calling thread for the whole download, so it must run off Android's main
        // thread. It returns null on any IOException, and also when the stream does not decode as
        // an image.
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // Only the connect phase is limited, to 6 seconds; no read timeout is set.
            conn.setConnectTimeout(6 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null, rather than throwing, for data that is not an image.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 传入图片url，Context（上下文），返回图片相对屏幕的缩放比例
     */
    public static int getImageScale(Context context, String url) {
        // Downloads the image to learn its size without decoding pixels, then takes the larger
        // whole-number ratio of image side to screen side. Example: a 3000x4000 image on a
        // 1080x2340 screen gives widRatio 3000/1080 = 2 and heightRatio 4000/2340 = 1, so scale 2;
        // an image smaller than the screen gives 0. An IOException leaves -1.
        int scale = -1;
        Bitmap bitmap = null;
        int heightRatio = 0;
        int widRatio = 0;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            int hight = options.outHeight;
            int wid = options.outWidth;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenHight = displayMetrics.heightPixels;
            int screenWid = displayMetrics.widthPixels;
            // Integer division truncates, so a side up to nearly twice the screen still gives 1.
            heightRatio = hight / screenHight;
            widRatio = wid / screenWid;
            scale = heightRatio > widRatio ? heightRatio : widRatio;
            is.close();
            // 只解码尺寸时不会返回 bitmap
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scale;
    }

    /**
     * Fetches the same URL twice: getImageScale downloads it once for its bounds, then the stream
     * of this connection is decoded with that scale as inSampleSize. Returns null on an
     * IOException or undecodable data.
     */
    public static Bitmap getBitMap(Context context, String url) {
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            // This connection is already open while getImageScale opens and reads its own, so both
            // are live at once.
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            int scale = HttpUtil.getImageScale(context, url);
            // A failed size check returns -1, which becomes 1 here; a scale of 0 passes through,
            // and BitmapFactory treats it like 1.
            if (scale < 0) {
                scale = 1;
            }
            // Example: scale 2 keeps every second pixel per side, so a 3000x4000 image decodes to
            // about 1500x2000, a quarter of the memory.
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same two-download flow as the Context form, but scaled to the current size of the view
     * instead of the screen; a view with no size yet gives -1, so the full-size image is decoded.
     */
    public static Bitmap getBitMap(ImageView imageV, String url) {
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            int scale = HttpUtil.getImageScale(imageV, url);
            if (scale < 0) {
                scale = 1;
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 传入图片Url，ImageView（需要设置显示图片的控件），返回图片相对控件的缩放比例
     */
    public static int getImageScale(ImageView imageV, String url) {
        // Returns the larger truncated ratio of image side to view side, or -1 when the view has
        // no size yet or the download fails. Example: a 1200x800 image for a 400x300 view gives
        // 1200/400 = 3 and 800/300 = 2, so 3.
        int scale = -1;
        int heightRatio = 0;
        int widRatio = 0;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            int hight = options.outHeight;
            int wid = options.outWidth;
            int screenHight = imageV.getHeight();
            int screenWid = imageV.getWidth();
            // A view not laid out yet has no size; the scale then stays -1.
            if (screenHight > 0 && screenWid > 0) {
                heightRatio = hight / screenHight;
                widRatio = wid / screenWid;
                scale = heightRatio > widRatio ? heightRatio : widRatio;
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scale;
    }



    /**
     * Must be called before any non-bitmap request; it replaces the single listener, and MyHandler
     * reads the field at delivery time, so replies still pending go to the latest listener.
     */
    public void setEntireCallback(OnHttpCallback mCallback) {
        this.httpCallback = mCallback;
    }


    /**
     * Must be called before GetBitMap or GetBitMapWithDelaySave; replies still pending go to
     * whichever listener is set when they arrive.
     */
    public void setBitMapCallback(onObtainBitMapListener mCallback) {
        this.mBitMapCallback = mCallback;
    }

    /**
     * 基础签名
     */
    private String encryptValue(HashMap<String, String> values, String... bodys) {
        // A null map, or any call with one body string, starts from a fresh map, so with a body
        // only the fixed parameters reach the query and the caller's map is left untouched;
        // otherwise the caller's own map is filled in place.
        if (values == null || bodys.length == 1) {
            values = new HashMap<>();
        }
        // Five fixed parameters; a caller key with one of these names is overwritten. timestamp is
        // in whole Unix seconds and nonce is a random whole number from 0 to 999999999.
        values.put("appKey", appKey);
        values.put("timestamp", String.valueOf(new Date().getTime() / 1000));
        values.put("nonce", String.valueOf((long) (Math.random() * 1000000000)));
        values.put("v", apiVersion);
        values.put("signMethod", signMethod);

        // The query is built in HashMap order with percent-encoded values and keys as given. The
        // last '&' is cut off below, which always works because the map holds at least the five
        // fixed keys.
        String queryString = "";
        for (String key : values.keySet()) {
            queryString += key + "=" + Uri.encode(values.get(key)) + "&";
        }

        queryString = queryString.substring(0, queryString.length() - 1);

        // The body joins the map only after the query is built, so it is signed but never sent in
        // the URL; an empty body is left out of the signature as well.
        if (bodys != null && bodys.length == 1 && !TextUtils.isEmpty(bodys[0])) {
            values.put("body", bodys[0]);
        }

        // The string to sign lists keys in String.compareTo order, where uppercase sorts before
        // lowercase, with raw, unencoded values. Example with a body:
        // appKey=K&body=B&nonce=N&signMethod=HMACMD5&timestamp=T&v=1.1, hashed with appSecret as
        // the HMAC key.
        String[] ss = values.keySet().toArray(new String[0]);
        Arrays.sort(ss);
        String signString = "";
        for (String key : ss) {
            signString += key + "=" + values.get(key) + "&";
        }
        signString = signString.substring(0, signString.length() - 1);
        // If signing throws, the query goes out without sign and the failure shows only in the
        // printed stack trace.
        try {
            String sign = EncryptUtils.encryptHmacMd5(signString, appSecret);
            queryString += "&sign=" + sign;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return queryString;
    }


    /**
     * 获取参数
     */
    private String getNeedHeaderInfos(final HttpResponse response) {
        // Collects the first value of each of these two response headers as key:value lines for
        // the log; an absent header is skipped, and if neither is present the result is an empty
        // string.
        String[] headers = {"x-request-id", "x-response-time"};
        StringBuffer messageBuffer = new StringBuffer();
        for (String key : headers) {
            Header[] hs = response.getHeaders(key);
            if (hs.length > 0) {
                messageBuffer.append(key + ":" + hs[0].getValue() + "\n");
            }
        }
        return messageBuffer.toString();
    }


    /**
     * GET 回调函数
     */
    public interface OnGetCallback {
        void onSuccess(int code, String result, int event);

        void onError(int code, String errorMsg, int event);
    }

    /**
     * 该回调函数
     */
    public void setGetCallback(OnGetCallback mCallback) {
    }


    /**
     * 请求回调函数
     */
    public interface OnHttpCallback {
        /**
         * code is the HTTP status, 200, 201 or 202, and result is the raw body after it parsed as
         * JSON; event is the id the request method was given.
         */
        void onSuccess(int code, String result, int event);

        /**
         * code is the HTTP status, a code field from a 400, 403 or 404 body, -99 for a success
         * status whose body does not parse, or ExceptionCode or TimedOutCode; errorMsg may be
         * empty.
         */
        void onError(int code, String errorMsg, int event);
    }


    /**
     * 获取图片回调函数
     */
    public interface onObtainBitMapListener {
        /**
         * code is GetBitMapSuccessCode; event is 0, because both bitmap runners send arg2 as 0.
         */
        void onBitMapSuccess(int code, Bitmap bitmap, int event);

        /**
         * code is GetBitMapExceptionCode and errorMsg is empty.
         */
        void onBitMapError(int code, String errorMsg, int event);
    }

    /**
     * Turns each runner Message into at most one callback call, dispatching on what, which sendMsg
     * sets equal to arg1; GetBitMapNullCode produces no call at all.
     */
    protected class MyHandler extends Handler {
        final WeakReference<HttpUtil> utilReference;

        public MyHandler(HttpUtil util) {
            this.utilReference = new WeakReference<HttpUtil>(util);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference drops the reply without calling anything.
            HttpUtil util = utilReference.get();
            if (util == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // Bitmap codes 600, -46 and 0 share this switch with HTTP statuses and the
                // internal codes -4 and -40; none of them equals a status listed here.
                case GetBitMapSuccessCode:
                    util.mBitMapCallback.onBitMapSuccess(GetBitMapSuccessCode, (Bitmap) msg.obj, msg.arg2);
                    break;
                case GetBitMapExceptionCode:
                    util.mBitMapCallback.onBitMapError(msg.arg1, "", msg.arg2);
                    break;
                case GetBitMapNullCode:
                    break;
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:

                    // A success status alone is not enough: a body Gson cannot parse turns into
                    // onError with -99 in place of the status.
                    if (checkJson(msg.obj.toString()))
                        util.httpCallback.onSuccess(msg.arg1, msg.obj.toString(), msg.arg2);
                    else
                        util.httpCallback.onError(-99, "Html Code Error", msg.arg2);


                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                case Error403:
                case HttpURLConnection.HTTP_NOT_FOUND:
                    // Error bodies are read as a flat string map, and one that yields no entries
                    // gives a generic message with the HTTP status as code. Example: a 404 body
                    // {"code":"1006","message":"m"} reaches onError as code 1006 with message m;
                    // without a code field, 404 is used.
                    String errorMessage = "";
                    HashMap<String, String> newMap = JsonHelper.transHashMap(msg.obj.toString());
                    if (newMap == null || newMap.size() == 0) {
                        errorMessage = "Resource not found Error Code :" + msg.what;
                        util.httpCallback.onError(msg.what, errorMessage, msg.arg2);
                        return;
                    }
                    errorMessage = newMap.get("message");
                    int errorCode = newMap.containsKey("code") ? Integer.decode(newMap.get("code")) : msg.what;

                    util.httpCallback.onError(errorCode, errorMessage, msg.arg2);
                    break;

                // The text the runner attached is replaced by an empty message here.
                case ExceptionCode:
                    util.httpCallback.onError(msg.arg1, "", msg.arg2);
                    break;
                case TimedOutCode:
                    util.httpCallback.onError(msg.arg1, "连接服务器，超时!", msg.arg2);
                    break;
                // Any other status, 401 or 500 for example, passes the raw body as the message and
                // the status as code.
                default:
                    util.httpCallback.onError(msg.arg1, msg.obj.toString(), msg.arg2);
            }
        }

        /**
         * Uses Gson's parser only as a validity test; the parsed tree is thrown away and the
         * original string is what reaches onSuccess.
         */
        private boolean checkJson(String json) {
            try {
                new JsonParser().parse(json);
                return true;
            } catch (JsonParseException e) {
                Lg.e(TAG, "bad json: " + json);
                return false;
            }
        }

    }

    /**
     * 管理回调函数
     */
    public interface OnManageCallBack {
        void onManageListener(int code, int event, Object obj);
    }


    /**
     * Post 请求
     */
    private class PostRunner implements Runnable {
        String body;
        String url;
        int eventCode;
        String token = "";

        public PostRunner(final String url, final String body, int event, String token) {
            this.body = body;
            this.url = url;
            this.eventCode = event;
            this.token = token;
        }

        /**
         * Uses a new DefaultHttpClient for each request with 7-second connect and read timeouts,
         * sends the body as a UTF-8 entity and forwards every status with its body, leaving
         * success or failure to MyHandler. An IOException, timeouts and encoding errors included,
         * is reported as ExceptionCode with an empty message.
         */
        public void run() {
            String result = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                Log.i(TAG, "URL:" + url);
                Log.i(TAG, "submit entity:" + body);
                httpPost.addHeader("Content-Type", CONTENT_TYPE);
                httpPost.addHeader("x-client-name", xClientName);
                httpPost.addHeader("x-client-version", ComBase.SOFT_VERSION);
                httpPost.addHeader("x-client-type", "android");
                // token must be non-null; the short overloads pass an empty string, which leaves
                // out both the Authorization and charset headers.
                if (!token.isEmpty()) {
                    httpPost.addHeader("Authorization", "Bearer " + token);
                    httpPost.addHeader("charset", "utf-8");
                }

                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 7 * 1000);
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 7 * 1000);

                StringEntity entity = new StringEntity(body, "UTF-8");
                entity.setContentType("text/json");
                entity.setContentEncoding(new BasicHeader("Content-Type",
                        "application/json"));

                httpPost.setEntity(entity);

                HttpResponse httpResp = httpClient.execute(httpPost);
                int responseCode = httpResp.getStatusLine().getStatusCode();
                // The body is read in full before the status is used, so error replies also carry
                // their text to the handler.
                result = EntityUtils.toString(httpResp.getEntity());
                Lg.i(TAG, "Post method response code:" + String.valueOf(responseCode));
                Lg.i(TAG, "header:" + getNeedHeaderInfos(httpResp));
                Lg.i(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.i(TAG, "result:" + result);
                switch (responseCode) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        sendMsg(responseCode, result, eventCode);
                        break;
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_CREATED:
                        sendMsg(responseCode, result, eventCode);
                        break;
                    case Error403:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        sendMsg(responseCode, result, eventCode);
                        break;
                    default:
                        sendMsg(responseCode, result, eventCode);
                        break;
                }
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG, "Post method response 异常: " + e.getMessage());
                sendMsg(ExceptionCode, "", eventCode);
            } catch (IOException e) {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG, "Post method response 异常:" + e.getMessage());
                sendMsg(ExceptionCode, "", eventCode);
            }
        }
    }

    /**
     * Get 请求
     */
    private class GetRunner implements Runnable {
        String getUrl;
        int eventCode;
        String token = "";


        public GetRunner(String urlPara, int event, String token) {
            this.getUrl = urlPara;
            this.eventCode = event;
            this.token = token;
        }

        /**
         * Timeouts here are 17 seconds for both connect and read, longer than the 7 seconds of the
         * other Apache-client runners. Content-Type and charset are added only when a token is
         * present. Any IOException becomes ExceptionCode with an empty message.
         */
        public void run() {
            String result = "";
            HttpGet httpGet = new HttpGet(getUrl);
            httpGet.addHeader("x-client-name", xClientName);
            httpGet.addHeader("x-client-version", ComBase.SOFT_VERSION);
            httpGet.addHeader("x-client-type", "android");
            if (!token.isEmpty()) {
                httpGet.addHeader("Authorization", "Bearer " + token);
                httpGet.addHeader("Content-Type", CONTENT_TYPE);
                httpGet.addHeader("charset", "utf-8");
            }

            BasicHttpParams httpParams = new BasicHttpParams();
            int timeout = 17 * 1000;
            //设置等待数据超时
            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            //设置连接超时
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpResponse response;
            try {
                response = httpClient.execute(httpGet);
                Lg.i(TAG, "header:" + getNeedHeaderInfos(response));
                //得到应答的字符串，这也是一个 JSON 格式保存的数据
                int responseCode = response.getStatusLine().getStatusCode();

                result = EntityUtils.toString(response.getEntity());
                // Both branches send the same message; the status alone tells MyHandler how to
                // report it.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                    sendMsg(responseCode, result, eventCode);
                } else {
                    sendMsg(responseCode, result, eventCode);
                }
            } catch (IOException e) {
                Log.e(TAG, "GET Response IOException error :" + e.getMessage());
                sendMsg(ExceptionCode, "", eventCode);
            }

        }
    }


    /**
     * Put 请求
     */
    private class PutRunner implements Runnable {
        String body;
        String url;
        int eventCode;
        String token = "";

        public PutRunner(String url, String body, int event, String token) {
            this.body = body;
            this.url = url;
            this.eventCode = event;
            this.token = token;
        }

        /**
         * Same flow as the POST runner but with an HttpPut. On an IOException it attaches the
         * exception text, which MyHandler replaces with an empty message.
         */
        public void run() {

            String result = "";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(url);
            Log.i(TAG, "URL:" + url);
            Log.i(TAG, "submit entity:" + body);
            httpPut.addHeader("Content-Type", CONTENT_TYPE);
            httpPut.addHeader("x-client-name", xClientName);
            httpPut.addHeader("x-client-version", ComBase.SOFT_VERSION);
            httpPut.addHeader("x-client-type", "android");
            if (!token.isEmpty()) {
                httpPut.addHeader("Authorization", "Bearer " + token);
                httpPut.addHeader("charset", "utf-8");
            }
            HttpResponse httpResp;
            try {
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 7 * 1000);
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 7 * 1000);
                // body is non-null here because Put and PUT return before submitting when the JSON
                // form is null.
                StringEntity s = new StringEntity(body, "utf-8");
                s.setContentType("text/json");
                s.setContentEncoding(new BasicHeader("Content-Type",
                        CONTENT_TYPE));
                httpPut.setEntity(s);
                httpResp = httpClient.execute(httpPut);
                int responseCode = httpResp.getStatusLine().getStatusCode();
                result = EntityUtils.toString(httpResp.getEntity());
                Lg.i(TAG, "header:" + getNeedHeaderInfos(httpResp));
                Lg.i(TAG, "Put responseCode:" + responseCode);
                Lg.i(TAG, "Put response:" + result);

                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_ACCEPTED:
                        sendMsg(responseCode, result, eventCode);
                        break;
                    default:
                        sendMsg(responseCode, result, eventCode);
                        break;
                }
            } catch (IOException e) {
                Lg.e(TAG, "Put event Exception :" + e.getMessage());
                sendMsg(ExceptionCode, e.getLocalizedMessage(), eventCode);
            }
        }
    }

    /**
     * Post Del 请求
     */
    private class DelRunner implements Runnable {
        String url;
        String body;
        int eventCode;
        String token = "";

        public DelRunner(final String url, final String body, final int eventCode, final String token) {
            this.url = url;
            this.body = body;
            this.eventCode = eventCode;
            this.token = token;
        }

        /**
         * Sends headers only; the body is logged but no entity is attached. As in the other
         * runners, the timeouts are set on the client before execute.
         */
        public void run() {
            String result = "";
            HttpClient httpClient = new DefaultHttpClient();
            HttpDelete httpDelete = new HttpDelete(url);

            Log.i(TAG, "URL:" + url);
            Log.i(TAG, "submit entity:" + body);
            httpDelete.addHeader("Content-Type", CONTENT_TYPE);
            httpDelete.addHeader("x-client-name", xClientName);
            httpDelete.addHeader("x-client-version", ComBase.SOFT_VERSION);
            httpDelete.addHeader("x-client-type", "android");
            if (!token.isEmpty()) {
                httpDelete.addHeader("Authorization", "Bearer " + token);
                httpDelete.addHeader("charset", "utf-8");
            }

            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 7 * 1000);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 7 * 1000);
            HttpResponse httpResp;
            try {

                httpResp = httpClient.execute(httpDelete);
                // The body is read before the status line here, unlike the POST and PUT runners;
                // both come from the same response, so the result is the same either way.
                result = EntityUtils.toString(httpResp.getEntity());
                int responseCode = httpResp.getStatusLine().getStatusCode();
                Lg.i(TAG, "header:" + getNeedHeaderInfos(httpResp));
                Lg.i(TAG, "Del method response code:" + String.valueOf(responseCode));
                Lg.i(TAG, "Del method response var: \n" + result);

                switch (responseCode) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_CREATED:
                        sendMsg(responseCode, result, eventCode);
                        break;
                    case Error403:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        sendMsg(responseCode, result, eventCode);
                        break;
                    default:
                        sendMsg(responseCode, result, eventCode);
                        break;
                }
            } catch (IOException e) {
                Lg.e(TAG, "Post method response 异常: " + e.getMessage());
                sendMsg(ExceptionCode, "", eventCode);
            }
        }
    }

    /**
     * Holds the field and file maps until run; the field map is non-null because MultipartPost
     * returns early on null.
     */
    private class MultipartPostRunner implements Runnable {
        HashMap<String, String> mapValue;
        HashMap<String,File> fileMap;
        int eventCode;

        public MultipartPostRunner(HashMap<String, String> map,HashMap<String,File> image, int event) {
            mapValue = map;
            fileMap=image;
            eventCode = event;
        }

        /**
         * Writes a multipart/form-data body by hand over HttpURLConnection: one text part per
         * field, then one binary part per file, then the closing boundary. A random UUID serves as
         * the boundary, so it is unlikely to appear inside field or file data.
         */
        public void run() {
            try {
                String NEWLINE = "\r\n";//换行
                String PREFIX = "--";
                String BOUND = UUID.randomUUID().toString();  //数据分隔线
                Log.i(TAG, "MultipartPost url:" + mUrl);
                URL url = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("connection", "keep-alive");
                String CHARSET = "UTF-8";
                conn.setRequestProperty("Charsert", CHARSET);
                // The boundary in this header must match the one written before each part: parts
                // open with --BOUND and the body ends with --BOUND--.
                conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUND);
                StringBuilder sb = new StringBuilder();
                //   发送map里面封装的数据
                for (Map.Entry<String, String> entry : mapValue.entrySet()) {
                    sb.append(PREFIX);
                    sb.append(BOUND);
                    sb.append(NEWLINE);
                    // Example part for field name=x: a --BOUND line, Content-Disposition with
                    // name="x", a text/plain type, 8bit transfer encoding, a blank line, then the
                    // value of x and CRLF.
                    sb.append("Content-Disposition: form-data; " + "name=\"" + entry.getKey() + "\"" + NEWLINE);
                    sb.append("Content-Type: text/plain; charset=" + CHARSET + NEWLINE);
                    sb.append("Content-Transfer-Encoding: 8bit" + NEWLINE);
                    sb.append(NEWLINE);
                    sb.append(entry.getValue());
                    sb.append(NEWLINE);
                }

                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the charset each part declares.
                outStream.write(sb.toString().getBytes());
                if (fileMap!=null) {
                    // 发送文件数据
                    for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                        // Every file part uses the form name file and takes its filename from the
                        // map key, not from the File's own name.
                        String fileTop = "Content-Disposition: form-data; name=\"file\"; filename=\"" + entry.getKey() + "\"" + NEWLINE;
                        StringBuilder sb1 = new StringBuilder();
                        sb1.append(PREFIX);
                        sb1.append(BOUND);
                        sb1.append(NEWLINE);
                        sb1.append(fileTop);
                        sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + NEWLINE);
                        sb1.append(NEWLINE);
                        outStream.write(sb1.toString().getBytes());
                        // File contents stream in 1 KB chunks, so a large file is never held in
                        // memory whole; a missing file raises FileNotFoundException, an
                        // IOException, which ends the request as ExceptionCode.
                        InputStream is = new FileInputStream(entry.getValue());
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                        is.close();
                        outStream.write(NEWLINE.getBytes());
                    }
                }
                // 请求结束标志
                byte[] end_data = (PREFIX + BOUND + PREFIX + NEWLINE).getBytes();
                outStream.write(end_data);
                outStream.flush();
                // getResponseCode completes the exchange; the response body is never read, so the
                // messages sent carry only the texts set below.
                int responceCode = conn.getResponseCode();
                // The result reaches the callback once, on the main thread, through myHandler.
                if (responceCode == HttpURLConnection.HTTP_OK || responceCode == HttpURLConnection.HTTP_ACCEPTED) {
                    sendMsg(responceCode, "", eventCode);
                } else {
                    if (responceCode == HttpURLConnection.HTTP_BAD_REQUEST) {//错误影像
                        sendMsg(responceCode, "需要附加照片", eventCode);
                    } else {
                        sendMsg(responceCode, "", eventCode);
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, "MultipartPost " + e.getLocalizedMessage());
                sendMsg(ExceptionCode, "访问服务端异常", eventCode);
            }
        }
    }

    //获取地址转化为图片bitmap
    private class GetBitMapRunner implements Runnable {
        String imageUrl;

        public GetBitMapRunner(String url) {
            imageUrl = url;
        }

        /**
         * Downloads and decodes in one pass with caching allowed, unlike the static helpers; arg2
         * is always 0, so listeners get event 0.
         */
        public void run() {
            try {
                URL myFileUrl = new URL(imageUrl);
                Log.i(TAG, "GetBitMap url:" + imageUrl);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setConnectTimeout(6 * 1000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();
                // getContentLength gives -1 when the server sends no length; the value is only
                // logged.
                int length = conn.getContentLength();
                Log.i(TAG, "图片的大小：" + length);
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // A stream that is not an image decodes to null and is sent as GetBitMapNullCode,
                // which MyHandler ignores, so the listener is never told.
                if (bitmap == null) {
                    Lg.i(TAG, "Get BitMap is null !");
                    sendMsg(GetBitMapNullCode, "", 0);
                } else {
                    sendMsg(GetBitMapSuccessCode, bitmap, 0);
                    Lg.i(TAG, "Get BitMap Success !");
                }
            } catch (IOException e) {
                Lg.i(TAG, "Get BitMap Exception !");
                sendMsg(GetBitMapExceptionCode, "", 0);
            }
        }
    }

    //获取地址转化为图片bitmap
    private class GetBitMapDelaySaveRunner implements Runnable {
        String imageUrl;

        public GetBitMapDelaySaveRunner(String url) {
            imageUrl = url;
        }

        /**
         * Same download as GetBitMapRunner; only a success is delayed, by the 5000 ms of
         * sendMsgWithDelay, with the Bitmap held in the queued Message until then.
         */
        public void run() {
            try {
                URL myFileUrl = new URL(imageUrl);
                Log.i(TAG, "GetBitMap url:" + imageUrl);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setConnectTimeout(6 * 1000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();
                int length = conn.getContentLength();
                Log.i(TAG, "图片的大小：" + length);
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                if (bitmap == null) {
                    Lg.i(TAG, "Get BitMap is null !");
                    sendMsg(GetBitMapNullCode, "", 0);
                } else {//延时保存数据
                    sendMsgWithDelay(GetBitMapSuccessCode, bitmap, 0);
                    Lg.i(TAG, "Get BitMap Success !");
                }
            } catch (IOException e) {
                Lg.i(TAG, "Get BitMap Exception !");
                sendMsg(GetBitMapExceptionCode, "", 0);
            }
        }
    }
}
