/*
 * Keeps a process-wide cache of server users keyed by id, plus a set of ids whose fetch is still
 * in flight, so repeat requests are not sent. initialize must run first, because it creates the
 * map, the set and the API client. fetchUserId marks an id as pending and asks the client for it;
 * insertUser later stores the user and clears that mark.
 */
package com.tordalor.managers;

import android.content.Context;

import com.tordalor.api.clients.User;
import com.tordalor.api.models.ServerUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class UserManager {
    private static final String TAG = UserManager.class.getSimpleName();

    /**
     * Created eagerly, but its fields stay null until initialize or setContext runs, so calling
     * contains or userWithUserId before then throws NullPointerException.
     */
    private static final UserManager INSTANCE = new UserManager();

    private Context mContext;
    private User mUserApiClient;
    //Maps user-id => user object
    private HashMap<String, ServerUser> mUserMap;
    // User-ids of users for which a fetch has been initiated but not yet completed
    private Set<String> mPendingFetches;


    public static UserManager instance() {
        return INSTANCE;
    }

    public static void initialize(Context context) {
        INSTANCE.setContext(context);
    }

    /**
     *  This method can be safely called multiple times to reset the context.
     */
    public void setContext(Context context) {
        // Replacing the map and the set here drops every cached user and every pending mark, so a
        // reset also forgets fetches that are still in flight.
        mContext = context;
        mUserMap = new HashMap<>();
        mUserApiClient = new User(context);
        mPendingFetches = new HashSet<>();
    }

    public static void shutdown() {
    }

    public boolean contains(String userId) {
        return mUserMap.containsKey(userId);
    }

    /**
     * A null user is ignored, and an existing entry with the same id is replaced. Clearing the
     * pending mark lets a later fetchUserId for this id reach the client again.
     */
    public synchronized void insertUser(ServerUser user){
        if (null != user) {
            removePendingFetchForUserId(user.id);
            mUserMap.put(user.id, user);
        }
    }

    public ServerUser userWithUserId(String userId) {
        return mUserMap.get(userId);
    }

    public synchronized void fetchUserId(String userId) {
        // Calls for an id that is already pending do nothing, so only the first of several quick
        // requests starts a fetch.
        if (!isPendingFetchForUserId(userId)) {
            insertPendingFetchForUserId(userId);
            mUserApiClient.fetch(userId);
        }

    }

    /**
     * Util methods
     */
    public boolean isPendingFetchForUserId(String userId) {
        return mPendingFetches.contains(userId);
    }

    public void insertPendingFetchForUserId(String userId) {
        mPendingFetches.add(userId);
    }

    public void removePendingFetchForUserId(String userId) {
        mPendingFetches.remove(userId);
    }
}
