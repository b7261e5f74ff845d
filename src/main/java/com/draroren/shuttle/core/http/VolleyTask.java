/*
 * Base class for tasks that POST a signed JSON form through the app's shared Volley queue, either
 * as a plain form or as a multipart upload, and turn the reply into a typed result. A caller
 * subclasses it, then calls getJsonObjectRequest or postFile; both check connectivity, optionally
 * show a progress dialog, sign the parameters and queue the request. Replies reach
 * mResonseListenerString, which checks status with parsingJson, builds T with parJson and calls
 * onSuccess, while errors go to onFailed. Cancelling the dialog cancels only the request held in
 * mRequest.
 */
package com.draroren.shuttle.core.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultiPartStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.draroren.shuttle.GlobalConstants;
import com.draroren.shuttle.ShuttleApplication;
import com.draroren.shuttle.core.entity.VersionEntity;
import com.draroren.shuttle.ui.widget.ProgressDialogWidget;
import com.draroren.shuttle.utils.Log;
import com.draroren.shuttle.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request call overwrites mRequest, so onCancel reaches only the latest request of this
 * instance.
 */
public abstract class VolleyTask<T> implements DialogInterface.OnCancelListener {

    private static final String TAG = VolleyTask.class.getSimpleName();

    String TAG_JSON_OBJ = "json_obj_req";
    String TAG_FILE_OBJ = "file_obj_req";

    protected ProgressDialogWidget progress;

    /**
     * Set before onFailed on every path except parameter errors raised while a request body is
     * built.
     */
    protected VolleyError volleyError = null;

    protected Activity activity;

    /**
     * By default the dialog can be dismissed, and none is shown unless a constructor with the show
     * flag sets mShowDialog.
     */
    protected boolean mCancelable = true;
    
    protected boolean mInterrupt = false;

    protected boolean mShowDialog = false;    //请求网络时是否加载动画
    protected boolean loadMore;
    protected boolean refresh;
    protected String mMessage;
    protected Request<?> mRequest;    //本任务发出的请求，取消时只取消它

    public VolleyTask(Activity activity) {
        this.activity = activity;
    }

    public VolleyTask(Activity activity, String message, boolean cancelable) {
        this.activity = activity;
        mMessage = message;
        mCancelable = cancelable;
    }

    public VolleyTask(Activity activity, String message, boolean cancelable, boolean show) {
        this.activity = activity;
        mMessage = message;
        mCancelable = cancelable;
        mShowDialog = show;
    }

    public VolleyTask(Activity activity, String message, boolean cancelable, boolean show, boolean refresh, boolean loadMore) {
        this.activity = activity;
        mMessage = message;
        mCancelable = cancelable;
        mShowDialog = show;
        this.loadMore = loadMore;
        this.refresh = refresh;
    }

    Response.Listener<JSONObject> mResonseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.i(TAG, " on response json" + response.toString());
        }
    };

    /**
     * Shared success listener of both request kinds. parsingJson throws with the server's info
     * text unless status is "1", parJson then builds T, and onSuccess gets it after the dialog
     * closes. If an override of parsingJson returns false, neither onSuccess nor onFailed runs.
     */
    Response.Listener<String> mResonseListenerString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i(TAG, "result" + response);
            T t;
            try {
                JSONObject object = new JSONObject(response);
                if (parsingJson(object)) {
                    t = parJson(object);
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    onSuccess(t);
                }
            } catch (VolleyError e) {
                e.printStackTrace();
                volleyError = e;
                onFailed(e);
            } catch (JSONException e) {
                // A body that is not JSON, or lacks status or info, ends here and is reported with
                // a fixed message instead of the parser text.
                e.printStackTrace();
                volleyError = new VolleyError ("JSON数据格式错误");
                onFailed(volleyError);
            } finally {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }
    };

    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            if (error != null && error.networkResponse != null) {
                Log.i(TAG, " error " + new String(error.networkResponse.data));
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            volleyError = new VolleyError(error);
            onFailed(volleyError);
        }
    };

    /**
     * 以POST方式请求指定地址的数据
     *
     * @param url       请求地址
     * @param mapParams 请求参数
     */
    public void getJsonObjectRequest(final String url, final Map<String, String> mapParams) {
        VolleyError.loadMessageData(activity);
        // With no connection only a toast appears: nothing is queued and neither onSuccess nor
        // onFailed is called.
        if (!networkIsAvailable(activity)) {
            Toast.makeText(activity, "网络异常，请检查网络连接！", Toast.LENGTH_LONG).show();
        } else {
            // The task is its own cancel listener, so cancelling the dialog calls onCancel, which
            // cancels mRequest.
            if (mShowDialog) {
                progress = new ProgressDialogWidget(activity, mMessage);
                progress.setCancelable(mCancelable);
                progress.setOnCancelListener(this);
                progress.show();
            }

            StringRequest jsonobjReq = new StringRequest(Request.Method.POST, url,
                    mResonseListenerString, mErrorListener) {
                // Volley calls this while building the body on its network thread, so onFailed
                // from the catch below runs there, not on the main thread.
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    JSONObject p = new JSONObject();
                    try {
                        // Caller values go in first, so the four device fields added next replace
                        // caller keys of the same names; a null value removes its key, so it is
                        // neither sent nor signed.
                        for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                            p.put(entry.getKey(), entry.getValue());
                        }
                        p.put("platform", "android");
                        p.put("mobile_model", Build.MODEL);
                        p.put("appversion", GlobalConstants.VERSION);
                        p.put("verson_code", Build.VERSION.RELEASE);

                        Iterator it = p.keys(); //获取json对象的字段key
                        List<String> keyListstr = new ArrayList<>();    //装json对象的字段key
                        while (it.hasNext()) {
                            keyListstr.add(it.next().toString());
                        }
                        // Sorting fixes the order of values in the signature. With params a=1 and
                        // b=2 the key order is a, appversion, b, mobile_model, platform,
                        // verson_code, so the signed text starts with 1, then the app version,
                        // then 2.
                        Collections.sort(keyListstr);

                        // 签名：按key排序后拼接所有值，再加盐做md5
                        String code_num = "";
                        // getString turns numbers and booleans into text, so any value type
                        // concatenates; the code_num put below is not part of the signed text.
                        for (int i = 0; i < keyListstr.size(); i++) {
                            code_num += p.getString(keyListstr.get(i));
                        }
                        code_num = StringUtils.md5(code_num + StringUtils.md5("SIGN_SALT_PLACEHOLDER"));
                        p.put("code_num", code_num);

                        Map<String, String> map = new HashMap<>();
                        map.put("json", p.toString());
                        Log.i("请求地址" + url + "/json/" + p.toString().replaceAll("\\\\", ""));
                        Log.d(TAG, p.toString());
                        return map;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailed(new VolleyError("参数错误"));
                    }
                    return null;
                }

            };
            Log.d(TAG, url);
            // Stored before queueing, so a dialog cancel right after this call can still reach it.
            mRequest = jsonobjReq;
            // 为Json请求对象添加tag，以取消请求
            ShuttleApplication.getInstance().addToRequestQueue(jsonobjReq,
                    TAG_JSON_OBJ);
        }
    }

    /**
     * 上传文件
     */
    public void postFile(final String url, final List<String> fileList, final Map<String, String> stringParams) {
        VolleyError.loadMessageData(activity);
        if (!networkIsAvailable(activity)) {
            Toast.makeText(activity, "网络异常，请检查网络连接！", Toast.LENGTH_LONG).show();
        } else {
            if (mShowDialog) {
                progress = new ProgressDialogWidget(activity, mMessage);
                progress.setCancelable(mCancelable);
                progress.setOnCancelListener(this);
                progress.show();
            }
            MultiPartStringRequest multiPartStringRequest =
                    new MultiPartStringRequest(Request.Method.POST, url, mResonseListenerString, mErrorListener) {
                        @Override
                        public List<String> getFileUploads() {
                            return fileList;
                        }

                        @Override
                        public Map<String, String> getStringUploads() {
                            JSONObject p = new JSONObject();
                            try {
                                for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                                    p.put(entry.getKey(), entry.getValue());
                                }
                                p.put("platform", "android");
                                p.put("mobile_model", Build.MODEL);
                                p.put("appversion", GlobalConstants.VERSION);
                                p.put("verson_code", Build.VERSION.RELEASE);

                                Iterator it = p.keys(); //获取json对象的字段key
                                List<String> keyListstr = new ArrayList<>();    //装json对象的字段key
                                while (it.hasNext()) {
                                    keyListstr.add(it.next().toString());
                                }
                                Collections.sort(keyListstr);

                                // 签名：按key排序后拼接所有值，再加盐做md5
                                String code_num = "";
                                for (int i = 0; i < keyListstr.size(); i++) {
                                    code_num += p.getString(keyListstr.get(i));
                                }
                                code_num = StringUtils.md5(code_num + StringUtils.md5("SIGN_SALT_PLACEHOLDER"));
                                p.put("code_num", code_num);

                                Map<String, String> map = new HashMap<>();
                                String val;
                                Log.d(TAG, p.toString());
                                // Unlike the plain request, the value is URL-encoded as UTF-8, and
                                // quoted "null" strings become JSON null after signing: a value
                                // "null" is signed as those four letters but sent as {"k":null}.
                                val = URLEncoder.encode(p.toString().replace("\"null\"", "null"), "UTF-8");
                                map.put("json", val);
                                Log.i("请求地址" + url + "/json/" + p.toString().replaceAll("\\\\", ""));
                                return map;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailed(new VolleyError("参数错误"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                onFailed(new VolleyError("参数错误"));
                            }
                            return null;
                        }
                    };

            Log.d(TAG, url);
            mRequest = multiPartStringRequest;
            ShuttleApplication.getInstance().addToRequestQueue(multiPartStringRequest, TAG_FILE_OBJ);
        }
    }


    /**
     * 获取版本
     */
    public VersionEntity getVersion(Activity activity) {

        // Reads saved preferences only, with no network call, through the activity passed in
        // rather than the task's field; keys not yet saved yield empty strings.
        SharedPreferences spf = activity.getSharedPreferences("version_info", Activity.MODE_PRIVATE);
        VersionEntity version = new VersionEntity();
        version.setLocalVersion(spf.getString("localVersion", ""));
        version.setVersion_code(spf.getString("serverVersion", ""));
        return version;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Null when nothing was queued, as when the network check failed. Volley delivers neither
        // response nor error for a cancelled request, so no callback follows.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    public boolean parsingJson(JSONObject object) throws JSONException, VolleyError {
        // getString returns numbers as text, so status 1 and "1" both pass but 1.0 does not; a
        // missing status, or a missing info on failure, throws JSONException, which the listener
        // reports as a format error.
        if ("1".equals(object.getString("status"))) {
            return true;
        } else {
            throw new VolleyError(object.getString("info"));
        }
    }

    /**
     * Runs on the main thread after the dialog closes, with what parJson returned.
     */
    public abstract void onSuccess(T t) ;

    public abstract void onFailed(VolleyError volleyError);

    /**
     * Called only after parsingJson accepts the reply; runtime exceptions thrown here are not
     * caught by the listener.
     */
    public abstract T parJson(JSONObject jsonObject);

    /**
     * A null context counts as offline; getActiveNetworkInfo is null when no network is active,
     * and an active one must also report connected.
     */
    private boolean networkIsAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
