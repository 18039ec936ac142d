/*
 * Lets the user edit one threshold of a metric's notification entry: above, below or percentage
 * change. onCreate reads the entry from the intent, then uses thresholdType to pick the title, the
 * summary and the prefilled value. Save parses the text into the matching BigDecimal and clear
 * nulls it. Both end in done, which returns the entry under the key it arrived with.
 */
package com.tordalor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.api.models.Metric;
import com.tordalor.notifications.NotificationThresholdEntry;
import com.tordalor.util.TextUtil;

import java.math.BigDecimal;

public class SubscriptionNotificationThresholdEditorActivity extends BaseActivity {

    /**
     * Keeps the first 23 characters of the simple class name; the name is longer than that, so
     * substring does not throw.
     */
    public static final String TAG = SubscriptionNotificationThresholdEditorActivity.class.getSimpleName()
            .substring(0, 23);

    /**
     * Package-private so the generated injector in the same package can assign these fields.
     */
    @InjectView(R.id.threshold_value) EditText mValue;
    @InjectView(R.id.summary) TextView mSummary;
    @InjectView(R.id.button_save) Button mSave;
    @InjectView(R.id.button_clear) Button mClear;

    private NotificationThresholdEntry mEntry = null;
    private Metric mMetric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args  = getIntent().getExtras();
        if( args != null && args.containsKey("notificationEntry")) {
            mEntry = args.getParcelable("notificationEntry");
            mMetric = mEntry.metric;
        }

        // Returning before setContentView leaves the views uninjected, so none of the code below
        // may run.
        if( mEntry == null ) {
            Toast.makeText(this,"Invalid settings passed.",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.threshold_editor);
        ButterKnife.inject(this);

        StringBuilder sb = new StringBuilder();
        // An unknown thresholdType matches no branch, so the title is unchanged, the summary is
        // empty and nothing is prefilled.
        if( mEntry.thresholdType.equals("above")){
            setTitle("Above");
            sb.append("You'll be notified whenever \"").append(mMetric.label);
            sb.append("\" is updated with a value greater than this threshold.");
            // compareTo ignores scale, so both 0 and 0.00 count as unset and leave the field
            // blank. toPlainString shows 1E+3 as 1000.
            if( mEntry.settings.notifyWhenAbove != null &&
                    mEntry.settings.notifyWhenAbove.compareTo(BigDecimal.ZERO)!=0 ) {
                mValue.setText(mEntry.settings.notifyWhenAbove.toPlainString());
            }
        } else if ( mEntry.thresholdType.equals("below")){
            setTitle("Below");
            sb.append("You'll be notified whenever \"").append(mMetric.label);
            sb.append("\" is updated with a value less than this threshold.");
            if( mEntry.settings.notifyWhenBelow != null &&
                    mEntry.settings.notifyWhenBelow.compareTo(BigDecimal.ZERO) != 0 ) {
                mValue.setText(mEntry.settings.notifyWhenBelow.toPlainString());
            }
        } else if ( mEntry.thresholdType.equals("percentage")) {
            setTitle("Percentage");
            sb.append("You'll be notified whenever \"").append(mMetric.label);
            sb.append("\" changes by this threshold or more.");
            if( mEntry.settings.notifyOnPercentChange != null &&
                    mEntry.settings.notifyOnPercentChange.compareTo(BigDecimal.ZERO) !=0 ) {
                mValue.setText(mEntry.settings.notifyOnPercentChange.toPlainString());
            }
        }
        mSummary.setText(sb.toString());

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing throws before any assignment, so on bad input the entry keeps its old
                // value and the screen stays open for a correction.
                try {
                    performSave();
                } catch (NumberFormatException e) {
                    Toast.makeText(SubscriptionNotificationThresholdEditorActivity.this,
                            "Please enter a valid number.", Toast.LENGTH_SHORT).show();
                    return;
                }
                done();
            }
        });

        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear out the setting and finish up
                mEntry.cleared = true;
                // Only the current type's field is reset. Save and clear both return RESULT_OK, so
                // the cleared flag is what tells the receiver which one happened.
                clearValue();
                done();
            }
        });

        // SHOW_IMPLICIT asks for the keyboard over the value field without forcing it.
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(mValue, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Blank input changes nothing, so done returns the entry as it arrived. Otherwise, for
     * example, "2.5" under percentage sets notifyOnPercentChange to 2.5 and raises its Set flag.
     * Text like "12a" throws NumberFormatException, which the save listener catches.
     */
    private void performSave() {
        String valueStr = mValue.getText().toString();
        if ( !TextUtil.isBlank(valueStr)) {
            if (mEntry.thresholdType.equals("above")) {
                mEntry.settings.notifyWhenAbove = new BigDecimal(valueStr);
                mEntry.settings.notifyWhenAboveSet = true;
            } else if (mEntry.thresholdType.equals("below")) {
                mEntry.settings.notifyWhenBelow = new BigDecimal(valueStr);
                mEntry.settings.notifyWhenBelowSet = true;
            } else if (mEntry.thresholdType.equals("percentage")) {
                mEntry.settings.notifyOnPercentChange = new BigDecimal(valueStr);
                mEntry.settings.notifyOnPercentChangeSet = true;
            }
        }
    }

    /**
     * Mirrors performSave: it nulls the value and lowers the Set flag for the current type only,
     * leaving the other two thresholds unchanged.
     */
    private void clearValue() {
        if (mEntry.thresholdType.equals("above")) {
            mEntry.settings.notifyWhenAbove = null;
            mEntry.settings.notifyWhenAboveSet = false;
        } else if (mEntry.thresholdType.equals("below")) {
            mEntry.settings.notifyWhenBelow = null;
            mEntry.settings.notifyWhenBelowSet = false;
        } else if (mEntry.thresholdType.equals("percentage")) {
            mEntry.settings.notifyOnPercentChange = null;
            mEntry.settings.notifyOnPercentChangeSet = false;
        }
    }

    /**
     * Puts the entry back under the same "notificationEntry" key it was read from, so the caller
     * reads it the same way.
     */
    private void done(){
        Intent data = new Intent(getApplicationContext(), SubscriptionNotificationsActivity.class);
        data.putExtra("notificationEntry",mEntry);
        setResult(RESULT_OK,data);
        finish();
    }
}
