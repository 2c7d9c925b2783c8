/*
 * Runs one JSON-over-HTTP exchange on whichever thread calls run, and serves as the base for
 * concrete requests. A subclass constructor sets method, url and params, calls addSign to add an
 * MD5 signature, and may set parseJson. run then builds the POST, sends it with 10-second connect
 * and read timeouts, and reads the body into responseText and, if asked, into responseJson. Each
 * failure becomes a numeric code passed to onRequestOccurError, while success only sets the
 * success flag, leaving subclasses to read the response and report completion.
 */
package com.caltevan.bsbandlib.request;

import com.caltevan.bsbandlib.log.LogUtil;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequest implements Runnable
{
    private static final String TAG = "NetworkRequest";
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String TEXT_JSON_CONTENT_TYPE = "text/json";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int SO_TIMEOUT = 10000;

    protected HttpMethod method;
    protected String url;
    protected JSONObject params;
    /**
     * When false, run leaves responseJson null and fills only responseText.
     */
    protected boolean parseJson = false;
    protected JSONObject responseJson;
    protected String responseText;
    protected String appId;
    protected String appKey;

    /**
     * Set true only after the whole body was read and, with parseJson on, parsed without error;
     * subclasses test it before touching the response.
     */
    public boolean success = false;

    protected static String sharedHost;

    protected RequestCallback callback;

    /**
     * Instantiates a new network request.
     *
     * @param callback the callback
     * @param appID appID
     * @param appKey appKey
     */
    public NetworkRequest(RequestCallback callback, String appID, String appKey)
    {
        this.callback = callback;
        appId = appID;
        this.appKey = appKey;
    }

    /**
     * Builds the request.
     *
     * @param url The URL to send the request to.
     * @param params The parameters for the request.
     * @param method The HTTP method to use.
     * @return The corresponding HttpUriRequest instance, or null if the method is not POST.
     */
    protected static HttpUriRequest buildRequest(String url, JSONObject params, HttpMethod method)
    {
        // Stays null for GET, since only the POST case builds a request.
        HttpUriRequest request = null;

        switch (method)
        {
        case POST:
            String stringJson;
            try
            {
                stringJson = params.toString();
                LogUtil.log(TAG, "Send =" + stringJson + " url=" + url);
                HttpPost post = new HttpPost(url);
                // The JSON text goes out as a UTF-8 body, with JSON content types on both the
                // request header and the entity.
                post.addHeader("Content-Type", JSON_CONTENT_TYPE);
                post.addHeader("charset", "UTF-8");
                StringEntity se = new StringEntity(stringJson, "UTF-8");
                se.setContentType(TEXT_JSON_CONTENT_TYPE);
                se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, JSON_CONTENT_TYPE));
                post.setEntity(se);
                request = post;
            }
            catch (UnsupportedCharsetException e)
            {
                // Rethrown unchecked, so it escapes the catch blocks in run instead of becoming an
                // error code.
                throw new RuntimeException(e.getMessage(), e);
            }

            break;
        }
        return request;
    }

    /**
     * Adds the signature to the request.
     */
    protected void addSign()
    {
        try
        {
            // The hashed text is ct, op, appid and token in that order, followed by the app key,
            // joined with no separator; the key itself never goes into params.
            String encodeStr = "";
            encodeStr += params.getString("ct");
            encodeStr += params.getString("op");
            encodeStr += params.getString("appid");
            encodeStr += params.getString("token");
            encodeStr +=appKey;

            // The digest string from FileUtil.makeMD5 is stored under sign, alongside the values
            // it was computed from.
            String signStr = FileUtil.makeMD5(encodeStr.getBytes());
            params.put("sign", signStr);
        }
        catch (Exception e)
        {
            // Any failure here, such as a missing key, only prints the stack trace, and the
            // request is then sent without a sign entry.
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        // Cleared first so that a failed run leaves no response from an earlier run of the same
        // object.
        responseText = null;
        responseJson = null;

        BufferedReader reader = null;
        try
        {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
            // Set the socket timeout in milliseconds for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

            // A new client is made for each run, so no connection state is shared between
            // requests.
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpUriRequest request = buildRequest(url, params, method);
            HttpResponse response = client.execute(request);
            int res_statuscode = response.getStatusLine().getStatusCode();
            LogUtil.log(TAG,"statuscode="+res_statuscode+" HttpStatus.SC_OK="+HttpURLConnection.HTTP_OK);
            // Any status other than 200 reports error 1001 and returns before the body is read,
            // without setting success.
            if(res_statuscode != HttpURLConnection.HTTP_OK)
            {
                if(callback!=null)
                {
                    callback.onRequestOccurError(1001);
                }
                return;
            }

            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so responseText is every line joined with nothing
            // between them.
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
            responseText = sb.toString();

            if (parseJson)
            {

                // A body that starts with { and ends with } is parsed unchanged.
                if (responseText != null && responseText.length() > 0 && responseText.charAt(0)=='{'
                        && responseText.charAt(responseText.length() -1)=='}') {
                    responseJson = new JSONObject(responseText);
                } else {
                    // Cut the JSON object out of surrounding text; text without one is parsed as it
                    // is and fails as bad JSON.
                    int stringBegin = responseText.indexOf("{\"");
                    int stringEnd = responseText.lastIndexOf("\"}");

                    // Example: for x{"a":"b"}y, stringBegin is 1 and stringEnd is 8, so
                    // substring(1, 10) keeps {"a":"b"}. The end marker is a quote followed by a
                    // brace, so the cut only happens when the object text ends with a string
                    // value.
                    if (stringBegin >= 0 && stringEnd > stringBegin) {
                        responseText = responseText.substring(stringBegin, stringEnd + 2);
                    }
                    responseJson = new JSONObject(responseText);

                }
                responseJson = new JSONObject(responseText);
            }
            success = true;
        }
        catch (SocketTimeoutException e)
        {
            // The specific exceptions must be caught before IOException because each is a subclass
            // of it; the codes are 1002 read timeout, 1003 connect timeout, 1004 host connection
            // failure, 1005 protocol error, 2001 other I/O and 2002 bad JSON.
            LogUtil.logException("SocketTimeoutException",e.getMessage(),e);
            if(callback!=null)
            {
                callback.onRequestOccurError(1002);
            }
        }
        catch (ConnectTimeoutException e)
        {
            LogUtil.logException("ConnectTimeoutException",e.getMessage(),e);
            if(callback!=null)
            {
                callback.onRequestOccurError(1003);
            }
        }
        catch (HttpHostConnectException e)
        {
            LogUtil.logException("HttpHostConnectException",e.getMessage(),e);
            if(callback!=null)
            {
                callback.onRequestOccurError(1004);
            }
        }
        catch (ClientProtocolException e)
        {
            LogUtil.logException("ClientProtocolException",e.getMessage(),e);
            if(callback!=null)
            {
                callback.onRequestOccurError(1005);
            }
        }
        catch (IOException e)
        {
            LogUtil.logException("IOException",e.getMessage(),e);
            if(callback!=null)
            {
                callback.onRequestOccurError(2001);
            }
        }
        catch (JSONException e)
        {
            LogUtil.logException("JSONException",e.getMessage(),e);
            if(callback!=null)
            {
                callback.onRequestOccurError(2002);
            }
        }
        finally
        {
            // A failure while closing also reports 2001, which can follow an error callback
            // already sent from the try block.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    LogUtil.logException("JSONException",e.getMessage(),e);
                    if(callback!=null)
                    {
                        callback.onRequestOccurError(2001);
                    }
                }
            }
        }
    }


    /** The HTTP methods available. */
    public enum HttpMethod
    {

        /** GET. */
        GET,
        /** POST. */
        POST
    }
}
