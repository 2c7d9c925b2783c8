/*
 * Builds a signed JSON POST that reports a device type and firmware version to a server, then
 * reads the server's reply into public fields. The constructor fills params, signs them with
 * addSign once every signed key is present, and turns on JSON parsing. run lets the base class do
 * the HTTP exchange and, only when that succeeded, copies the "data" object into the fields before
 * notifying the callback. On failure the base class has already sent an error code, so nothing
 * more happens here.
 */
package com.caltevan.bsbandlib.request;

import com.caltevan.bsbandlib.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDeviceVersionRequest extends NetworkRequest
{
    private static final String TAG = "CheckDeviceVersionRequest";
    private static final int OS_TYPE = 2;

    private final String OPERATION = "f10501";

    // 返回数据
    public int resultCode = 1;
    /**
     * These defaults stay when the result is non-zero or a key is absent from data, because each
     * is read with optInt or optString using the same default.
     */
    public int beaconType = -1;
    public int majorVersion = -1;
    public int minorVersion = -1;
    public String downloadUrl = "";
    public int mustUpdate = 0;


    public CheckDeviceVersionRequest(RequestCallback callback, String appID, String appKey, String serverURL, int deviceType, int majorVer, int minorVer, String packageName)
    {
        super(callback, appID, appKey);

        method = HttpMethod.POST;
        url = serverURL;

        params = new JSONObject();
        try
        {
            // Seconds since the epoch, narrowed to int; this value also starts the text that
            // addSign hashes.
            params.put("ct", (int)(System.currentTimeMillis() / 1000));

            params.put("op", OPERATION);
            params.put("appid", appId);
            params.put("token", "");

            params.put("beacontype", deviceType);
            params.put("fmajorversion", majorVer);
            params.put("fminorversion", minorVer);

            params.put("sdk_vcode", 54);
            params.put("sdk_vendor", 2);

            JSONObject jObj = new JSONObject();

            jObj.put("os", OS_TYPE);
            jObj.put("package_name", packageName);

            params.put("appinfo", jObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Must come after ct, op, appid and token are put, because the signature is computed from
        // those four values.
        addSign();

        parseJson = true;
    }

    @Override
    public void run()
    {
        super.run();

        if (success)
        {
            LogUtil.log(TAG, responseText);
            try
            {
                resultCode = responseJson.getInt("result");
                // Throws if the response has no "data" entry
                responseJson.getString("data");

                if (resultCode == 0)
                {
                    JSONObject jobj = responseJson.getJSONObject("data");
                    beaconType = jobj.optInt("beacontype", -1);
                    majorVersion = jobj.optInt("fmajorversion", -1);
                    minorVersion = jobj.optInt("fminorversion", -1);
                    downloadUrl = jobj.optString("download", "");
                    mustUpdate = jobj.optInt("mustupdate", 0);
                }
                // Reached for every parsed result code, including non-zero ones, so the callback
                // has to check resultCode itself.
                callback.onRequestFinished(this);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                callback.onRequestOccurError(2002);
            }
        }
    }
}
