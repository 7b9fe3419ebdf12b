/*
 * Runs one form-encoded HTTP POST off the main thread and reports the response body and an error
 * code to a WebTaskCallback. The caller sets the form fields with setUrlParams, then executes the
 * task with the URL as its first argument. onPreExecute checks connectivity on the main thread,
 * doInBackground posts through the shared client, and onPostExecute hands taskId, body and
 * errorCode to the callback. errorCode carries state across these steps, so a no-network result
 * from onPreExecute makes postRequest skip the request.
 */
package com.ralnorix.jz.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnorix.jz.utils.BeeLog;
import com.ralnorix.jz.utils.BeeUtils;
import com.ralnorix.jz.utils.ResourceHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebTask2 extends AsyncTask {
    private Context context;
    private final String logTag = WebTask2.class.getName();
    private String url;
    private List<NameValuePair> params;
    /**
     * 0 on success; otherwise the HTTP status for a non-200 reply, 102 for a 200 with no body, or
     * one of BeeStaticContent's network codes.
     */
    private int errorCode;
    private WebTaskCallback callback;
    private int taskId;

    public WebTask2(Context context, WebTaskCallback callback, int taskId) {
        super();
        this.context = context;
        this.url = null;
        this.taskId = taskId;
        this.errorCode = 0;
        this.callback = callback;
    }

    /**
     * 以POST方式访问url<br>
     * @param url 访问的URL<br>
     * @return 访问url的结果<br>
     */
    private String postRequest(String... url) {
        BeeLog.info(logTag, "doInBackGround.............");
        BeeLog.warn(logTag, url[0]);
        String returnValue = null;
        // Set by onPreExecute when there is no network; the callback then receives a null result
        // with NETWORK_DOWN.
        if (errorCode == BeeStaticContent.BEE_CODE_ERROR_NETWORK_DOWN) {
            return null;
        }
        this.url = url[0];
        errorCode = 0;
        try {
            // 获取共享client.
            HttpClient httpClient = SharedHttpClient.getClient();
            
            // Locking on the shared client keeps concurrent tasks from changing its timeouts or
            // executing through it at the same time.
            synchronized(httpClient) {
                BeeLog.info(logTag, "url = " + this.url.toString());
                HttpPost httpPost = new HttpPost(new URI(this.url));
                // params must already be filled by setUrlParams.
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
    
                /** 设置http连接相关参数 */
                httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
                httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
    
                long startTime = new Date().getTime();
                HttpResponse response = httpClient.execute(httpPost);
                BeeLog.info(logTag, "HTTP START TIME: " + startTime);
                // Only status 200 counts as success; the body is decoded as UTF-8 and returned
                // with errorCode 0.
                if (response.getStatusLine().getStatusCode() == 200) {
                    Log.v(logTag, "webtask success");

                    long endTime = new Date().getTime();
                    BeeLog.info(logTag, "HTTP END TIME: " + endTime);
                    BeeLog.info(logTag, "HTTP TIME : " + ((endTime - startTime) / 1000.0) + "s");
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        return EntityUtils.toString(entity, HTTP.UTF_8);
                    } else {
                        errorCode = 102;
                    }
                } else {
                    BeeLog.warn(logTag, "webtask failed");
                    // On a non-200 reply, the status becomes errorCode and the body is only
                    // logged, so the result is null.
                    errorCode = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        String resultString = EntityUtils.toString(entity, HTTP.UTF_8);
                        BeeLog.info(logTag, resultString);
                    }
                }
                // Reached only when no body was returned; aborting releases the connection.
                httpPost.abort();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            errorCode = BeeStaticContent.BEE_CODE_ERROR_NETWORK_DOWN;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            errorCode = BeeStaticContent.BEE_CODE_ERROR_NETWORK_DOWN;
        } catch (ConnectTimeoutException e) {
            errorCode = BeeStaticContent.BEE_CODE_ERROR_NETWORK_TIMEOUT;
        } catch (SocketTimeoutException e) {
            errorCode = BeeStaticContent.BEE_CODE_ERROR_NETWORK_TIMEOUT;
        } catch (ParseException e) {
            e.printStackTrace();
            errorCode = BeeStaticContent.BEE_CODE_ERROR_NETWORK_DOWN;
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = BeeStaticContent.BEE_CODE_ERROR_NETWORK_DOWN;
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = BeeStaticContent.BEE_CODE_ERROR_NETWORK_DOWN;
        } finally {
            BeeLog.info(logTag, "web task finally log out....");
        }
        // Every path that does not return the body ends here with null.
        return returnValue;
    }

    /**
     * 设置WebTask执行时的网络访问参数<br>
     */
    public final boolean setUrlParams(Map<String, String> urlParams) throws UnsupportedEncodingException {
        try {
            // A null or empty map returns false and leaves params unchanged. Keys with null values
            // are skipped, so {a=1, b=null} yields one pair.
            if ((urlParams != null) && (urlParams.size() > 0)) {
                params = new LinkedList<NameValuePair>();
                Set<String> keys = urlParams.keySet();
                for (String key : keys) {
                    String value = urlParams.get(key);
                    // 参数值可能含密码等敏感信息，只记录参数名
                    BeeLog.info(logTag, "key == " + key);
                    if (null == value) {
                        continue;
                    }
                    params.add(new BasicNameValuePair(key, value));
                }
                BeeLog.warn(logTag, "urlParams.size == " + params.size());
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // The URL is the first argument given to execute and must be a String.
        return postRequest((String) arg0[0]);
    }

    @Override
    protected void onPostExecute(Object result1) {
        // Runs on the main thread; the callback receives a null result on every failure path, and
        // the callback must be non-null.
        String result = (String) result1;
        BeeLog.info(logTag, "onPostExecute................" + result);
        if (result == null) {
            BeeLog.info(logTag, "webtask.result == null");

        }
        callback.onWebTaskFinish(taskId, result, errorCode);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground. With no active network, or one that is
        // not available, it records NETWORK_DOWN and shows a tip, and postRequest then skips the
        // request.
        boolean hasNet = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            hasNet = cm.getActiveNetworkInfo().isAvailable();
        }
        if (!hasNet) {
            errorCode = BeeStaticContent.BEE_CODE_ERROR_NETWORK_DOWN;
        }
        if (!hasNet) {
            BeeUtils.showTip(context, context.getString(ResourceHelper.getStringId(context, "tip_network_check")));
        }
    }
}
