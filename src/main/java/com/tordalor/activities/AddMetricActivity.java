/*
 * Shows a grid of tiles for the ways to add a number and picks each tap's action by tile id. Most
 * tiles just open another activity and pass along the page index read from the launching intent.
 * The stock tile asks for a ticker, and the Twitter tile calls the social-auth client directly.
 * Both of those flows finish through bus events: a found stock starts a subscription service, and
 * a successful subscription or Twitter metric returns to the dashboard. Failures stop the progress
 * spinner and show an alert.
 */
package com.tordalor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.adapters.AddMetricSourceAdapter;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.clients.SocialAuth;
import com.tordalor.events.DidCreateTwitterFollowersMetric;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.events.DidSearchStockSymbol;
import com.tordalor.services.CreateSingleUserSubscriptionFromMetricId;
import com.tordalor.ui.Tile;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AddMetricActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

  @InjectView(R.id.grid_view) GridView mGridView;

  private static final String TAG = "AddMetricActivity";

  private Metrics mMetricsClient;
  private SocialAuth mSocialAuthClient;
  private AddMetricSourceAdapter mAdapter;
  /**
   * Page index the new number should go to; it stays 0 unless the launching intent carries a
   * "page" extra, and it is forwarded as the "page" extra to every screen, service and dashboard
   * intent started here.
   */
  private int mAddToPage = 0;

  /**
   * Tile list built in createStaticTiles; the adapter is built from it, and a tap finds its tile
   * through the adapter by position.
   */
  List<Tile> mTiles;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Add a Number");
    setContentView(R.layout.activity_add_number);
    // Binding must happen before createStaticTiles runs, because that method sets the adapter on
    // mGridView, which stays null until inject fills it.
    ButterKnife.inject(this);

    // set custom action bar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // init API client
    mMetricsClient = new Metrics(getApplicationContext());
    mSocialAuthClient = new SocialAuth(getApplicationContext());

    // determine page to add to
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("page")) {
      mAddToPage = extras.getInt("page");
    }
    Log.i(TAG, "Adding to page: "  + mAddToPage);

    // create the static tiles
    createStaticTiles();
  }

  private void createStaticTiles() {
    // build basic tiles
    mTiles = new ArrayList<Tile>(16);
    // The order of adding sets the grid order; onItemClick switches on tile.id, not position, so
    // tiles can be reordered without touching the switch.
    mTiles.add(new Tile("Editor's Picks", R.drawable.numerous, Constants.TILE_EDITORS_PICK));
    mTiles.add(new Tile("Popular", R.drawable.add_generic_green, Constants.TILE_POPULAR));
    mTiles.add(new Tile("Temperature", R.drawable.tile_weather, Constants.TILE_TEMPERATURE));
    mTiles.add(new Tile("Twitter Followers", R.drawable.twitter_followers, Constants.TILE_TWITTER_FOLLOWERS));
    mTiles.add(new Tile("Stock Price", R.drawable.stock_board, Constants.TILE_STOCK_PRICE));
    mTiles.add(new Tile("Countdown", R.drawable.stopwatch, Constants.TILE_COUNT_DOWN));
    mTiles.add(new Tile("IFTTT", R.drawable.ifttt, Constants.TILE_IFTTT));
    mTiles.add(new Tile("Zapier", R.drawable.zapier_add, Constants.TILE_ZAPIER));
    mTiles.add(new Tile("Create Your Own", R.drawable.create_your_own_chooser, Constants.TILE_CUSTOM));

    mAdapter = new AddMetricSourceAdapter(getApplicationContext(), mTiles);
    mGridView.setAdapter(mAdapter);
    mGridView.setOnItemClickListener(this);
  }

  @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The adapter returns the tile at the tapped position and its id picks the action; an id that
    // matches no case does nothing.
    Tile tile = mAdapter.getItem(position);

    switch (tile.id) {
      case Constants.TILE_CUSTOM:
        launchCustomBuilder();
        break;
      case Constants.TILE_STOCK_PRICE:
        promptForStockSymbol();
        break;
      case Constants.TILE_COUNT_DOWN:
        launchCountdownBuilder();
        break;
      case Constants.TILE_TEMPERATURE:
        promptForLocation();
        break;
      case Constants.TILE_EDITORS_PICK:
        launchEditorsPicksBrowser();
        break;
      case Constants.TILE_POPULAR:
        launchPopularBrowser();
        break;
      case Constants.TILE_IFTTT:
        launchIFTTT();
        break;
      case Constants.TILE_ZAPIER:
        launchZapier();
        break;
      case Constants.TILE_TWITTER_FOLLOWERS:
        addTwitterFollowsMetric();
        break;
    }
  }

  private void addTwitterFollowsMetric() {
    FlurryAgent.logEvent("add : twitter");
    // The spinner started here stays up until onDidCreateTwitterFollowersMetric handles the
    // result, and that handler stops it on error.
    startProgressSpinner("Creating the Number", "Please wait ...");
    // The outcome arrives later as a DidCreateTwitterFollowersMetric event, not as a return value.
    mSocialAuthClient.createTwitterMetric();
  }

  private void launchEditorsPicksBrowser() {
    FlurryAgent.logEvent("add : editors picks");
    Intent intent = new Intent(this, EditorsPicksActivity.class);
    intent.putExtra("page", mAddToPage);
    startActivity(intent);
  }

  private void launchPopularBrowser() {
    FlurryAgent.logEvent("add : popular");
    Intent intent = new Intent(this, PopularPicksActivity.class);
    intent.putExtra("page", mAddToPage);
    startActivity(intent);
  }

  private void launchIFTTT() {
    FlurryAgent.logEvent("add : ifttt");
    Intent intent = new Intent(this, IftttEventBuilderActivity.class);
    intent.putExtra("page", mAddToPage);
    startActivity(intent);
  }

  private void launchZapier() {
    FlurryAgent.logEvent("add : zapier");
    Intent intent = new Intent(this, ZapierEventBuilderActivity.class);
    intent.putExtra("page", mAddToPage);
    startActivity(intent);
  }

  private void launchCustomBuilder() {
    FlurryAgent.logEvent("add : create your own");
    Intent intent = new Intent(this, CustomEventBuilderActivity.class);
    intent.putExtra("page", mAddToPage);
    startActivity(intent);
  }

  private void promptForStockSymbol() {
    FlurryAgent.logEvent("add : stock");
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle("Enter a ticker symbol");

    // Set an EditText view to get user input
    final EditText input = new EditText(this);
    input.setTextColor(getResources().getColor(R.color.black));
    // AllCaps upper-cases letters as they are typed, so typing "abc" enters "ABC".
    input.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    alert.setView(input);

    // Search passes the typed text to searchTickerSymbols, which ignores blank input; Cancel
    // closes the dialog and does nothing else.
    alert.setPositiveButton("Search", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        String symbol = input.getText().toString();
        searchTickerSymbols(symbol);
      }
    });

    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
      }
    });

    alert.show();

    input.requestFocus();
  }

  private void launchCountdownBuilder() {
    FlurryAgent.logEvent("add : countdown");
    Intent intent = new Intent(this, CountdownTimerEventBuilderActivity.class);
    intent.putExtra("page", mAddToPage);
    startActivity(intent);
  }

  private void promptForLocation() {
    Intent intent = new Intent(this, AddTemperatureMetricActivity.class);
    intent.putExtra("page", mAddToPage);
    startActivity(intent);
  }

  /**
   * FLAG_ACTIVITY_CLEAR_TOP brings back an existing DashboardActivity by clearing the activities
   * above it in the task, this one included, instead of stacking a new dashboard; no finish call
   * is made here.
   */
  private void gotoDashboard() {
    Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    dashboard.putExtra("page", mAddToPage);
    startActivity(dashboard);
  }


  private void searchTickerSymbols(String symbol) {
    // Blank input returns with no spinner and no request, so the dialog simply closes.
    if (!TextUtil.isBlank(symbol)) {
      // hit the API endpoint to see if we found something
      startProgressSpinner("Searching for that symbol", "Please wait ...");
      // The answer arrives as a DidSearchStockSymbol event, which onDidSearchStockSymbol handles.
      mMetricsClient.searchStockSymbol(symbol);
    }
  }

  /* Events  */

  @Subscribe
  public void onDidSearchStockSymbol(DidSearchStockSymbol event) {
    Log.i(TAG, "onDidSearchStockSymbol");
    // A null error means the symbol matched a metric, and that metric's id is used below.
    if (event.error == null) {

      // if we found the symbol, make sure this user is subscribed to the metric
      FlurryAgent.logEvent("Created stock price metric");
      // The spinner is left running here; onDidCreateUserSubscriptionFromMetric stops it when the
      // subscription result arrives.
      Intent intent = new Intent(getApplicationContext(), CreateSingleUserSubscriptionFromMetricId.class);
      intent.putExtra("metricId", event.metric.id);
      intent.putExtra("page", mAddToPage);
      startService(intent);

    } else {
      stopProgressSpinner();

      // we did not find this stock symbol
      if (event.error.httpCode() == Constants.HTTP_NOT_FOUND) {
        String message = String.format("Sorry, Numerous couldn't find a stock with the symbol \"%s\".", event.symbol);
        AlertUtil.createModalAlert(this,"Symbol not found.", message).show();

        // generic error
      } else {
        AlertUtil.createModalAlert(this, event.error).show();
      }
    }
  }

  @Subscribe
  public void onDidCreateUserSubscriptionFromMetric(DidCreateUserSubscriptionFromMetric event) {
    Log.i(TAG, "onDidCreateUserSubscriptionFromMetric");
    // The spinner is stopped first, so both success and error clear the spinner started for the
    // stock search.
    stopProgressSpinner();

    if (event.error != null) {
      // A conflict status is reported as an existing subscription to the symbol.
      if (event.error.httpCode() == Constants.HTTP_CONFLICT) {
        AlertUtil.createModalAlert(this, "Error", "You are already subscribed to this symbol.").show();
      } else {
        AlertUtil.createModalAlert(this, event.error).show();
      }

    } else {
      // Success returns to the dashboard with the page the number was added to.
      gotoDashboard();
    }
  }

  @Subscribe
  public void onDidCreateTwitterFollowersMetric(DidCreateTwitterFollowersMetric event) {
    Log.i(TAG, "onDidCreateTwitterFollowersMetric");
    // On success the dashboard opens right away with the same page index.
    if (event.error == null) {
      FlurryAgent.logEvent("Created twitter-followers metric");
      gotoDashboard();

    } else {
      stopProgressSpinner();

      // A not-found status is shown as a missing Twitter account link instead of the generic error
      // alert.
      if (event.error.httpCode() == Constants.HTTP_NOT_FOUND) {
        AlertUtil.createModalAlert(this, "Error","Please connect your Twitter account to Numerous in order to create this Number.").show();
      } else {
        AlertUtil.createModalAlert(this, event.error).show();
      }
    }
  }
}
