/*
 * A screen for building a custom Number: the user enters a title, description and value, picks
 * public or private, and chooses a background photo. onCreate fills the form from an optional
 * "builder" extra and sets up the listeners. Touching a field hides the other rows so that field
 * has the screen to itself, and Done or back restores the full layout. The camera opens a photo
 * prompt that receives the current form in mInstanceData. The create menu item validates the title
 * and starts the CreateMetric service. Otto events then either upload a local photo or move on to
 * the dashboard, and the dashboard is reached only after mCreatedMetric is set.
 */
package com.tordalor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.clients.MetricPhoto;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricCreateBody;
import com.tordalor.events.DidCreateMetric;
import com.tordalor.events.DidUpdateMetricProperties;
import com.tordalor.events.DidUpdateUserPreferences;
import com.tordalor.events.MetricValueChange;
import com.tordalor.fragments.ChooseMetricPhotoPrompt;
import com.tordalor.intent.IftttBuilderData;
import com.tordalor.picasso.DimTransformation;
import com.tordalor.services.CreateMetric;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.FontUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.StaticBackgroundUtil;
import com.tordalor.util.TextUtil;
import com.tordalor.views.EditTextBackEvent;
import com.tordalor.views.EditTextImeBackListener;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class CustomEventBuilderActivity extends BaseEventBuilderActivity
  implements EditTextImeBackListener {

  private static final String TAG = "CustomEventBuilder";

  @InjectView(R.id.avatar)
  CircleImageView mAvatar;

  @InjectView(R.id.title_prompt)
  EditTextBackEvent mTitle;

  @InjectView(R.id.privacy_icon)
  ImageView mPrivacyIcon;

  @InjectView(R.id.privacy_label)
  TextView mPrivacyLabel;

  @InjectView(R.id.privacy_container)
  LinearLayout mPrivacyContainer;

  @InjectView(R.id.camera)
  ImageView mCamera;

  @InjectView(R.id.description_prompt)
  EditTextBackEvent mDescription;

  @InjectView(R.id.value)
  EditTextBackEvent mValue;

  @InjectView(R.id.value_subtitle)
  TextView mValueSubtitle;

  @InjectView(R.id.container)
  RelativeLayout mContainer;

  @InjectView(R.id.value_container)
  LinearLayout mValueContainer;

  @InjectView(R.id.photo_container)
  RelativeLayout mPhotoContainer;

  @InjectView(R.id.background)
  ImageView mBackground;

  private Drawable mPrivateIcon;
  private Drawable mPublicIcon;
  protected Picasso mPicasso;

  /**
   * Starts as public; it is overwritten by the builder extra and flipped by taps on the privacy
   * row.
   */
  private boolean mIsPublic = true;

  /**
   * Stays null until a creation or update event delivers a metric; goToDashboard checks it before
   * navigating.
   */
  private Metric mCreatedMetric;
  private MetricPhoto mMetricPhotoClient;
  /**
   * Carries the form state (text, privacy, photo key or local path, page) into the photo prompt
   * and back, and supplies photoId and page when the metric is created.
   */
  private IftttBuilderData mInstanceData;

  private Typeface mValueTypeFace;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(null);

    setContentView(R.layout.activity_custom_event_builder);
    // Must follow setContentView, because the views are looked up in the layout just inflated.
    ButterKnife.inject(this);
    this.getWindow().setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext());

    mValueTypeFace = FontUtil.getInstance(getApplicationContext()).getBoldFont();
    mValue.setTypeface(mValueTypeFace);

    mInstanceData = new IftttBuilderData();
    // Default background key used when no builder extra is given; a builder parcel replaces the
    // whole object, including this key.
    mInstanceData.photoId = "numerous";
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("builder")) {
        mInstanceData = extras.getParcelable("builder");
        if (mInstanceData.title != null) {
          mTitle.setText(mInstanceData.title);
        }
        if (mInstanceData.description != null) {
          mDescription.setText(mInstanceData.description);
        }
        // if the value contains text and is not just whitespace
        if (!TextUtil.isBlank(mInstanceData.value)) {
          mValue.setText(mInstanceData.value);
        }
        // When a builder is present, the value row is forced visible, because a layout from
        // earlier focus handling may have been left hidden.
        mValueContainer.setVisibility(View.VISIBLE);
        mValue.setVisibility(View.VISIBLE);
        mIsPublic = mInstanceData.isPublic;
      }
      // The page is read independently of "builder", so it lands on either the parcel or the
      // default object.
      if (extras.containsKey("page")) {
        mInstanceData.page = extras.getInt("page");
      }
    }
    // Runs after the extras are read, because the background it loads depends on photoId and
    // photoPath from mInstanceData.
    updateUi();

    mMetricPhotoClient = new MetricPhoto(getApplicationContext());
    mPicasso.load(Settings.getPhotoURL())
      .noFade()
      .into(mAvatar);

    mTitle.setOnEditTextImeBackListener(this);
    mTitle.setOnEditorActionListener(imeActionListener);
    mTitle.setOnTouchListener(touchListener);
    mDescription.setOnEditorActionListener(imeActionListener);
    mDescription.setOnTouchListener(touchListener);
    mDescription.setOnEditTextImeBackListener(this);
    mValueContainer.setOnTouchListener(touchListener);
    mValue.setOnEditTextImeBackListener(this);
    mValue.setOnTouchListener(touchListener);
    mValue.setOnEditorActionListener(imeActionListener);

    mCamera.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        photoSourcePrompt();
      }
    });

    mPrivateIcon = getResources().getDrawable(R.drawable.eye_light);
    mPublicIcon = getResources().getDrawable(R.drawable.eye_dark);
    mPrivacyContainer.setOnClickListener(mTogglePrivacyListener);
    // Sets the icon and label for the starting state, which may come from the builder parcel.
    updateUiForPrivacy();
  }

  View.OnClickListener mTogglePrivacyListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      mIsPublic = !mIsPublic;
      updateUiForPrivacy();
    }
  };

  /**
   * Matches the touched view by id; touching the value row or the value field both enter value
   * focus. Returning false leaves the touch to the view itself, so the EditText still takes focus
   * and places its cursor.
   */
  View.OnTouchListener touchListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
    if (v.getId() == mValueContainer.getId() || v.getId() == mValue.getId()) {
      valueFocused();
    } else if (v.getId() == mTitle.getId()) {
      mTitle.setCursorVisible(true);
      titleFocused();
    } else if (v.getId() == mDescription.getId()) {
      descriptionFocused();
    }
      return false;
    }
  };

  /**
   * Back from the keyboard restores the layout the same way the Done action does, but without the
   * explicit keyboard hide.
   */
  @Override
  public void onImeBack(EditTextBackEvent ctrl, String text) {
    allViewsVisible();
    allEditTextsNoCursor();
    hideInitialStates();
  }

  private void updateUiForPrivacy() {
    if (mIsPublic) {
      mPrivacyIcon.setImageDrawable(mPublicIcon);
      mPrivacyLabel.setText("Public");
    } else {
      mPrivacyIcon.setImageDrawable(mPrivateIcon);
      mPrivacyLabel.setText("Private");
    }
  }

  private void hideInitialStates() {
    mValueSubtitle.setVisibility(View.INVISIBLE);
  }

  /**
   * Undoes every *Focused method: each row becomes visible again, and CENTER_IN_PARENT is re-added
   * to the value row after valueFocused removed it.
   */
  private void allViewsVisible() {
    mDescription.setVisibility(View.VISIBLE);
    mValueContainer.setVisibility(View.VISIBLE);
    mPhotoContainer.setVisibility(View.VISIBLE);
    mTitle.setVisibility(View.VISIBLE);
    mAvatar.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mValueContainer.getLayoutParams();
    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    mValueContainer.setLayoutParams(lp);
  }
  /**
   * Only the value field's cursor is hidden here; the title's cursor is shown again when it is
   * touched.
   */
  private void allEditTextsNoCursor() {
    mTitle.clearFocus();
    mDescription.clearFocus();
    mValue.clearFocus();
    mValue.setCursorVisible(false);
  }

  private void titleFocused() {
    mAvatar.setVisibility(View.GONE);
    mValueContainer.setVisibility(View.GONE);
    mPhotoContainer.setVisibility(View.GONE);
    mDescription.setVisibility(View.GONE);
  }

  private void descriptionFocused() {
    mAvatar.setVisibility(View.GONE);
    mValueContainer.setVisibility(View.GONE);
    mPhotoContainer.setVisibility(View.GONE);
    mTitle.setVisibility(View.GONE);
  }

  /**
   * Besides hiding the other rows, drops the value row's centering, so it falls back to its
   * remaining layout rules while the keyboard is open.
   */
  private void valueFocused() {
    mValue.setCursorVisible(true);
    mAvatar.setVisibility(View.GONE);
    mDescription.setVisibility(View.GONE);
    mPhotoContainer.setVisibility(View.GONE);
    mTitle.setVisibility(View.GONE);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mValueContainer.getLayoutParams();
    // removeRule exists only from API 17; older versions clear the rule by setting it to 0
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
    } else {
      lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
    }
    mValueContainer.setLayoutParams(lp);
  }

  /**
   * On the "done" IME action, hides the keyboard and restores
   * the full layout.
   */
  TextView.OnEditorActionListener imeActionListener = new TextView.OnEditorActionListener() {
    // Only the Done action is consumed (returns true); any other action id returns false and keeps
    // the view's default handling.
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handled = false;
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        InputMethodManager imm = (InputMethodManager)getSystemService(
          Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        allViewsVisible();
        allEditTextsNoCursor();
        hideInitialStates();
        handled = true;
      }
      return handled;
    }
  };

  /**
   * Copies the current form into mInstanceData before opening the prompt, so the text and privacy
   * travel with it. A blank value is skipped, which leaves any earlier value in place.
   */
  private void photoSourcePrompt() {
    mInstanceData.title = mTitle.getText().toString();
    mInstanceData.description = mDescription.getText().toString();
    mInstanceData.isPublic = mIsPublic;
    String val = mValue.getText().toString();
    if (!TextUtil.isBlank(val)) {
      mInstanceData.value = val;
    }

    // The prompt gets no initial argument, the action name for returning to this builder, and the
    // form data.
    ChooseMetricPhotoPrompt promptFrag = ChooseMetricPhotoPrompt.newInstance(
      null,
      "com.tordalor.intent.actions.RETURN_TO_CUSTOM_BUILDER",
      mInstanceData
    );

    FragmentManager fm = getSupportFragmentManager();
    promptFrag.show(fm, "photo");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.countdown_event_builder, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the create item is handled here; super still runs for every item.
    switch(item.getItemId()) {
      case R.id.action_create:
        createNumber();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  public void privacyToggleClicked(View v) {
    ((ToggleButton)v).isChecked();
  }

  //
  // Is this form valid?
  //
  private boolean isFormValid() {
    String title = mTitle.getText().toString();

    // check for a title
    if (TextUtil.isBlank(title)) {
      AlertUtil.createModalAlert(this,
        "Missing Title",
        "Please enter a title for your Number."
      )
        .show();
      return false;
    }

    return true;
  }

  private void createNumber() {
    if (!isFormValid()) {
      return;
    }

    FlurryAgent.logEvent("new number: create");
    MetricCreateBody request = new MetricCreateBody();

    // The kind comes from the inferred value type when one is found; otherwise it defaults to
    // "number".
    MetricValueChange valueChange = getValue(mValue.getText().toString());
    if (valueChange.inferredValueType != null) {
      request.kind = extractKindFromInferredValueType(valueChange);
    } else {
      request.kind = "number";
    }

    request.label = mTitle.getText().toString();
    request.description = mDescription.getText().toString();
    request.ownerId = Settings.getUserId();
    request.value = valueChange.value;
    // Privacy is sent two ways, a boolean and a visibility string, both derived from mIsPublic.
    request.isPrivate = !mIsPublic;
    request.visiblity = mIsPublic ? "public" : "private";

    if (mInstanceData.photoId != null) {
      request.photoId = mInstanceData.photoId;
    }

    // The spinner stays up until one of the event handlers below stops it.
    startProgressSpinner("Creating your Number", "Please wait.");

    Intent createMetricIntent = new Intent(this, CreateMetric.class);
    createMetricIntent.putExtra("metricCreateBody", request);
    createMetricIntent.putExtra("page", mInstanceData.page);
    // The result does not come back from this call; it arrives later through the Otto handlers.
    startService(createMetricIntent);
  }

  /**
   * Sets the dimmed background (factor 0.6): first from the bundled key, then from a local photo
   * if there is one. The second load targets the same view, so Picasso replaces the first request
   * with it.
   */
  private void updateUi() {
    if (mInstanceData.photoId != null) {
      mPicasso.load(StaticBackgroundUtil.getDrawableForKey(mInstanceData.photoId))
        .transform(new DimTransformation(getApplicationContext(), 0.6f))
        .into(mBackground);
    }

    if (mInstanceData.photoPath != null) {
      String localFile = String.format("file://%s", mInstanceData.photoPath);
      mPicasso.load(localFile)
        .error(StaticBackgroundUtil.getDrawableForKey("numerous"))
        .transform(new DimTransformation(getApplicationContext(), 0.6f))
        .into(mBackground);
    }

    // Once the value has text, the subtitle under it is hidden.
    if (mValue.getText().toString().length() > 0) {
      mValueSubtitle.setVisibility(View.INVISIBLE);
    }
  }

  // go to the dashboard at the builder's page
  private void goToDashboard() {
    // Navigates only after a metric has been recorded; otherwise it shows an alert and stays on
    // the builder.
    if (mCreatedMetric != null) {

      Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
      dashboard.putExtra("page", mInstanceData.page);
      startActivity(dashboard);
      // finish removes the builder from the back stack, so Back from the dashboard does not reopen
      // it.
      finish();

    } else {
      AlertUtil.createModalAlert(
          this,
          "No Metric created.",
          "Oops, something happened and your metric could not be created."
      ).show();
    }
  }

  /* Start Otto Event handling */
  @Subscribe
  public void onDidCreateMetric(DidCreateMetric event) {
    Log.i(TAG, "onDidCreateMetric");
    // On error, only the spinner is stopped, so the form stays filled in and can be submitted
    // again.
    if (event.error != null) {
      stopProgressSpinner();
      AlertUtil.createModalAlert(this, event.error).show();
      return;
    }

    mCreatedMetric = event.metric;

    // first, if there is a photo, upload it!
    if (mInstanceData.photoPath != null) {
      mMetricPhotoClient.uploadPhoto(mCreatedMetric, new File(mInstanceData.photoPath));
    }
    else {
      stopProgressSpinner();
      goToDashboard();
    }
  }

  @Subscribe
  public void onDidUpdateMetricProperties(DidUpdateMetricProperties event) {
    Log.i(TAG, "onDidUpdateMetricProperties");
    // The spinner is stopped before the error check, so it closes on both outcomes.
    stopProgressSpinner();
    if (event.error != null) {
      AlertUtil.createModalAlert(this, event.error).show();
      return;
    }

    mCreatedMetric = event.metric;
    goToDashboard();
  }

  @Subscribe
  public void onDidUpdateUserPreferences(DidUpdateUserPreferences event) {
    Log.i(TAG, "onDidUpdateUserPreferences");
    stopProgressSpinner();
    // On success this goes to the dashboard like the other handlers, but only if mCreatedMetric
    // has already been set.
    if (event.error != null) {
      AlertUtil.createModalAlert(this, event.error).show();
    } else {
      goToDashboard();
    }
  }
}
