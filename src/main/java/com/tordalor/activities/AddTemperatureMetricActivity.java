/*
 * Lets the user search places by city or zip code and turn a chosen place into a temperature
 * number subscription. Network location fixes are requested between onResume and onPause, and the
 * latest one is sent with each place search started from the keyboard's search action. Place
 * results replace the list's contents. Tapping a result starts a weather metric search by latitude
 * and longitude; a found metric starts the subscription service, and a successful subscription
 * returns to the dashboard. A progress spinner covers the time from the tap to the subscription
 * result, and failures stop it and show an alert.
 */
package com.tordalor.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.api.clients.Search;
import com.tordalor.api.clients.User;
import com.tordalor.api.clients.UserMetricSubscriptions;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.events.DidFetchGooglePlaces;
import com.tordalor.events.DidSearchWeatherMetrics;
import com.tordalor.google.GooglePlacesApiClient;
import com.tordalor.google.PlaceResult;
import com.tordalor.services.CreateSingleUserSubscriptionFromMetricId;
import com.tordalor.util.AlertUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class AddTemperatureMetricActivity extends BaseActionBarActivity {
  @InjectView(R.id.search) EditText mSearchInput;
  @InjectView(R.id.list_view) ListView mListView;

  private static final String TAG = "AddTempMetric";

  private Search mSearchWeatherMetricsClient;
  private UserMetricSubscriptions mUserMetricSubscriptionsClient;
  private User mUserClient;
  private GooglePlacesApiClient mPlacesClient;
  private ArrayAdapter mArrayAdapter;
  private ArrayList<PlaceResult> mPlacesList;
  private LocationManager mLocationManager;
  /**
   * Most recent network fix, or null until the first onLocationChanged call; performSearch passes
   * it as it is.
   */
  private Location mLastKnownLocation;
  /**
   * Target page from the "page" extra, 0 when it is missing; it is forwarded to the subscription
   * service and the dashboard.
   */
  private int mAddToPage;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Enter City or Zip Code");
    setContentView(R.layout.activity_search_locations);
    ButterKnife.inject(this);
    mAddToPage = getIntent().getIntExtra("page", 0);

    // set custom action bar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // API client
    mSearchWeatherMetricsClient = new Search(this.getApplicationContext());
    mUserMetricSubscriptionsClient = new UserMetricSubscriptions(this.getApplicationContext());
    mUserClient = new User(this.getApplicationContext());

    // autocomplete stuff
    mSearchInput.setOnEditorActionListener(textListener);
    mPlacesClient = new GooglePlacesApiClient(this.getApplicationContext());

    // list view
    mPlacesList = new ArrayList<PlaceResult>();
    // Rows come from the overridden getView, which inflates its own row layout.
    mArrayAdapter = new SearchResultsAdapter(getApplicationContext(), R.id.list_view, mPlacesList);
    mListView.setAdapter(mArrayAdapter);
    mListView.setOnItemClickListener(placeChoseListener);
  }

  @Override public void onResume() {
    super.onResume();
    // location updates
    initLocationUpdates();
  }

  private void initLocationUpdates() {
    try {
      // use the network location provider
      mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      // Zero minimum time and distance ask for every network update; updates start in onResume and
      // are removed in onPause, so they only arrive while the screen is in front.
      mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
    } catch (Exception exception) {
      Log.i(TAG, "Failed to initialize location manager: " + exception.getMessage());
      String message = "Uh-oh! Failed to load location updates. Is your GPS enabled?";
      Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
  }

  @Override public void onPause() {
    super.onPause();
    // mLocationManager stays null if getSystemService threw in initLocationUpdates.
    if (mLocationManager != null) {
      mLocationManager.removeUpdates(mLocationListener);
    }
  }

  private void performSearch(String query) {
    // Results come back as a DidFetchGooglePlaces event; the fixed 5000 is passed along with the
    // last location, which may still be null.
    mPlacesClient.search(query, mLastKnownLocation, 5000);
  }

  private void searchWeatherMetricsWithLatLon(PlaceResult place) {
    // The spinner stays up through both the metric search and the subscription step;
    // onDidSearchWeatherMetrics stops it only on failure, and
    // onDidCreateUserSubscriptionFromMetric always stops it.
    startProgressSpinner("Searching for Numbers", "Please wait.");
    mSearchWeatherMetricsClient.searchAndSubscribeToWeatherMetricWithLatLng(place.getLat(), place.getLng());
  }

  private void gotoDashboard() {
    Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    dashboard.putExtra("page", mAddToPage);
    startActivity(dashboard);
    // Finishing removes this search screen from the back stack after the dashboard starts.
    finish();
  }

  /* Events */

  @Subscribe
  public void onDidFetchGooglePlaces(DidFetchGooglePlaces event) {
    Log.i(TAG, "onDidFetchGooglePlaces");

    // update the list
    if (event.results != null) {
      // Clearing before adding means the list shows only the latest search, never results appended
      // to earlier ones.
      mPlacesList.clear();
      mPlacesList.addAll(event.results.results);
      mArrayAdapter.notifyDataSetChanged();

    } else {
      // A null result set leaves the previous list in place and only shows a toast.
      Toast.makeText(getApplicationContext(), "There was an error searching for locations.", Toast.LENGTH_SHORT).show();
    }
  }

  @Subscribe
  public void onDidSearchWeatherMetrics(DidSearchWeatherMetrics event) {
    Log.i(TAG, "onDidSearchWeatherMetrics");
    // A non-null metric is the match for the chosen coordinates, and the service subscribes the
    // user to it.
    if (event.metric != null) {
      // make sure this user is subscribed to the metric
      Intent intent = new Intent(getApplicationContext(), CreateSingleUserSubscriptionFromMetricId.class);
      intent.putExtra("metricId", event.metric.id);
      intent.putExtra("page", mAddToPage);
      startService(intent);

    } else {
      stopProgressSpinner();
      AlertUtil.createModalAlert(this, event.error).show();
    }
  }

  @Subscribe
  public void onDidCreateUserSubscriptionFromMetric(DidCreateUserSubscriptionFromMetric event) {
    Log.i(TAG, "onDidCreateUserSubscriptionFromMetric");
    stopProgressSpinner();

    if (event.error != null) {
      AlertUtil.createModalAlert(this, event.error).show();
    } else {
      gotoDashboard();
    }
  }


  /* Search results adapter */

  protected class SearchResultsAdapter extends ArrayAdapter<PlaceResult> {
    private LayoutInflater mInflater;
    private ArrayList<PlaceResult> mList;

    public SearchResultsAdapter(Context context, int textViewResourceId, ArrayList<PlaceResult> objects) {
      super(context, textViewResourceId, objects);
      mList = objects;
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      PlaceResult place = getItem(position);
      ViewHolder holder;

      // A recycled row already carries its ViewHolder in its tag, so only new rows are inflated
      // and given a holder; both texts are set on every row, so no values from the row's earlier
      // item remain.
      if (convertView == null) {
        // new view and view holder
        convertView = mInflater.inflate(R.layout.list_item_place_result, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);

      } else {
        holder = (ViewHolder)convertView.getTag();
      }

      // bind data
      holder.name.setText(place.name);
      holder.address.setText(place.formatted_address);

      return convertView;
    }

    public class ViewHolder {
      @InjectView(R.id.name) public TextView name;
      @InjectView(R.id.address) public TextView address;

      public ViewHolder(View view) {
        ButterKnife.inject(this, view);
      }
    }
  }

  LocationListener mLocationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      Log.i(TAG, "Got new location: " + location.toString());
      // Only the location is kept; the status and provider callbacks below do nothing.
      mLastKnownLocation = location;
    }
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}
    @Override
    public void onProviderEnabled(String s) {}
    @Override
    public void onProviderDisabled(String s) {}
  };

  AdapterView.OnItemClickListener placeChoseListener = new AdapterView.OnItemClickListener() {
    @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      // The cast is needed because mArrayAdapter is declared as a raw ArrayAdapter.
      PlaceResult place = (PlaceResult)mArrayAdapter.getItem(position);
      searchWeatherMetricsWithLatLon(place);
    }
  };

  TextView.OnEditorActionListener textListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handled = false;
        // Only the search action is handled: it hides the keyboard, searches the untrimmed text
        // and returns true to consume the event; other actions return false and fall through to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            performSearch(v.getText().toString());
        handled = true;
      }
      return handled;
    }
  };
}
