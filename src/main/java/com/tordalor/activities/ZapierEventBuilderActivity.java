/*
 * A screen for composing a new Number that comes from Zapier, with a title, a description, an
 * optional value, a privacy setting and a background photo. onCreate builds its form state, an
 * IftttBuilderData, from defaults or from a "builder" extra. It then wires touch, IME and click
 * listeners that switch the layout between editing one field and showing the whole form. Picking a
 * photo hands the current form to ChooseMetricPhotoPrompt so it can come back here. The create
 * menu action checks the title, fills a MetricCreateBody and starts the CreateMetric service; the
 * @Subscribe handlers then upload a chosen photo or open the dashboard.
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

public class ZapierEventBuilderActivity extends BaseEventBuilderActivity implements EditTextImeBackListener {
	private static final String TAG = "ZapierBuilder";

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
     * Both icons are loaded once in onCreate, and updateUiForPrivacy swaps between them.
     */
    private Drawable mPrivateIcon;
    private Drawable mPublicIcon;

	/**
	 * Form state carried into the photo prompt and back. Its page, photoId and photoPath decide
	 * the background, the request's photo and the dashboard page.
	 */
	private IftttBuilderData mInstanceData;
	private Typeface mValueTypeFace;
	/**
	 * Starts true, is replaced by the builder extra's isPublic, and is flipped by
	 * mTogglePrivacyListener; createNumber derives both isPrivate and visiblity from it.
	 */
	private boolean mIsPublic = true;
    /**
     * Set only by the bus handlers; goToDashboard refuses to navigate while it is null.
     */
    private Metric mCreatedMetric;
    private MetricPhoto mMetricPhotoClient;

    protected Picasso mPicasso;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(null);
		this.setContentView(R.layout.activity_zapier_event_builder);
		// Must follow setContentView so the views exist; the listener wiring below dereferences
		// the injected fields.
		ButterKnife.inject(this);
		// Keeps the keyboard hidden at start, so the full layout shows until a field is touched.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.mPicasso               = PicassoUtil.getAuthenticatedImageDownloader(this.getApplicationContext());
		this.mValueTypeFace         = FontUtil.getInstance(this.getApplicationContext()).getBoldFont();
		this.mValue.setTypeface(this.mValueTypeFace);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

		// Defaults for a fresh builder. A "builder" extra replaces the whole object, so the
		// default "zapier" photoId survives only when no such extra is present.
		this.mInstanceData = new IftttBuilderData();
        this.mInstanceData.photoId = "zapier";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if  (extras.containsKey("builder")) {
				this.mInstanceData = extras.getParcelable("builder");
				if (this.mInstanceData.title != null)  this.mTitle.setText(this.mInstanceData.title);
				if (this.mInstanceData.description != null)  this.mDescription.setText(this.mInstanceData.description);
				// A blank value is not copied into the field, but the value container is shown
				// either way.
				if (!TextUtil.isBlank(this.mInstanceData.value)) this.mValue.setText(this.mInstanceData.value);
                this.mValueContainer.setVisibility(View.VISIBLE);
                this.mValue.setVisibility(View.VISIBLE);
				this.mIsPublic = this.mInstanceData.isPublic;
			}
			// Applied after any restore, so the page extra wins over the page stored in the
			// builder data; it is later sent to CreateMetric and to the dashboard.
			if (extras.containsKey("page")) {
				this.mInstanceData.page = extras.getInt("page");
			}
		}
		// Relies on mPicasso having been set above and on the restored value text, which decides
		// whether the subtitle is hidden.
		this.updateUi();

        this.mMetricPhotoClient = new MetricPhoto(this.getApplicationContext());
        mPicasso.load(Settings.getPhotoURL()).noFade().into(mAvatar);
		this.mTitle.setOnEditTextImeBackListener(this);
		this.mTitle.setOnEditorActionListener(this.imeActionListener);
		this.mTitle.setOnTouchListener(this.touchListener);
		this.mDescription.setOnEditorActionListener(this.imeActionListener);
		this.mDescription.setOnTouchListener(this.touchListener);
		this.mDescription.setOnEditTextImeBackListener(this);
		// Touches on the container are routed through touchListener to valueFocused, the same as
		// touches on the value field.
		this.mValueContainer.setOnTouchListener(this.touchListener);
		this.mValue.setOnEditTextImeBackListener(this);
		this.mValue.setOnTouchListener(this.touchListener);
		this.mValue.setOnEditorActionListener(this.imeActionListener);
		this.mCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				photoSourcePrompt();
			}
		});

		this.mPrivateIcon = this.getResources().getDrawable(R.drawable.eye_light);
		this.mPublicIcon = this.getResources().getDrawable(R.drawable.eye_dark);
		this.mPrivacyContainer.setOnClickListener(this.mTogglePrivacyListener);
		// Called only after both icons are loaded, since it applies one of them.
		this.updateUiForPrivacy();
	}

	private void updateUiForPrivacy() {
		if (this.mIsPublic) {
			this.mPrivacyIcon.setImageDrawable(this.mPublicIcon);
			this.mPrivacyLabel.setText("Public");
		} else {
			this.mPrivacyIcon.setImageDrawable(this.mPrivateIcon);
			this.mPrivacyLabel.setText("Private");
		}
	}

	/**
	 * Grey background marks editing mode; disableBackgroundForEditing restores the zapier drawable
	 * when editing ends.
	 */
	private void activeBackgroundForEditing() {
		this.mContainer.setBackgroundColor(this.getResources().getColor(R.color.medium_grey));
	}

	private void disableBackgroundForEditing() {
        this.mContainer.setBackground(this.getResources().getDrawable(R.drawable.zapier));
	}

	private void hideInitialStates() {
		// INVISIBLE keeps the subtitle's space, so the layout does not shift.
		this.mValueSubtitle.setVisibility(View.INVISIBLE);
	}

	/**
	 * Undoes whatever titleFocused, descriptionFocused or valueFocused hid.
	 */
	private void allViewsVisible() {
		this.mDescription.setVisibility(View.VISIBLE);
		this.mValueContainer.setVisibility(View.VISIBLE);
		this.mPhotoContainer.setVisibility(View.VISIBLE);
		this.mTitle.setVisibility(View.VISIBLE);
		this.mAvatar.setVisibility(View.VISIBLE);

        // This restores the centering that valueFocused removes.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.mValueContainer.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.mValueContainer.setLayoutParams(lp);

	}

	/**
	 * Only the value's cursor is hidden, because valueFocused is the only place that turns it on.
	 */
	private void allEditTextsNoCursor() {
		this.mTitle.clearFocus();
		this.mDescription.clearFocus();
		this.mValue.clearFocus();
		this.mValue.setCursorVisible(false);
	}

	/**
	 * Pressing back while the keyboard is open leaves editing mode, with the same restore that the
	 * DONE action runs.
	 */
	@Override
	public void onImeBack(EditTextBackEvent ctrl, String text) {
		this.allViewsVisible();
		this.allEditTextsNoCursor();
		this.disableBackgroundForEditing();
		this.hideInitialStates();
	}

	TextView.OnEditorActionListener imeActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Other IME actions return false, so their default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);

				disableBackgroundForEditing();
				allViewsVisible();
				allEditTextsNoCursor();
				hideInitialStates();
				handled = true;
			}
			return handled;
		}
	};

	/**
	 * Returns false so the touch still reaches the view, which lets the EditText take focus and
	 * open the keyboard. The grey background is applied on every touch, even one that matches no
	 * branch. For example, touching the title hides the avatar, the value container, the photo
	 * container and the description.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			activeBackgroundForEditing();
			if (view.getId() == mValueContainer.getId() ||  view.getId() == mValue.getId()) {
				valueFocused();
			} else if (view.getId() == mTitle.getId()) {
				titleFocused();
			} else if (view.getId() == mDescription.getId()) {
				descriptionFocused();
			}
			return false;
		}
	};


	private void titleFocused() {
        this.mAvatar.setVisibility(View.GONE);
        this.mValueContainer.setVisibility(View.GONE);
		this.mPhotoContainer.setVisibility(View.GONE);
		this.mDescription.setVisibility(View.GONE);
	}

	private void descriptionFocused() {
        this.mAvatar.setVisibility(View.GONE);
		this.mValueContainer.setVisibility(View.GONE);
		this.mPhotoContainer.setVisibility(View.GONE);
		this.mTitle.setVisibility(View.GONE);
	}

	/**
	 * Besides hiding the other views, this clears CENTER_IN_PARENT so the value container is no
	 * longer centred while the keyboard is up. From API 17 removeRule does this; on older APIs
	 * setting the rule's subject to 0 clears it. allViewsVisible adds the rule back.
	 */
	private void valueFocused() {
        this.mAvatar.setVisibility(View.GONE);
		this.mDescription.setVisibility(View.GONE);
		this.mPhotoContainer.setVisibility(View.GONE);
		this.mTitle.setVisibility(View.GONE);
        this.mValue.setCursorVisible(true);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.mValueContainer.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            //noinspection deprecation
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        }
        this.mValueContainer.setLayoutParams(lp);
	}

    /**
     * Flips only the in-memory flag; mInstanceData.isPublic is updated later, in
     * photoSourcePrompt.
     */
    View.OnClickListener mTogglePrivacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mIsPublic = !mIsPublic;
            updateUiForPrivacy();
        }
    };

	private void updateUi() {
		if (this.mInstanceData.photoId != null) {
            this.mPicasso.load(StaticBackgroundUtil.getDrawableForKey(this.mInstanceData.photoId)).transform(new DimTransformation(this.getApplicationContext(), 0.6f)).into(mBackground);
		}
		if (this.mInstanceData.photoPath != null) {
			String localFile = String.format("file://%s",this.mInstanceData.photoPath);
            this.mPicasso.load(localFile).error(StaticBackgroundUtil.getDrawableForKey("zapier")).transform(new DimTransformation(this.getApplicationContext(), 0.6f)).into(mBackground);
        }
		if (this.mValue.getText().toString().length() > 0) {
			this.mValueSubtitle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Copies the form into mInstanceData before opening the prompt, so the prompt can return to
	 * this builder through the action string with the form's content. A blank value leaves any
	 * earlier stored value in place.
	 */
	private void photoSourcePrompt() {
		this.mInstanceData.title = this.mTitle.getText().toString();
		this.mInstanceData.description = this.mDescription.getText().toString();
		this.mInstanceData.isPublic = this.mIsPublic;
		String val = this.mValue.getText().toString();
		if (!TextUtil.isBlank(val))  this.mInstanceData.value = val;
		ChooseMetricPhotoPrompt promptFrag = ChooseMetricPhotoPrompt.newInstance(null, "com.tordalor.intent.actions.RETURN_TO_ZAPIER_BUILDER", this.mInstanceData);
		FragmentManager fm = this.getSupportFragmentManager();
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
		int id = item.getItemId();

		switch (id) {
			// Only action_create is handled; super is still called for every item.
			case R.id.action_create:
				this.createNumber();
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void privacyToggleClicked(View view) {
		boolean privacy = ((ToggleButton) view).isChecked();
	}

	/**
	 * Only the title is required; a blank one shows a modal alert and blocks creation.
	 */
	private boolean isFormValid() {
		String title = mTitle.getText().toString();
		boolean valid = true;

		if (TextUtil.isBlank(title)) {
			AlertUtil.createModalAlert(this, "Missing Title", "Please enter a title for your Number.").show();
			valid = false;
		}

		return valid;
	}

	private void createNumber() {
		if (this.isFormValid()) {
            MetricCreateBody request = new MetricCreateBody();

            // The kind comes from extractKindFromInferredValueType when the parsed value carries
            // an inferred type, and is "number" otherwise.
            MetricValueChange valueChange =  this.getValue(mValue.getText().toString());
            if (valueChange.inferredValueType != null) {
                request.kind = this.extractKindFromInferredValueType(valueChange);
            } else {
                request.kind = "number";
            }

            request.label       = mTitle.getText().toString();
            request.description = mDescription.getText().toString();
            request.ownerId     = Settings.getUserId();
            request.value       = valueChange.value;
            // Both fields follow mIsPublic: for example, false gives isPrivate true and visiblity
            // "private".
            request.isPrivate   = !mIsPublic;
            request.sourceClass = "zapier";
            request.visiblity   = (this.mIsPublic) ? "public" : "private";

            if  (this.mInstanceData.photoId != null) {
                request.photoId = this.mInstanceData.photoId;
            }

            // The spinner stays up until one of the @Subscribe handlers stops it.
            startProgressSpinner("Creating your Number", "Please wait.");

            Intent intent = new Intent(ZapierEventBuilderActivity.this, CreateMetric.class);
            intent.putExtra("metricCreateBody", request);
            intent.putExtra("page", mInstanceData.page);
            startService(intent);
		}
	}

	/**
	 * finish() removes the builder from the back stack, so back from the dashboard does not return
	 * here. Without a created metric it shows an alert instead.
	 */
	private void goToDashboard() {
		if (this.mCreatedMetric != null) {
			Intent dashboard = new Intent(this.getApplicationContext(), DashboardActivity.class);
			dashboard.putExtra("displayZapierInstructions", true);
			dashboard.putExtra("page", this.mInstanceData.page);
			startActivity(dashboard);
			finish();
		} else {
			AlertUtil.createModalAlert(this, "No Metric created.", "Oops, something happened and your metric could not be created.").show();
		}
	}

	/**
	 * On error it stops the spinner and shows the error. On success with a photoPath it uploads
	 * the file for the new metric and leaves the spinner running; without a photo it stops the
	 * spinner and navigates.
	 */
	@Subscribe
	public void onDidCreateMetric(DidCreateMetric event) {
		Log.i(TAG,"onDidCreateMetric");
        if (event.error != null) {
            this.stopProgressSpinner();
            AlertUtil.createModalAlert(this, event.error).show();
        } else {
            this.mCreatedMetric = event.metric;
            if (this.mInstanceData.photoPath != null) {
                File file = new File(this.mInstanceData.photoPath);
                this.mMetricPhotoClient.uploadPhoto(this.mCreatedMetric, file);
            } else {
                this.stopProgressSpinner();
                this.goToDashboard();
            }
        }
	}

    /**
     * Stops the spinner whatever the outcome; on success it stores the updated metric before
     * navigating.
     */
    @Subscribe
    public void onDidUpdateMetricProperties(DidUpdateMetricProperties event) {
		Log.i(TAG,"onDidUpdateMetricProperties");
		this.stopProgressSpinner();
        if (event.error != null) {
            AlertUtil.createModalAlert(this, event.error).show();
        } else {
            this.mCreatedMetric = event.metric;
            this.goToDashboard();
        }
    }

    /**
     * On success it still goes through goToDashboard, which shows an alert if no metric has been
     * created yet.
     */
    @Subscribe
    public void onDidUpdateUserPreferences(DidUpdateUserPreferences event) {
		Log.i(TAG,"onDidUpdateUserPreferences"); this.stopProgressSpinner();
        if (event.error != null) {
            AlertUtil.createModalAlert(this, event.error).show();
        } else {
            this.goToDashboard();
        }

    }
}
