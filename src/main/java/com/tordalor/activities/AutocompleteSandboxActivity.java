/*
 * Test screen for picking people in a token autocomplete field. Typing is debounced: each text
 * change cancels the pending timer, and the last comma-separated segment is searched after 400 ms
 * without further edits. Results come back as a DidSearchPeople event and are handed to the
 * adapter. Chosen tokens are kept in usersToAdd, and the button logs their user names.
 */
package com.tordalor.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tordalor.R;
import com.tordalor.adapters.AutocompletePersonSearchResultAdapter;
import com.tordalor.api.clients.Search;
import com.tordalor.api.models.ServerUser;
import com.tordalor.events.DidSearchPeople;
import com.tordalor.util.PicassoUtil;
import com.tordalor.views.AutoCompletePersonSearchView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutocompleteSandboxActivity extends BaseActionBarActivity implements TokenCompleteTextView.TokenListener {
  Search client;
  List<ServerUser> usersToAdd;

  /**
   * Wait before a search fires; each edit inside this window starts the wait again.
   */
  private final long DELAY = 400; // in ms
  private Timer timer = new Timer();

  Button button;
  AutoCompletePersonSearchView completionView;
  AutocompletePersonSearchResultAdapter adapter;
  Picasso mPicasso;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.autocomplete_sandbox);
    usersToAdd = new ArrayList<ServerUser>();

    client = new Search(getApplicationContext());

    button = (Button) findViewById(R.id.button);
    button.setOnClickListener(buttonClick);

    adapter = new AutocompletePersonSearchResultAdapter(getApplicationContext());
    mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext());
    adapter.setPicasso(mPicasso);

    completionView = (AutoCompletePersonSearchView) findViewById(R.id.searchView);
    completionView.setAdapter(adapter);
    completionView.setTokenListener(this);
    completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
    completionView.addTextChangedListener(mSearchQueryWatcher);
  }

  @Override public void onTokenAdded(Object o) {
    // user selected
    ServerUser user = (ServerUser)o;
    // contains relies on ServerUser equality, so adding the same user twice keeps only one entry.
    if (!usersToAdd.contains(user)) {
      usersToAdd.add(user);
    }
  }

  @Override public void onTokenRemoved(Object o) {
    ServerUser user = (ServerUser)o;
    usersToAdd.remove(user);
  }

  private View.OnClickListener buttonClick = new View.OnClickListener() {
    @Override public void onClick(View view) {
      if (usersToAdd != null) {
        for (ServerUser user : usersToAdd) {
          Log.i("Chosen", user.userName);
        }
      }
    }
  };

  /* Update search results when the user is finished typing */
  private TextWatcher mSearchQueryWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      // A cancelled Timer cannot schedule again, which is why afterTextChanged creates a fresh
      // one.
      if (timer != null) { timer.cancel(); }
    }
    @Override public void afterTextChanged(final Editable editable) {
      // Only the segment after the last comma is searched, so "ab, cd" searches "cd". Because
      // split drops trailing empty strings, "ab," yields ["ab"] and searches "ab" again, while
      // empty text yields one empty part and schedules nothing.
      String[] parts = editable.toString().trim().split(",");
      if (parts.length > 0) {
        String realQuery = parts[parts.length - 1];
        realQuery = realQuery.trim();

        if (realQuery.length() > 0) {
          timer = new Timer();
          final String theQuery = new String(realQuery);
          timer.schedule(new TimerTask() {
            @Override
            public void run() {
              // This runs on the Timer's background thread, not the UI thread.
              client.searchPeople(theQuery);
            }
          }, DELAY);
        }
      }
    }
  };

  @Override protected void onDestroy() {
    // Cancelling stops a queued search from firing after the screen is gone.
    if (timer != null) { timer.cancel(); }
    super.onDestroy();
  }

   /* Events */

  @Subscribe
  public void onDidSearchPeople(DidSearchPeople event) {
    // Both the result and its user list must be non-null before the users are passed to the
    // adapter.
    if ((event.result != null) && (event.result.users != null)) {
      adapter.setPermissions(event.result.users);
    }
  }
}
