/*
 * Registers and unregisters this device's push token for a user with the server, recording the
 * outcome in Settings instead of posting events. Registration sends a body naming the platform as
 * GCM. A successful register clears the flag that asks for registration, and a successful delete
 * clears the stored push token. Failures are only logged, leaving Settings unchanged.
 */
package com.tordalor.api.clients;

import android.content.Context;
import android.util.Log;

import com.tordalor.NumerousApplication;
import com.tordalor.Settings;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.responses.DeviceRegistration;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.PUT;
import retrofit.http.Path;

public class Device {
    private static final String TAG = "Device";

    private DeviceSpecification mClient;
    private NumerousApplication mApplicationContext;

    public Device(Context context) {
        this.mApplicationContext = (NumerousApplication)context;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(this.mApplicationContext);

        this.mClient = restAdapter.create(DeviceSpecification.class);

    }

    /**
     * PUT on the user's device path, so repeating it for the same token targets the same resource.
     */
    public void register(String userId, String pushToken) {
        Callback<DeviceRegistration> callback = new Callback<DeviceRegistration>() {
            @Override
            public void success(DeviceRegistration result, Response response) {
                Settings.setNeedsToRegisterPushToken(false);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(TAG, error.getMessage());
            }
        };

        DeviceRegistrationBody body = new DeviceRegistrationBody();
        body.platform = "GCM";

        this.mClient.register(userId, pushToken, body, callback);
    }

    /**
     * Uses a plain Callback, so failures arrive as RetrofitError and are not turned into
     * NumerousError.
     */
    public void delete(String userId, String pushToken) {
        Callback<DeviceDelete> callback = new Callback<DeviceDelete>() {
            @Override
            public void success(DeviceDelete result, Response response) {
                Settings.clearPushToken();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(TAG, error.getMessage());
            }

        };

        this.mClient.delete(userId, pushToken, callback);
    }

    /**
     * Register and delete share one path and are told apart only by HTTP method.
     */
    interface DeviceSpecification {
        @PUT("/v1/users/{userId}/devices/{deviceToken}")
        void register(@Path("userId") String userId, @Path("deviceToken") String userDeviceToken, @Body DeviceRegistrationBody body, Callback<DeviceRegistration> cb);

        @DELETE("/v1/users/{userId}/devices/{deviceToken}")
        void delete(@Path("userId") String userId, @Path("deviceToken") String deviceToken, Callback<DeviceDelete> cb);

    }

    public class DeviceRegistrationBody {
        public String platform;
    }

    /**
     * Has no fields, so Gson keeps nothing from a response body.
     */
    public class DeviceDelete {

    }

}
