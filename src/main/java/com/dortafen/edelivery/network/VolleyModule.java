/*
 * Sends form-encoded POST requests to the delivery server through one shared Volley queue and
 * turns each reply into a VolleyCallback call tagged with a per-endpoint message ID. getInstance
 * lazily builds the single VolleyModule, whose constructor creates the queue first and then an
 * ImageLoader over it backed by a small in-memory bitmap cache. postToServer pairs the keys and
 * values arrays into the request body, adds a Basic Authorization header and a five-minute
 * no-retry policy, then picks a parsing path by the url argument: some endpoints hand a
 * Gson-parsed model to a task object, others report success or error straight from the Result
 * field. getImageFromServer reuses a photo file already under Setting.EXTERNAL_PHOTO_PATH and
 * posts to the server only when that file is absent.
 */
package com.dortafen.edelivery.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dortafen.edelivery.APIModel.CheckOrderLockValue;
import com.dortafen.edelivery.APIModel.CheckShipperLockValue;
import com.dortafen.edelivery.APIModel.Obtainphoto;
import com.dortafen.edelivery.APIModel.UpdateBasicInfo;
import com.dortafen.edelivery.APIModel.UpdateOrderInfo;
import com.dortafen.edelivery.APIModel.VerLog;
import com.dortafen.edelivery.EDeliveryApplication;
import com.dortafen.edelivery.R;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.Setting;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

/**
 * Holds no per-request state; each call builds its own StringRequest with anonymous listeners that
 * capture the call's arguments, so concurrent calls share only the queue and the image loader.
 */
public class VolleyModule {

    //different Result value from different API
    public static final int RESULT_ERROR = 0;
    /**
     * The server's Result field is compared against RESULT_OK; every other code travels unchanged
     * to the callback as its result argument.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_NOT_ENOUGH_PARAMETERS = 2;
    public static final int RESULT_DATABASE_ACCESS_ERROR = 3;
    public static final int RESULT_INVALID_PARAMETER = 4;
    public static final int RESULT_NOT_SUPPORTED_API_VERSION = 5;
    public static final int RESULT_ACCOUNT_NO_RIGHT = 6;
    public static final int RESULT_SOME_CONTENT_CONTAIN_ERROR = 7;
    public static final int RESULT_RECORD_IS_NOT_EXISTED = 8;
    public static final int RESULT_RECORD_EXISTED = 9;
    public static final int RESULT_CC_STRING_FAIL = 10;
    public static final int RESULT_CURL_ERROR = 11;
    public static final int RESULT_INVALID_REQUEST = 12;
    public static final int RESULT_UPDATE_IS_NOT_REQUIRED = 13;
    public static final int RESULT_EMAIL_CANNOT_BE_SENT = 14;
    /**
     * Codes 15 to 21 have no constant here, so such a Result reaches callers only as a raw int.
     */
    public static final int RESULT_ACCOUNT_LOCKED = 22;
    public static final int RESULT_ACCOUNT_EXPIRED = 23;
    public static final int RESULT_DEVICE_IS_NOT_AUTHORIZED = 24;

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static VolleyModule mModuleInstance;

    /**
     * Set in the constructor; getRequestQueue also creates it on demand if it is still null.
     */
    private RequestQueue mRequestQueue;
    /**
     * Built once over mRequestQueue, so image downloads share the queue and its worker threads
     * with postToServer.
     */
    private ImageLoader mImageLoader;

    /**
     * Milliseconds, as DefaultRetryPolicy expects: 300000 ms is a five-minute socket timeout per
     * request.
     */
    public static final int TIME_OUT = 300000;

    private VolleyModule() {
        // Must run before the ImageLoader is built, because the loader is given mRequestQueue and
        // would otherwise receive null.
        mRequestQueue = getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // Android's LruCache counts each entry as size 1 unless sizeOf is overridden, so this
            // holds at most 20 bitmaps keyed by request URL, evicting the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Lazy creation with no locking; the first caller builds the queue and loader.
     */
    public static VolleyModule getInstance() {
        if (null == mModuleInstance)
            mModuleInstance = new VolleyModule();

        return mModuleInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the context returned by EDeliveryApplication.getAppContext() rather than
            // any caller's context.
            mRequestQueue = Volley.newRequestQueue(EDeliveryApplication.getAppContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }

    /**
     * Both the placeholder and the failure image are the transparent resource, so the view shows
     * nothing until the bitmap arrives and stays empty on failure.
     */
    public static void loadImage(ImageView imageView, String url) {
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, android.R.color.transparent, android.R.color.transparent);
        getInstance().getImageLoader().get(url, imageListener);
    }

    /**
     * keys and values are parallel arrays, so values must be at least as long as keys; the
     * trailing datas varargs are not read anywhere in this method.
     */
    public static void postToServer(final Context context, final String url, final String[] keys, final String[] values, final VolleyCallback interfaces, String... datas) {
        RequestQueue requestQueue = VolleyModule.getInstance().getRequestQueue();
        // The request goes to the address EDeliveryUtils.getServerURL builds from url, but the
        // response switch below tests the url argument exactly as passed.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EDeliveryUtils.getServerURL(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    // The requested URL decides how the response is parsed and which message ID is reported
                    switch (url) {
                        case "https://delivery-api.example/cms/mapi/CheckShipperLockValue": {
                            CheckShipperLockValue checkShipperLockValue = gson.fromJson(response, CheckShipperLockValue.class);
                            // The shipper ID is taken from the value sent under key SHID, run
                            // through AESHelper.decrypt and parsed as an int; if SHID is absent
                            // indexOf returns -1, the array access throws, and the catch reports
                            // message ID 0.
                            checkShipperLockValue.setShipperID(Integer.parseInt(AESHelper.decrypt(values[ArrayUtils.indexOf(keys, "SHID")])));
                            int result = checkShipperLockValue.getResult();
                            if (result == VolleyModule.RESULT_OK) {
                                // On success the callback is handed to the task instead of being
                                // called here, so any success report for message ID 13 comes from
                                // that task.
                                CheckShipperLockValueTask updateCheckShipperLockTask = new CheckShipperLockValueTask(context, checkShipperLockValue, interfaces);
                                updateCheckShipperLockTask.execute();
                            } else {
                                // A non-OK reply reports message ID 13 with the server's Result
                                // code and EMsg text.
                                interfaces.onVolleyError(13, checkShipperLockValue.getResult(), checkShipperLockValue.getEMsg());
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/CheckOrderLockValue": {
                            CheckOrderLockValue checkOrderLockValue = gson.fromJson(response, CheckOrderLockValue.class);
                            // Same pattern as the shipper case, using the decrypted OID value as
                            // the order ID and message ID 12 on error.
                            checkOrderLockValue.setOrderID(Integer.parseInt(AESHelper.decrypt(values[ArrayUtils.indexOf(keys, "OID")])));
                            if (checkOrderLockValue.getResult() == VolleyModule.RESULT_OK) {
                                CheckOrderLockValueTask insertOrUpdateCheckOrderLockTask = new CheckOrderLockValueTask(context, checkOrderLockValue, interfaces);
                                insertOrUpdateCheckOrderLockTask.execute();
                            } else {
                                interfaces.onVolleyError(12, checkOrderLockValue.getResult(), checkOrderLockValue.getEMsg());
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/VerLog": {
                            VerLog verLog = gson.fromJson(response, VerLog.class);
                            int result = verLog.getResult();
                            if (result == VolleyModule.RESULT_OK) {
                                // The parsed VerLog goes to VerLogTask along with the callback;
                                // non-OK results report message ID 2.
                                VerLogTask insertShipperListTask = new VerLogTask(context, verLog, interfaces);
                                insertShipperListTask.execute();
                            } else {
                                interfaces.onVolleyError(2, verLog.getResult(), verLog.getEMsg());
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/UpdateBasicInfo": {
                            UpdateBasicInfo updateBasicInfo = gson.fromJson(response, UpdateBasicInfo.class);
                            int result = updateBasicInfo.getResult();
                            if (result == VolleyModule.RESULT_OK) {
                                UpdateBasicInfoTask updateBasicInfoTask = new UpdateBasicInfoTask(context, updateBasicInfo, interfaces);
                                updateBasicInfoTask.execute();
                            } else {
                                interfaces.onVolleyError(1, updateBasicInfo.getResult(), updateBasicInfo.getEMsg());
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/LockOrder": {
                            // Endpoints parsed with JSONObject report both success and failure
                            // directly with the same message ID, here 11, so a caller can tell
                            // which request answered.
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("Result");
                            if (result == VolleyModule.RESULT_OK) {
                                interfaces.onVolleySuccess(11, result);
                            } else {
                                // getString throws if EMsg is missing, so a non-OK reply without
                                // it ends in the catch and is reported as message ID 0 instead of
                                // 11; the same holds for each JSONObject case below.
                                interfaces.onVolleyError(11, result, jsonObject.getString("EMsg"));
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/SubmitDCOrder": {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("Result");
                            if (result == VolleyModule.RESULT_OK) {
                                interfaces.onVolleySuccess(8, result);
                            } else {
                                interfaces.onVolleyError(8, result, jsonObject.getString("EMsg"));
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/SubmitSHDPOrder": {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("Result");
                            if (result == VolleyModule.RESULT_OK) {
                                interfaces.onVolleySuccess(7, result);
                            } else {
                                interfaces.onVolleyError(7, result, jsonObject.getString("EMsg"));
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/LockSAccount": {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("Result");
                            if (result == VolleyModule.RESULT_OK) {
                                interfaces.onVolleySuccess(10, result);
                            } else {
                                interfaces.onVolleyError(10, result, jsonObject.getString("EMsg"));
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/TransferOrder": {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("Result");
                            if (result == VolleyModule.RESULT_OK) {
                                interfaces.onVolleySuccess(5, result);
                            } else {
                                interfaces.onVolleyError(5, result, jsonObject.getString("EMsg"));
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/ModifyPwd.php": {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("Result");
                            if (result == VolleyModule.RESULT_OK) {
                                interfaces.onVolleySuccess(3, result);
                            } else {
                                interfaces.onVolleyError(3, result, jsonObject.getString("EMsg"));
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/ChangeOrderStatus": {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("Result");
                            if (result == VolleyModule.RESULT_OK) {
                                interfaces.onVolleySuccess(6, result);
                            } else {
                                interfaces.onVolleyError(6, result, jsonObject.getString("EMsg"));
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/UpdateOrderInfo.php": {
                            // Like the other Gson cases, success is left to UpdateOrderInfoTask
                            // and only failure is reported here, with message ID 4.
                            UpdateOrderInfo updateOrderInfo = gson.fromJson(response, UpdateOrderInfo.class);
                            int result = updateOrderInfo.getResult();
                            if (result == VolleyModule.RESULT_OK) {
                                UpdateOrderInfoTask updateOrderInfoTask = new UpdateOrderInfoTask(context, updateOrderInfo, interfaces);
                                updateOrderInfoTask.execute();
                            } else {
                                interfaces.onVolleyError(4, updateOrderInfo.getResult(), updateOrderInfo.getEMsg());
                            }
                            break;
                        }
                        case "https://delivery-api.example/cms/mapi/RegToken": {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("Result");
                            if (result == VolleyModule.RESULT_OK) {
                                interfaces.onVolleySuccess(15, result);
                            } else {
                                interfaces.onVolleyError(15, result, jsonObject.getString("EMsg"));
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // interfaces may be null here, since a null callback used inside the switch
                    // throws into this block.
                    if (interfaces != null) {
                        interfaces.onVolleyError(0, RESULT_ERROR, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (interfaces != null) {
                    // Transport failures also use message ID 0; the text is the connection-error
                    // string when MyUtil.checkNetwork returns true and the no-network string
                    // otherwise.
                    if (MyUtil.checkNetwork(context)) {
                        interfaces.onVolleyError(0, RESULT_ERROR, context.getString(R.string.connection_error));
                    } else {
                        if (interfaces != null) {
                            interfaces.onVolleyError(0, RESULT_ERROR, context.getString(R.string.no_network));
                        }
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paras = new HashMap<>();
                // Builds the form body by index, e.g. keys {"SHID","X"} and values {"a","b"} give
                // SHID=a and X=b; a repeated key keeps its last value, and an empty keys array
                // sends no parameters.
                for (int i = 0; i < keys.length; ++i) {
                    paras.put(keys[i], values[i]);
                }

                return paras;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The credential pair is joined with a colon and Base64-encoded with NO_WRAP so no
                // line break ends up inside the header value.
                String auth = "Basic "
                        + Base64.encodeToString(
                        (String.format("%s:%s", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")).getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        // With zero retries the multiplier has no effect, so a request that times out after five
        // minutes goes straight to the error listener.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        TIME_OUT,
                        // 0 means no retry
                        0,
                        // 1x to disable
                        1f));
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * values and keys arrive here in the reverse order from postToServer but are paired the same
     * way in getParams.
     */
    public static void getImageFromServer(final Context context, final int orderID, final String photoType, final int shipperID, final int fileUniqueID, final String[] values, final String[] keys, final String url, final ImageView imageView) {
        File directory = new File(Setting.EXTERNAL_PHOTO_PATH);
        // Creates the photo folder on first use; the result of mkdirs is not checked.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String pathname = null;
        // Type "1" names the file by fileUniqueID and types "2" and "3" by shipperID, each
        // combined with orderID and photoType through EDeliveryUtils.generatePhotoFileName.
        switch (photoType) {
            case "1":
                pathname = Setting.EXTERNAL_PHOTO_PATH + File.separator + EDeliveryUtils.generatePhotoFileName(orderID, photoType, fileUniqueID);
                break;
            case "2":
            case "3":
                pathname = Setting.EXTERNAL_PHOTO_PATH + File.separator + EDeliveryUtils.generatePhotoFileName(orderID, photoType, shipperID);
                break;
        }
        final File file = new File(pathname);
        // An existing file is used as the cache, so the task gets a null Obtainphoto and the file,
        // and no request is sent.
        if (file.exists()) {
            ObatinphotoTask obatinphotoTask = new ObatinphotoTask(context, null, file, imageView);
            obatinphotoTask.execute();
        } else {
            RequestQueue requestQueue = VolleyModule.getInstance().getRequestQueue();
            // Request a string response from the provided URL.
            // Create a new Request Object
            StringRequest stringRequest = new StringRequest(Request.Method.POST, EDeliveryUtils.getServerURL(url), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        Gson gson = new Gson();
                        // Only a RESULT_OK reply reaches the task, which receives both the parsed
                        // model and the target file; other results and parse errors are logged or
                        // dropped with no notice to the caller.
                        Obtainphoto obtainphoto = gson.fromJson(response, Obtainphoto.class);
                        int result = obtainphoto.getResult();
                        if (result == VolleyModule.RESULT_OK) {
                            ObatinphotoTask obatinphotoTask = new ObatinphotoTask(context, obtainphoto, file, imageView);
                            obatinphotoTask.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Same index-based pairing as in postToServer, so values must be at least as
                    // long as keys.
                    Map<String, String> paras = new HashMap<>();
                    for (int i = 0; i < keys.length; ++i) {
                        paras.put(keys[i], values[i]);
                    }
                    return paras;
                }

                // Sends the same Basic credentials and JSON Accept header as postToServer.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String auth = "Basic "
                            + Base64.encodeToString(
                            (String.format("%s:%s", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")).getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    headers.put("Accept", "application/json");
                    return headers;
                }
            };
            // Same five-minute timeout with no retries as postToServer.
            stringRequest.setRetryPolicy(
                    new DefaultRetryPolicy(
                            TIME_OUT,
                            // 0 means no retry
                            0,
                            // 1x to disable
                            1f));
            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Callback shape that receives a target view together with the bitmap loaded for it.
     */
    public interface ImageLoadedListener {
        void onImageLoaded(ImageView imageView, Bitmap bitmap);
    }

    /**
     * messageID names the endpoint that answered (0 for parse or transport failures); result is
     * the server's Result code or RESULT_ERROR.
     */
    public interface VolleyCallback {
        void onVolleySuccess(int messageID, int result);

        /**
         * message is the server's EMsg, a localized connection or no-network string, or null when
         * the response could not be handled.
         */
        void onVolleyError(int messageID, int result, String message);
    }
}
