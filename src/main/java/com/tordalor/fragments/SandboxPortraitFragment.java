/*
 * Builds a portrait screen with a toolbar and a navigation drawer. onCreateView makes the toolbar
 * the host activity's action bar, fills the drawer, connects the drawer toggle, and places a fresh
 * content fragment in main_content. onResume and onOptionsItemSelected pass state and taps on to
 * the toggle. Drawer item clicks only close the drawer and log.
 */
package com.tordalor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.activities.SandboxActivity;
import com.tordalor.adapters.DrawerItemAdapter;
import com.tordalor.ui.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class SandboxPortraitFragment extends BaseFragment {

    private Toolbar mToolbar;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private List<DrawerItem> mDrawerItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained, so a configuration change recreates it along with the
        // activity.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_sandbox_portrait, container, false);

        // set title
        getActivity().setTitle("Portrait Dog");

        mToolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        ((SandboxActivity)getActivity()).setSupportActionBar(mToolbar);

        mDrawerList = (ListView) rootView.findViewById(R.id.navigation_drawer);
        mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);

        setupNavigationDrawer();

        // This uses the activity's fragment manager, and every onCreateView replaces whatever is
        // in main_content with a new content fragment. disallowAddToBackStack means Back never
        // restores the previous content.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction txn = fm.beginTransaction();
        Fragment fragment = new SandboxPortraitContentFragment();
        txn.replace(R.id.main_content, fragment)
                .disallowAddToBackStack()
                .commit();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toggle is null until setupNavigationDrawer runs. syncState makes the indicator match
        // the drawer's current open or closed state.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    private void setupNavigationDrawer() {

        // Six items are added, within the initial capacity of 10. Their order is the order of the
        // drawer rows.
        mDrawerItems = new ArrayList<DrawerItem>(10);

        mDrawerItems.add(new DrawerItem(R.drawable.ic_sun, "Discover Numbers", Constants.DRAWER_ITEM_DISCOVER_NUMBERS));
        mDrawerItems.add(new DrawerItem(R.drawable.ic_search, "Search", Constants.DRAWER_ITEM_SEARCH));
        mDrawerItems.add(new DrawerItem(R.drawable.ic_profile, "Edit Profile", Constants.DRAWER_ITEM_EDIT_PROFILE));
        mDrawerItems.add(new DrawerItem(R.drawable.ic_settings, "Settings", Constants.DRAWER_ITEM_SETTINGS));
        mDrawerItems.add(new DrawerItem(R.drawable.ic_envelope, "Contact Us", Constants.DRAWER_ITEM_CONTACT_US));
        // Sign Out passes 0 in place of a drawable id, unlike the other items.
        mDrawerItems.add(new DrawerItem(0, "Sign Out", Constants.DRAWER_ITEM_SIGN_OUT));

        int len = mDrawerItems.size();
        // The adapter gets an array in the same order as mDrawerItems, so a clicked position
        // indexes that list directly.
        DrawerItemAdapter adapter = new DrawerItemAdapter(getActivity(), R.layout.drawer_list_item, mDrawerItems.toArray(new DrawerItem[len]));
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as the drawer listener lets its indicator follow the drawer as it
        // opens and closes.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null) {
            // Returns true when the toggle used the tap to open or close the drawer. Otherwise the
            // tap goes to the base class.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The drawer closes first. The click then only logs the item's name and does not
            // navigate anywhere.
            mDrawerLayout.closeDrawers();
            DrawerItem item = mDrawerItems.get(position);
            Log.i("BaseFragment", String.format("click: %s", item.name));
        }
    }
}
