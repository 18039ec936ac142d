/*
 * Screen for building a new number metric that comes from IFTTT: the user types a title,
 * description and value, switches between public and private, may pick a background photo, and
 * then sends a MetricCreateBody to the CreateMetric service. onCreate seeds IftttBuilderData with
 * a default photo key, or replaces it with a parcel passed under "builder", and then refreshes the
 * UI from it. Touching a field collapses the layout to that field, and the IME Done action or the
 * back key restores every view. Results arrive through @Subscribe handlers: a created metric
 * either goes straight to the dashboard or, when a local photo path is set, first starts a photo
 * upload while the spinner stays up.
 */
package com.tordalor.activities;

import android.annotation.SuppressLint;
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

/**
 * Implements EditTextImeBackListener so the three EditTextBackEvent fields can report back-key
 * keyboard dismissal to onImeBack.
 */
public class IftttEventBuilderActivity extends BaseEventBuilderActivity implements EditTextImeBackListener {
	private static final String TAG = "IftttEventBuildActivity";

	/**
	 * The injected fields are package-visible because IftttEventBuilderActivity$$ViewInjector
	 * assigns them directly during ButterKnife.inject.
	 */
	@InjectView(R.id.avatar) CircleImageView mAvatar;
	@InjectView(R.id.title_prompt) EditTextBackEvent mTitle;
	@InjectView(R.id.privacy_icon) ImageView mPrivacyIcon;
	@InjectView(R.id.privacy_label) TextView mPrivacyLabel;
	@InjectView(R.id.privacy_container) LinearLayout mPrivacyContainer;
	@InjectView(R.id.camera) ImageView mCamera;
	@InjectView(R.id.description_prompt) EditTextBackEvent mDescription;
	@InjectView(R.id.value) EditTextBackEvent mValue;
	@InjectView(R.id.value_subtitle) TextView mValueSubtitle;
	@InjectView(R.id.container) RelativeLayout mContainer;
	@InjectView(R.id.value_container) LinearLayout mValueContainer;
	@InjectView(R.id.photo_container) RelativeLayout mPhotoContainer;
	@InjectView(R.id.background) ImageView mBackground;

	/**
	 * Filled from the create or update events; goToDashboard refuses to navigate while it is null.
	 */
	private Metric mCreatedMetric;

	/**
	 * Carries the form state out to the photo prompt and back in through the "builder" intent
	 * extra.
	 */
	private IftttBuilderData mInstanceData;

	private boolean mIsPublic = true;
	private Typeface mValueTypeFace;
	private MetricPhoto mMetricPhotoClient;
	protected Picasso mPicasso;

	private Drawable mPrivateIcon;
	private Drawable mPublicIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(null);

		setContentView(R.layout.activity_ifttt_event_builder);
		// Must follow setContentView, because the injector looks up views in the inflated layout,
		// and must precede every use of the view fields below.
		ButterKnife.inject(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mValueTypeFace = FontUtil.getInstance(getApplicationContext()).getBoldFont();
		mValue.setTypeface(mValueTypeFace);

		// Create instance var for IFTTT data
		mInstanceData = new IftttBuilderData();
		// This default key applies only when no "builder" extra arrives; the parcel replaces the
		// whole object, including photoId.
		mInstanceData.photoId = "ifttt";

		mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext());

		// If there are values being passed in, retrieve them and update the UI and instance variables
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
				if (!TextUtil.isBlank(mInstanceData.value)) {
					mValue.setText(mInstanceData.value);
				}
				// When returning with builder data, the value row is shown even if the value field
				// is still blank.
				mValueContainer.setVisibility(View.VISIBLE);
				mValue.setVisibility(View.VISIBLE);
				mIsPublic = mInstanceData.isPublic;
			}
			if (extras.containsKey("page")) {
				// Read after the parcel, so an explicit "page" extra wins over any page stored in
				// the builder data.
				mInstanceData.page = extras.getInt("page");
			}
		}

		// Runs after the extras are applied, so the background reflects a photo key or photo path
		// handed back through the parcel.
		updateUi();

		mMetricPhotoClient = new MetricPhoto(getApplicationContext());

		mPicasso.load(Settings.getPhotoURL()).noFade().into(mAvatar);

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
			public void onClick(View v) {
				photoSourcePrompt();
			}
		});

		// Both icons are loaded before updateUiForPrivacy, which would otherwise set a null
		// drawable.
		mPrivateIcon = getResources().getDrawable(R.drawable.eye_light);
		mPublicIcon = getResources().getDrawable(R.drawable.eye_dark);
		mPrivacyContainer.setOnClickListener(mTogglePrivacyListener);
		updateUiForPrivacy();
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

	/**
	 * Declared as a field initializer, so the listener already exists when onCreate registers it
	 * on mPrivacyContainer.
	 */
	View.OnClickListener mTogglePrivacyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mIsPublic = !mIsPublic;
			updateUiForPrivacy();
		}
	};

	@Override
	public void onImeBack(EditTextBackEvent ctrl, String text) {
		// Applies the same restore steps as the Done action, except hiding the keyboard, which the
		// back key has already done.
		allViewsVisible();
		allEditTextsNoCursor();
		disableBackgroundForEditing();
		hideInitialStates();
	}

	private void hideInitialStates() {
		// INVISIBLE rather than GONE, so the subtitle keeps its space and the layout does not
		// shift.
		mValueSubtitle.setVisibility(View.INVISIBLE);
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on a watched view switches the container to the grey editing background.
			activeBackgroundForEditing();

			// A touch on either the value container or the value field itself counts as editing
			// the value.
			if (v.getId() == mValueContainer.getId() || v.getId() == mValue.getId()) {
				valueFocused();
			} else if (v.getId() == mTitle.getId()) {
				titleFocused();
			} else if (v.getId() == mDescription.getId()) {
				descriptionFocused();
			}
			// Returning false leaves the touch unconsumed, so the EditText still takes focus and
			// opens the keyboard.
			return false;
		}
	};

	private void activeBackgroundForEditing() {
		mContainer.setBackgroundColor(getResources().getColor(R.color.medium_grey));
	}

	private void disableBackgroundForEditing() {
		mContainer.setBackground(getResources().getDrawable(R.drawable.ifttt));
	}

	TextView.OnEditorActionListener imeActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only Done is handled; for every other action this returns false, so the default
			// editor handling proceeds.
			if (actionId == EditorInfo.IME_ACTION_DONE) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				disableBackgroundForEditing();
				allViewsVisible();
				allEditTextsNoCursor();
				hideInitialStates();

				handled = true;

			}
			return handled;
		}
	};

	private void allViewsVisible() {
		mDescription.setVisibility(View.VISIBLE);
		mValueContainer.setVisibility(View.VISIBLE);
		mPhotoContainer.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mAvatar.setVisibility(View.VISIBLE);

		// The cast requires mValueContainer to sit inside a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mValueContainer.getLayoutParams();
		// This re-centres the value container that valueFocused un-centred.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mValueContainer.setLayoutParams(lp);
	}

	/**
	 * The value cursor is hidden explicitly because valueFocused turned it on.
	 */
	private void allEditTextsNoCursor() {
		mTitle.clearFocus();
		mDescription.clearFocus();

		mValue.clearFocus();
		mValue.setCursorVisible(false);
	}

	private void titleFocused() {
		// Hides every other section so that only the title remains on screen while it is edited.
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

	@SuppressLint("NewApi")
	private void valueFocused() {
		mAvatar.setVisibility(View.GONE);
		mDescription.setVisibility(View.GONE);
		mPhotoContainer.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);

		mValue.setCursorVisible(true);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mValueContainer.getLayoutParams();
		// removeRule exists only from API 17; on older versions, adding the rule with 0 clears it
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
		else
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		mValueContainer.setLayoutParams(lp);
	}

	/**
	 * Create the prompt which allows choosing a photo from existing photos or using
	 * the camera. Also updates instance variables allowing the configuration to be
	 * passed between activities.
	 */
	private void photoSourcePrompt() {
		// Save user edits to the builder data
		mInstanceData.title = mTitle.getText().toString();
		// Saving the fields here keeps the user's edits when the screen is rebuilt from the
		// returned builder data.
		mInstanceData.description = mDescription.getText().toString();
		mInstanceData.isPublic = mIsPublic;
		String val = mValue.getText().toString();
		// A blank value leaves any earlier value in place, so emptying the field does not clear
		// the stored value.
		if (!TextUtil.isBlank(val)) mInstanceData.value = val;

		// Go to the prompt
		ChooseMetricPhotoPrompt promptFrag = ChooseMetricPhotoPrompt.newInstance(null, "com.tordalor.intent.actions.RETURN_TO_IFTTT_BUILDER", mInstanceData);
		// The prompt receives the return action string together with the freshly saved builder
		// data.
		FragmentManager fm = getSupportFragmentManager();
		promptFrag.show(fm, "photo");
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Supplies the action_create item that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.countdown_event_builder, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_create:
				createNumber();
				break;
		}
		// The superclass is still called after createNumber, so base handling runs for every item.
		return super.onOptionsItemSelected(item);
	}

	public void privacyToggleClicked(View view) {
		((ToggleButton) view).isChecked();
	}

	private boolean isFormValid() {
		// The result becomes false only for a blank title, and in that case a modal alert is shown
		// first.
		boolean formOk = true;

		// Extract the label text
		String title = mTitle.getText().toString();

		// Sanity check if title is empty
		if (TextUtil.isBlank(title)) {
			AlertUtil.createModalAlert(this, "Missing Title", "Please enter a title for your Number.").show();
			formOk = false;
		}

		return formOk;
	}

	/**
	 * Called on button press. Fetch form values into an object and start create Metric process.
	 */
	private void createNumber() {
		// Validate Form
		if (isFormValid()) {

			// Populate model object with values
			MetricCreateBody request = new MetricCreateBody();

			// getValue parses the typed text; when it cannot infer a type, the kind falls back to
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
			// isPrivate and visiblity are both derived from mIsPublic, so the two always agree.
			request.isPrivate = !mIsPublic;
			request.sourceClass = "ifttt";
			request.visiblity = mIsPublic ? "public" : "private";
			// photoId keeps the "ifttt" default unless the builder parcel supplied a different key
			// or null.
			if (mInstanceData.photoId != null) request.photoId = mInstanceData.photoId;

			// Start progress indicator
			startProgressSpinner("Creating your Number", "Please wait.");

			// Start the API call in a background service
			Intent intent = new Intent(this, CreateMetric.class);
			// The page is forwarded so that the dashboard can later be opened on the same page.
			intent.putExtra("page", mInstanceData.page);
			intent.putExtra("metricCreateBody", request);
			// The result comes back asynchronously as a DidCreateMetric event handled below.
			startService(intent);
		}
	}

	private void updateUi() {
		// If there is a photoId, try and load that photo
		if (mInstanceData.photoId != null) {
			// The background is dimmed with a factor of 0.6 so that the form text stays readable
			// over it.
			mPicasso.load(StaticBackgroundUtil.getDrawableForKey(mInstanceData.photoId)).transform(new DimTransformation(getApplicationContext(), 0.6f))
					.into(mBackground);
		}

		// If there is a photoPath, that means we have been passed a photo from the camera or photo picker
		if (mInstanceData.photoPath != null) {
			String localFile = String.format("file://%s", mInstanceData.photoPath);
			mPicasso.load(localFile).error(StaticBackgroundUtil.getDrawableForKey("ifttt")).transform(new DimTransformation(getApplicationContext(), 0.6f))
					.into(mBackground);
		}

		// The subtitle hint is hidden once the value field holds any text.
		if (mValue.getText().toString().length() > 0) {
			mValueSubtitle.setVisibility(View.INVISIBLE);
		}
	}

	private void goToDashboard() {
		// A null metric means neither event delivered one, so an alert is shown and the screen
		// stays open.
		if (mCreatedMetric != null) {
			// Tell the dashboard to show the IFTTT instructions
			Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
			dashboard.putExtra("displayIFTTTInstructions", true);
			dashboard.putExtra("page", mInstanceData.page);
			startActivity(dashboard);
			finish();
		} else {
			AlertUtil.createModalAlert(this, "No Metric created.", "Oops, something happened and your metric could not be created.").show();
		}
	}

	@Subscribe
	public void onDidCreateMetric(DidCreateMetric event) {
		Log.i(TAG, "onDidCreateMetric");
		// On error, the spinner is stopped and the screen stays open so the user can retry.
		if (event.error != null) {
			stopProgressSpinner();
			AlertUtil.createModalAlert(this, event.error).show();
		} else {
			mCreatedMetric = event.metric;

			if (mInstanceData.photoPath != null) {
				// The spinner is left running here; onDidUpdateMetricProperties is the handler
				// that stops it and moves to the dashboard.
				mMetricPhotoClient.uploadPhoto(mCreatedMetric, new File(mInstanceData.photoPath));
			} else {
				stopProgressSpinner();
				goToDashboard();
			}
		}
	}

	@Subscribe
	public void onDidUpdateMetricProperties(DidUpdateMetricProperties event) {
		Log.i(TAG, "onDidUpdateMetricProperties");
		// remove progress spinner
		stopProgressSpinner();
		if (event.error != null) {
			AlertUtil.createModalAlert(this, event.error).show();
		} else {
			// The updated metric replaces the created one, so goToDashboard sees a non-null value.
			mCreatedMetric = event.metric;
			goToDashboard();
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onDidUpdateUserPreferences(DidUpdateUserPreferences event) {
		// This also ends at goToDashboard, which alerts instead of navigating when no metric has
		// been stored yet.
		Log.i(TAG, "onDidUpdateUserPreferences");
		stopProgressSpinner();
		if (event.error != null) {
			AlertUtil.createModalAlert(this, event.error).show();
		} else {
			goToDashboard();
		}
	}
}
