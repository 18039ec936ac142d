/*
 * Lets the user set access to a metric in one of two modes. It either edits one existing
 * permission or picks several people through an autocomplete search and creates one permission per
 * person. onCreate reads the extras and chooses the mode. The four row clicks set one shared
 * access level that both modes use when saving. Saves go out through the permissions client, and
 * their results come back later as Otto bus events. For a batch, the event handler drains a set of
 * pending user ids, and the activity finishes with RESULT_OK once the set is empty. Search typing
 * is debounced with a Timer, and the results arrive as DidSearchPeople events that refill the
 * suggestion adapter.
 */
package com.tordalor.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.adapters.AutocompletePersonSearchResultAdapter;
import com.tordalor.api.clients.MetricPermissions;
import com.tordalor.api.clients.Search;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricPermission;
import com.tordalor.api.models.ServerUser;
import com.tordalor.events.DidSaveMetricPermission;
import com.tordalor.events.DidSearchPeople;
import com.tordalor.types.PermissionAccessLevel;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.views.AutoCompletePersonSearchView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MetricPermissionsEditorActivity extends BaseActionBarActivity implements TokenCompleteTextView.TokenListener {
    /**
     * User ids whose batch save has not been confirmed yet. It is filled when saving and emptied
     * by save events. It is only created in multi-user mode.
     */
    HashSet<String> mPermissionUserIdsNeededToCreate;
    /**
     * People currently chosen as tokens in the search box. It stays null while a single existing
     * permission is being edited.
     */
    List<ServerUser> mPermittedUsers;
    @InjectView(R.id.search_users) AutoCompletePersonSearchView mSearchView;
    @InjectView(R.id.permissions_container) LinearLayout mPermissionsContainer;
    @InjectView(R.id.row_can_view) LinearLayout mRowCanView;
    @InjectView(R.id.row_can_update) LinearLayout mRowCanUpdate;
    @InjectView(R.id.row_can_edit) LinearLayout mRowCanEdit;
    @InjectView(R.id.row_can_change_permissions) LinearLayout mRowCanChangePermissions;
    @InjectView(R.id.can_view_checkmark) CheckBox mCanViewCheckmark;
    @InjectView(R.id.can_update_checkmark) CheckBox mCanUpdateCheckmark;
    @InjectView(R.id.can_edit_checkmark) CheckBox mCanEditCheckmark;
    @InjectView(R.id.can_change_permissions_checkmark) CheckBox mCanChangePermissionsCheckmark;
    @InjectView(R.id.person_info) RelativeLayout mPersonInfoContainer;
    @InjectView(R.id.avatar) ImageView mAvatar;
    @InjectView(R.id.user_full_name) TextView mFullName;
    @InjectView(R.id.user_name) TextView mUserName;

    /**
     * The level applied to every save. It starts at VIEW and, in single mode, is replaced by the
     * stored permission's level.
     */
    PermissionAccessLevel.Level mAccessLevel = PermissionAccessLevel.Level.VIEW;
    /**
     * Must list the boxes in ascending rank order, because toggleRowCheckmarks compares each array
     * index with the level's rank.
     */
    CheckBox[] mLevelCheckboxes = null;
    AutocompletePersonSearchResultAdapter mSearchAdapter;

    private static final String TAG = "PermissionsEditor";
    private Picasso mPicasso;
    private MetricPermissions mPermissionClient;
    private Search mSearchClient;
    private Metric mMetric;
    private MetricPermission mMetricPermission;
    /**
     * Each keystroke cancels this timer, and afterTextChanged replaces it with a new one, because
     * a cancelled java.util.Timer cannot schedule further tasks.
     */
    private Timer mSearchTimer = new Timer();
    /**
     * Typing must pause this long before a search request is sent.
     */
    private final long SEARCH_DELAY = 400; //in ms

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add Users");
        setContentView(R.layout.activity_edit_metric_permission);
        ButterKnife.inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A "metricPermission" extra switches the activity into single-edit mode. Without it, the
        // activity adds new users to the metric given under "metric".
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("metric")) {
                mMetric = bundle.getParcelable("metric");
            }
            if(bundle.containsKey("metricPermission")){
                mMetricPermission = bundle.getParcelable("metricPermission");
                setTitle("Permissions");
            }
        }

        // finish() only asks for the activity to close, so the rest of onCreate still runs after
        // this toast.
        if(mMetric == null){
            Toast.makeText(this, "No Metric to update.", Toast.LENGTH_SHORT).show();
            finish();
        }


        // The search adapter and the avatar loader share this image downloader.
        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext());

        // Single mode: hides the search and shows the person. The permission is initialised before
        // its access level is read. The checkboxes start from the four stored flags, so they show
        // exactly what was saved until a row click redraws them by rank.
        if(mMetricPermission != null){
            mSearchView.setVisibility(View.GONE);
            mPersonInfoContainer.setVisibility(View.VISIBLE);
            populatePersonInfo();
            mMetricPermission.init();
            mAccessLevel = mMetricPermission.accessLevel();
            mCanViewCheckmark.setChecked(mMetricPermission.readMetric);
            mCanUpdateCheckmark.setChecked(mMetricPermission.updateValue);
            mCanEditCheckmark.setChecked(mMetricPermission.editMetric);
            mCanChangePermissionsCheckmark.setChecked(mMetricPermission.editPermissions);
        } else {
            // Multi-user mode: sets up the user list, the pending-id set and the search client.
            // Typed text feeds the debounced watcher, and the adapter's suggestions become tokens
            // reported to this activity.
            mPersonInfoContainer.setVisibility(View.GONE);

            mPermittedUsers = new ArrayList<ServerUser>();
            mPermissionUserIdsNeededToCreate = new HashSet<String>();
            mSearchClient = new Search(getApplicationContext());
            mSearchView.addTextChangedListener(mSearchTextWatcher);
            mSearchAdapter = new AutocompletePersonSearchResultAdapter(getApplicationContext());
            mSearchAdapter.setPicasso(mPicasso);
            mSearchView.setAdapter(mSearchAdapter);
            mSearchView.setTokenListener(this);
            mSearchView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect);
        }

        // The client is needed in both modes. The row listeners can be attached in either mode
        // because they only change mAccessLevel and the checkboxes.
        mPermissionClient = new MetricPermissions(getApplicationContext());
        mRowCanView.setOnClickListener(mCanViewClick);
        mRowCanUpdate.setOnClickListener(mCanUpdateClick);
        mRowCanEdit.setOnClickListener(mCanEditClick);
        mRowCanChangePermissions.setOnClickListener(mCanChangePermissionsClick);
        // Click handlers read mLevelCheckboxes, which is set here at the end of onCreate before any click can
        // arrive.
        mLevelCheckboxes = new CheckBox[]{mCanViewCheckmark, mCanUpdateCheckmark, mCanEditCheckmark, mCanChangePermissionsCheckmark};
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a pending search from firing after the activity is gone.
        if (mSearchTimer != null) {
            mSearchTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Needs mMetricPermission and mPicasso already set. onCreate assigns mPicasso before calling
     * this. The profile placeholder shows until the photo loads or if it fails.
     */
    private void populatePersonInfo(){
        mUserName.setText(mMetricPermission.user.userName);
        mFullName.setText(mMetricPermission.user.fullName);
        mPicasso.load(mMetricPermission.user.photoURL)
            .fit()
            .noFade()
            .placeholder(R.drawable.ic_profile)
            .into(mAvatar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_edit_metric_privacy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs the save, yet the item is still passed to the superclass, and its result is
        // returned.
        switch(item.getItemId()) {
            case R.id.action_save:
                save();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        //If we have an individual MetricPermission, its an update
        if(mMetricPermission != null) {
            // Sends one save tagged "single". The result is handled in onDidSaveMetricPermission.
            saveSinglePermission();
        } else {
            savePermittedUsers();
        }
    }

    /**
     * Copies the chosen level into the existing permission before sending it. The "single" tag is
     * what lets the event handler finish after one response.
     */
    private void saveSinglePermission(){
        startProgressSpinner("Saving Permissions","Please wait ...");
        mMetricPermission.updateWithAccessLevel(mAccessLevel);
        mPermissionClient.save(mMetricPermission, "single");
    }

    private void savePermittedUsers() {
        /* Batch Save the Permissions */
        if(mPermittedUsers != null && !mPermittedUsers.isEmpty()) {
            // An empty selection sends nothing, shows no spinner and keeps the activity open.
            startProgressSpinner("Saving Permissions","Please wait ...");
            //First, load all the IDs
            for(ServerUser user : mPermittedUsers) {
                // Every id goes into the set before the first save is sent, so the set never looks
                // empty while saves are still being issued. Duplicate ids collapse into one entry.
                mPermissionUserIdsNeededToCreate.add(user.id);
            }
            //Then batch save
            for(ServerUser user : mPermittedUsers) {
                // Each new permission takes the current level, the user's id and the metric's id.
                // The "batch" tag routes its response to the set-draining branch.
                MetricPermission permission = new MetricPermission();
                permission.updateWithAccessLevel(mAccessLevel);
                permission.userId = user.id;
                permission.metricId = mMetric.id;
                mPermissionClient.save(permission, "batch");
            }
        }
    }

    /**
     * Box i is checked when the level's rank is at least i. For example, if rank() returns 2,
     * boxes 0 to 2 are checked and box 3 is cleared. Choosing a level therefore also ticks every
     * lower one.
     */
    private void toggleRowCheckmarks() {
        for(int i=0; i<mLevelCheckboxes.length; i++) {
            CheckBox mark = mLevelCheckboxes[i];
            mark.setChecked(mAccessLevel.rank() >= i);
        }
    }

    /**
     * Each row click selects a level rather than toggling it, so clicking an already chosen row
     * just redraws the same marks.
     */
    View.OnClickListener mCanViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAccessLevel = PermissionAccessLevel.Level.VIEW;
            toggleRowCheckmarks();
        }
    };

    View.OnClickListener mCanUpdateClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAccessLevel = PermissionAccessLevel.Level.UPDATE;
            toggleRowCheckmarks();
        }
    };

    View.OnClickListener mCanEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAccessLevel = PermissionAccessLevel.Level.EDIT;
            toggleRowCheckmarks();
        }
    };

    View.OnClickListener mCanChangePermissionsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAccessLevel = PermissionAccessLevel.Level.CHANGE_PERMISSIONS;
            toggleRowCheckmarks();
        }
    };

    /**
     * Reports RESULT_OK with no data and closes the editor.
     */
    private void allPermissionsSaved() {
        setResult(RESULT_OK);
        finish();
    }

    TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any queued search is dropped as soon as the text changes again, so only the last
            // pause in typing triggers a request.
            if(mSearchTimer != null) {
                mSearchTimer.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the part after the last comma is searched. For example, "ann, bo " trims to
            // "ann, bo", splits into "ann" and " bo", and "bo" is searched after 400 ms. Because
            // split drops trailing empty strings, "ann," searches "ann" again, and a lone ","
            // yields no parts at all.
            String[] allQueries = editable.toString().trim().split(",");
            if(allQueries.length > 0) {
                String query = allQueries[allQueries.length-1];
                query = query.trim();
                if(query.length() > 0) {
                    mSearchTimer = new Timer();
                    final String theQuery = query;
                    mSearchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer's background thread. The response comes back as a
                            // DidSearchPeople event.
                            mSearchClient.searchPeople(theQuery);
                        }
                    }, SEARCH_DELAY);
                }
            }
        }
    };

    //TokenCompletion interface delegate methods for SearchView
    @Override
    public void onTokenAdded(Object o) {
        // The same user is added only once, judged by contains on the list.
        ServerUser user = (ServerUser)o;
        if(!mPermittedUsers.contains(user)) {
            mPermittedUsers.add(user);
        }
    }

    @Override
    public void onTokenRemoved(Object o) {
        // Removes the first matching user. Removing one that is not in the list does nothing.
        ServerUser user = (ServerUser)o;
        mPermittedUsers.remove(user);
    }

    @Subscribe
    public void onDidSearchPeople(DidSearchPeople event) {
        // Leaves the suggestions unchanged when the response carries no result or no user list.
        if(event.result != null && event.result.users != null) {
            mSearchAdapter.setPermissions(event.result.users);
        }
    }

    @Subscribe
    public void onDidSaveMetricPermission(DidSaveMetricPermission event) {
        // On error the spinner stops and an alert appears, but the event still goes on to the tag
        // checks below. A failed single save leaves the activity open.
        if(event.error != null) {
            stopProgressSpinner();
            AlertUtil.createModalAlert(this, event.error).show();
        }
        if(event.tag.equals("batch")) {
            // Only a response carrying a permission counts toward completion. Its userId is
            // removed, and the last removal closes the activity.
            if(event.permission != null) {
                mPermissionUserIdsNeededToCreate.remove(event.permission.userId);
                if(mPermissionUserIdsNeededToCreate.isEmpty()) {
                    stopProgressSpinner();
                    allPermissionsSaved();
                }
            }
        } else if(event.tag.equals("single") && event.error == null){
            // A single save has one response, so it finishes directly once saved.
            stopProgressSpinner();
            allPermissionsSaved();
        }
    }
}
