/*
 * Reads, saves and deletes per-user permissions on a metric through the shared Retrofit adapter,
 * posting each outcome as an event on the bus. The list fetch asks the server to expand user
 * details unless the caller chose otherwise. save copies the four permission flags into a PUT body
 * and puts the metric and user ids in the path. It tags the resulting event with a caller-supplied
 * string so several saves can be told apart. The permission object's metricId and userId identify
 * the resource for both save and delete.
 */
package com.tordalor.api.clients;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.MetricPermission;
import com.tordalor.api.responses.MetricPermissionList;
import com.tordalor.api.responses.NoContent;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidDeleteMetricPermission;
import com.tordalor.events.DidFetchMetricPermissionForMetricAndUser;
import com.tordalor.events.DidFetchMetricPermissions;
import com.tordalor.events.DidSaveMetricPermission;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public class MetricPermissions {
    private static final String TAG = "MetricPermissions";

    private MetricPermissionsSpecification mClient;
    private NumerousApplication mApplicationContext;

    public MetricPermissions(Context context) {
        this.mApplicationContext = (NumerousApplication)context;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(this.mApplicationContext);

        this.mClient = restAdapter.create(MetricPermissionsSpecification.class);
    }

    /**
     * Success posts only the permissions list from the response, not the wrapper object.
     */
    public void fetchPermissionForMetric(String metricId, Map<String, String> queryMap){
        RestCallback<MetricPermissionList> callback = new RestCallback<MetricPermissionList>() {
            @Override
            public void success(MetricPermissionList result, Response response) {
                BusProvider.getInstance().post(new DidFetchMetricPermissions(result.permissions, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchMetricPermissions(null, new NumerousError(error)));
            }
        };

        // A null map is replaced so the default can be added; otherwise the caller's own map is
        // modified in place.
        if (queryMap == null) {
            queryMap = new HashMap<String, String>();
        }

        // For example, a map holding a=1 is sent as a=1&expand=user, while a map that already
        // holds expand keeps the caller's value.
        if (!queryMap.containsKey("expand")) {
            queryMap.put("expand", "user");
        }

        this.mClient.fetchPermissionForMetric(metricId, queryMap, callback);
    }

    /**
     * Fetches one user's permission on a metric; the event carries either the permission or the
     * wrapped error.
     */
    public void fetchPermissionForMetricAndUserId(String metricId, String userId){
        RestCallback<MetricPermission> callback = new RestCallback<MetricPermission>() {
            @Override
            public void success(MetricPermission permission, Response response) {
                BusProvider.getInstance().post(new DidFetchMetricPermissionForMetricAndUser(permission, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchMetricPermissionForMetricAndUser(null, new NumerousError(error)));
            }
        };

        this.mClient.fetchPermissionForMetricAndUserId(metricId, userId, callback);
    }

    /**
     * Success posts the deleted permission back, while failure posts a null permission with the
     * error, so subscribers cannot read the failed item from the event.
     */
    public void delete(final MetricPermission permission){
        RestCallback<NoContent> callback = new RestCallback<NoContent>() {
            @Override
            public void success(NoContent result, Response response) {
                BusProvider.getInstance().post(new DidDeleteMetricPermission(permission, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidDeleteMetricPermission(null, new NumerousError(error)));
            }
        };

        this.mClient.delete(permission.metricId, permission.userId, callback);
    }


    /**
     * The tag is final and is set on the event in both callbacks, so a subscriber can match each
     * result to the save that caused it.
     */
    public void save(final MetricPermission permission, final String tag){
        RestCallback<MetricPermission> callback = new RestCallback<MetricPermission>() {
            @Override
            public void success(MetricPermission result, Response response) {
                DidSaveMetricPermission event = new DidSaveMetricPermission(result, null);
                event.tag = tag;

                BusProvider.getInstance().post(event);
            }

            @Override
            public void failure(RestError error) {
                DidSaveMetricPermission event = new DidSaveMetricPermission(null, new NumerousError(error));
                event.tag = tag;

                BusProvider.getInstance().post(event);
            }
        };

        // Only the four flags go in the body. The ids travel in the URL, so changing them targets
        // a different permission.
        MetricPermissionCreateBody body = new MetricPermissionCreateBody();
        body.readMetric = permission.readMetric;
        body.updateValue = permission.updateValue;
        body.editMetric = permission.editMetric;
        body.editPermissions = permission.editPermissions;

        this.mClient.save(permission.metricId, permission.userId, body, callback);
    }


    /**
     * Fetch-by-user, save and delete share one path and differ only by HTTP method; the list fetch
     * uses the parent path.
     */
    interface MetricPermissionsSpecification {
        @GET("/v1/metrics/{metricId}/permissions")
        void fetchPermissionForMetric(@Path("metricId") String metricId, @QueryMap Map<String, String> params, RestCallback<MetricPermissionList> callback);

        @GET("/v1/metrics/{metricId}/permissions/{userId}")
        void fetchPermissionForMetricAndUserId(@Path("metricId") String metricId, @Path("userId") String userId, RestCallback<MetricPermission> callback);

        @PUT("/v1/metrics/{metricId}/permissions/{userId}")
        void save(@Path("metricId") String metricId, @Path("userId") String userId, @Body MetricPermissionCreateBody body, RestCallback<MetricPermission> callback);

        @DELETE("/v1/metrics/{metricId}/permissions/{userId}")
        void delete(@Path("metricId") String metricId, @Path("userId") String userId, RestCallback<NoContent> callback);

    }

    /**
     * Primitive booleans default to false, so any flag not copied from the permission would be
     * sent as false rather than left out.
     */
    private static class MetricPermissionCreateBody {
        public boolean readMetric;
        public boolean updateValue;
        public boolean editPermissions;
        public boolean editMetric;
    }
}
