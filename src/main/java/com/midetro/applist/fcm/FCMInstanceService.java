/*
 * Whenever Firebase issues a new instance token, onTokenRefresh saves it in the shared preference
 * data, writes the preferences out and sends it to the server through API_RegistDeviceToken, with
 * this service as the callback. The callbacks only log the registration result, and
 * onConnectionEnd does nothing.
 */
package com.midetro.applist.fcm;

import android.util.Log;

import com.midetro.applist.api.API_RegistDeviceToken;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.manager.ResourceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceService extends FirebaseInstanceIdService implements HTTPConnection.ResponseCallback
{
    @Override
    public void onTokenRefresh()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The token is saved before the network request, so the stored value does not depend on
        // whether registration succeeds. commitPreferenceData writes only if ResourceManager
        // already has a context.
        ResourceManager.getInstance().getPreferenceData().strDeviceToken = refreshedToken;
        ResourceManager.getInstance().commitPreferenceData();

        API_RegistDeviceToken api = new API_RegistDeviceToken(this);
        api.registDeviceToken(refreshedToken);

        Log.d("FCM", "token:refreshed");
    }

    @Override
    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api)
    {
        Log.d("FCM", "regist:success");
    }

    @Override
    public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api)
    {
        Log.d("FCM", "regist:error");
    }

    @Override
    public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api)
    {

    }
}
