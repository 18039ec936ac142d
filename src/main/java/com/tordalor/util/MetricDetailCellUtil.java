/*
 * Supplies the three text values and the avatar and background images for one metric's detail
 * cell. The caller passes a context, a metric and a Picasso instance to the constructor, then sets
 * the width, height and image views through the setters before calling configureCell, which starts
 * Picasso loads into those views. The text getters read whatever metric is current, and setMetric
 * can swap it later. Width and height are only used to build the background transformations, so
 * they stay 0 if never set.
 */
package com.tordalor.util;

import android.content.Context;
import android.widget.ImageView;

import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricValue;
import com.tordalor.picasso.PhotoTreatmentTransformation;
import com.tordalor.picasso.ScaleCenterCropTransformation;
import com.tordalor.views.DateTimeLabelUpdater;
import com.squareup.picasso.Picasso;

public class MetricDetailCellUtil {
    private static final String TAG = "MetricDetailCellUtil";
    private Context mContext;
    private Picasso mPicasso;
    private Metric metric;
    private int mWidth;
    private int mHeight;
    private ImageView mAvatarImageView;
    private ImageView mBackgroundImageView;

    public MetricDetailCellUtil(Context context, Metric theMetric, Picasso picasso) {
        mContext = context;
        metric = theMetric;
        mPicasso = picasso;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setAvatarImageView(ImageView avatarImageView) {
        mAvatarImageView = avatarImageView;
    }

    public void setBackgroundImageView(ImageView backgroundImageView) {
        mBackgroundImageView = backgroundImageView;
    }

    /**
     * A metric in error state shows the shared error constant instead of its value; otherwise the
     * value is formatted with null options.
     */
    public String getPrimaryValue() {
        if (!metric.isInErrorState()) {
            return metric.stringRepresentationWithFormattingOptions(null);
        } else {
            return Constants.METRIC_VALUE_ERROR_STATE;
        }
    }

    public String getSecondaryValue() {
        String secondaryValue;
        // Non-date values show the unit string, while a date value shows a relative since-or-until
        // label built from the metric's date.
        if (metric.metricValue.valueType != MetricValue.ValueType.DATE) {
            secondaryValue = metric.unitStringForDisplay();
        } else {
            secondaryValue = new DateTimeLabelUpdater(metric.valueDateTime()).sinceOrUntil();
        }

        return secondaryValue;
    }

    /**
     * Unlike the constructor, this calls init on the new metric before it is used.
     */
    public void setMetric(Metric m) {
        metric = m;
        metric.init();
    }

    /**
     * The avatar is loaded before the background, and each step does nothing when its image view
     * was never set.
     */
    public void configureCell() {
        configureAvatar();
        configureBackground();
    }

    public String getTertiaryValue() {
        return metric.label;
    }

    public boolean hasStaticPhotoBackground() {
        return metric.photoId != null;
    }

    public boolean hasPhotoURLBackground() {
        return !TextUtil.isBlank(metric.photoURL);
    }

    private void configureAvatar() {
        // No owner means no avatar request at all; otherwise ic_profile shows until the owner's
        // photo arrives, with no fade-in.
        if (mAvatarImageView != null && metric.owner != null) {
            mPicasso
                    .load(metric.owner.photoURL)
                    .placeholder(R.drawable.ic_profile)
                    .noFade()
                    .into(mAvatarImageView);
        }
    }

    private void configureBackground() {
        if (mBackgroundImageView != null) {
            // A photo treatment takes precedence over both photoId and photoURL, and a transparent
            // spacer resource is loaded only as input for the transformation built from it.
            if (metric.hasPhotoTreatment()) {
                PhotoTreatmentTransformation transformation = new PhotoTreatmentTransformation(metric.photoTreatment, false, mWidth, mHeight);
                mPicasso
                        .load(R.drawable.transparent_spacer)
                        .transform(transformation)
                        .into(mBackgroundImageView);
            } else {
                // This one transformation, sized from mWidth and mHeight with the shared blur
                // radius, serves both photo branches below.
                ScaleCenterCropTransformation transformation = new ScaleCenterCropTransformation(mContext, mWidth, mHeight, Constants.BLUR_RADIUS);

                // When both photoId and photoURL are set, photoId wins.
                if (hasStaticPhotoBackground()) {
                    int resourceId = StaticBackgroundUtil.getDrawableForKey(metric.photoId);
                    // StaticBackgroundUtil returns -1 for a blank or unknown key, so e.g. an
                    // unrecognised photoId falls back to number_gradient_1.
                    if(resourceId == -1) {
                        resourceId = R.drawable.number_gradient_1;
                    }
                    mPicasso
                            .load(resourceId)
                            .transform(transformation)
                            .into(mBackgroundImageView);
                } else if (hasPhotoURLBackground()) {
                    mPicasso
                            .load(metric.photoURL)
                            .placeholder(R.drawable.grid_cell_placeholder)
                            .transform(transformation)
                            .into(mBackgroundImageView);
                }
            }
        }
    }
}
