/*
 * Fills one square grid cell's view holder from a Metric: value, unit and label text, sizing, the
 * label shadow, user and channel avatars, and a Picasso-loaded background transformed by a
 * PhotoTreatment. Callers set the tile width, Picasso, orientation, avatar and typeface options
 * through setters, then call configureCell, which does nothing without a metric. Inside it, the
 * channel is looked up from the metric's channel id before avatars are chosen, because the avatar
 * layout depends on that channel, and the background is loaded last. The darkening and shadow
 * flags are shared state: configureForChannel resets them, and drawLabelShadow and
 * configureBackgroundImageForMetric overwrite them.
 */
package com.tordalor.util;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricValue;
import com.tordalor.api.models.PhotoTreatment;
import com.tordalor.managers.ChannelManager;
import com.tordalor.picasso.PhotoTreatmentTransformation;
import com.tordalor.ui.ChannelMediaSource;
import com.tordalor.views.DateTimeLabelUpdater;
import com.tordalor.views.GridCellViewHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import me.grantland.widget.AutofitHelper;

public class MetricCollectionCellUtil {

    private static final String TAG = "CollectionCellUtil";

    public static final int AVATAR_OFFSET = 1;

    private Metric mMetric;
    private Channel mChannel;
    /**
     * Side length in pixels of the square cell; it stays 0 until setTileWidth is called, and at 0
     * the cell and avatars have no size.
     */
    private int mTileWidth;
    private boolean mHasAvatar = false;
    private boolean mIsLandscape = false;
    private Picasso mPicasso;
    /**
     * This flag and mDrawsDarkeningGradient feed the PhotoTreatment built for channel backgrounds
     * and for metrics without their own treatment.
     */
    private boolean mDarkenBackground = false;
    private boolean mDrawsDarkeningGradient = true;
    /**
     * Starts true and is only ever cleared, by drawLabelShadow, so once cleared it stays off until
     * configureForChannel resets it.
     */
    private boolean mDrawsValueLabelShadow = true;
    private GridCellViewHolder mViewHolder;
    private Typeface mMetricValueTypeface;
    /**
     * This field and mChannelMediaSource are overwritten by determineAvatarDisplayType whenever
     * avatars are configured, so values given through the setters do not survive configureAvatars.
     */
    private AvatarDisplayType mAvatarDisplayType;
    private ChannelMediaSource mChannelMediaSource;

    final String DOUBLE_BYTE_WORDJOINER = "\u2060";

    /**
     * Which avatars a cell shows; toString gives the numeric code, e.g. BOTH prints 3, not the
     * constant name.
     */
    public enum AvatarDisplayType {
        USER_ONLY(1), CHANNEL_ONLY(2), BOTH(3);

        private int value;

        private AvatarDisplayType(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * The metric may be null, in which case configureCell leaves the holder untouched.
     */
    public MetricCollectionCellUtil( Metric item, GridCellViewHolder holder, View parentView ) {
        mMetric = item;
        mViewHolder = holder;
    }

    public void setChannel( Channel c ) {
        mChannel = c;
    }

    /**
     * Besides setting the channel, this puts the background flags back to their starting values:
     * no darkening, gradient on, shadow on.
     */
    public void configureForChannel( Channel channel ) {
        mChannel = channel;
        mDarkenBackground = false;
        mDrawsDarkeningGradient = true;
        mDrawsValueLabelShadow = true;
    }

    public void setIsLandscape( boolean isLandscape ) {
        this.mIsLandscape = isLandscape;
    }

    public void setMetricValueTypeface(Typeface typeface) {
        mMetricValueTypeface = typeface;
    }

    public void setAvatarDisplayType(AvatarDisplayType avatarDisplayType) {
        mAvatarDisplayType = avatarDisplayType;
    }

    public void setChannelMediaSource (ChannelMediaSource mediaSource) {
        mChannelMediaSource = mediaSource;
    }

    public void configureCell() {
        if (mMetric != null) {

            // getSecondaryValue reads metricValue.valueType, so a metric without a value is
            // initialised first.
            if (mMetric != null && mMetric.metricValue == null) {
                mMetric.init();
            }

            // Landscape cells get a black background, a primary value that autofits between 14 and
            // 26, a two-line tertiary value capped at 10, and no secondary value.
            if ( mIsLandscape ) {
                mViewHolder.cell.setBackgroundResource(R.color.black);
                AutofitHelper.create(mViewHolder.primaryValue).setMinTextSize(14).setMaxTextSize( 26 );
                mViewHolder.tertiaryValue.setMaxLines( 2 );
                mViewHolder.tertiaryValue.setMaxTextSize ( 10 );
                mViewHolder.secondaryValue.setVisibility(View.GONE);
            } else {
                mViewHolder.tertiaryValue.setMinTextSize(2, 4);
                mViewHolder.tertiaryValue.setMaxTextSize(2, 20);
                // Tiles 180 wide or narrower cap the tertiary text at 16 instead of 20.
                if (mTileWidth <= 180) {
                    mViewHolder.tertiaryValue.setMinTextSize(2, 4);
                    mViewHolder.tertiaryValue.setMaxTextSize(2, 16);
                }
            }

            // The error marker takes precedence over the formatted value.
            if ( mMetric.isInErrorState() ) {
                mViewHolder.primaryValue.setText( Constants.METRIC_VALUE_ERROR_STATE );
            }
            else if ( hasPrimaryValue() ) {
                mViewHolder.primaryValue.setText( getPrimaryValue() );
            }
            else {
                mViewHolder.primaryValue.setVisibility( View.GONE );
            }

            if ( mMetricValueTypeface != null ) {
                mViewHolder.primaryValue.setTypeface( mMetricValueTypeface );
            }

            if ( hasSecondaryValue() ) {
                mViewHolder.secondaryValue.setText(getSecondaryValue());
            }
            else {
                mViewHolder.secondaryValue.setVisibility(View.GONE);
            }

            mViewHolder.tertiaryValue.setText(getTertiaryValue());

            // Width and height both take the tile width so the cell is square, and the minimums
            // keep the layout from shrinking it below that.
            ViewGroup.LayoutParams layoutParams = mViewHolder.cell.getLayoutParams();
            layoutParams.height = mTileWidth;
            layoutParams.width = mTileWidth;
            mViewHolder.cell.setLayoutParams(layoutParams);
            mViewHolder.cell.setMinimumWidth (mTileWidth);
            mViewHolder.cell.setMinimumHeight (mTileWidth);

            // initChannel replaces any channel given through setChannel or configureForChannel
            // with the one ChannelManager finds for the metric's channel id, and it must run
            // before configureAvatars, which reads it.
            initChannel();
            drawLabelShadow();
            if (mHasAvatar) {
                configureAvatars();
            }
            configureBackgroundImage();
        }
    }

    private void initChannel() {
        if ( mMetric != null ) {
            mChannel = ChannelManager.instance().channelWithId(mMetric.channelId);
        }
    }

    /**
     * No channel means only the user avatar. With a channel, its chooser icon is fetched, and the
     * cell shows the channel alone when the channel owns the metric, otherwise both.
     */
    private void determineAvatarDisplayType () {
        if ( mChannel == null ) {
            mAvatarDisplayType = AvatarDisplayType.USER_ONLY;
        }
        else {
            mChannelMediaSource = ChannelManager.instance().chooserIconForChannelId( mChannel.id );
            if ( mMetric != null ) {
                if( ChannelManager.instance().metricIsOwnedByChannel( mMetric ) ) {
                    mAvatarDisplayType = AvatarDisplayType.CHANNEL_ONLY;
                }
                else {
                    mAvatarDisplayType = AvatarDisplayType.BOTH;
                }
            }
            else {
                mAvatarDisplayType = AvatarDisplayType.CHANNEL_ONLY;
            }
        }
    }

    public void configureAvatars() {
        determineAvatarDisplayType();

        if ( mAvatarDisplayType != null ) {
            // The avatar edge is 20% of the tile, rounded down, and each avatar shifts sideways by
            // that edge divided by 2.5; a 300 tile gives 60 and 24, so with BOTH the user avatar
            // sits 24 left of center and the channel avatar 24 right.
            int avatarSize = (int) Math.floor( mTileWidth * 0.2 );
            float swivelRange = ((float) avatarSize) / 2.5f;

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( avatarSize, avatarSize );
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            mViewHolder.avatar.setLayoutParams( lp );
            mViewHolder.channelAvatar.setLayoutParams( lp );

            if ( mAvatarDisplayType == AvatarDisplayType.CHANNEL_ONLY ) {
                mViewHolder.avatar.setVisibility( View.GONE );
                mViewHolder.channelAvatar.setVisibility( View.VISIBLE );
                mViewHolder.avatar.setTranslationX( 0.0f );
                mViewHolder.channelAvatar.setTranslationX( 0.0f );
            }
            else if ( mAvatarDisplayType == AvatarDisplayType.BOTH ) {
                mViewHolder.avatar.setVisibility( View.VISIBLE );
                mViewHolder.channelAvatar.setVisibility( View.VISIBLE );
                mViewHolder.avatar.setTranslationX( - 1.0f * swivelRange );
                mViewHolder.channelAvatar.setTranslationX( swivelRange );
            }
            else if ( mAvatarDisplayType == AvatarDisplayType.USER_ONLY ) {
                mViewHolder.avatar.setVisibility( View.VISIBLE );
                mViewHolder.channelAvatar.setVisibility( View.GONE );
                mViewHolder.avatar.setTranslationX( 0.0f );
                mViewHolder.channelAvatar.setTranslationX( 0.0f );
            }

            // The user avatar is requested even when it is hidden; the channel avatar is requested
            // only when a media source exists and the channel avatar is shown.
            loadAvatar();
            if ( ( mChannelMediaSource != null ) && ( mAvatarDisplayType != AvatarDisplayType.USER_ONLY) ) {
                loadChannelAvatar();
            }
        }
    }

    private void drawLabelShadow() {
        if ( ( mMetric != null ) && ( mMetric.photoTreatment != null ) ) {
            PhotoTreatment treatment = mMetric.photoTreatment;
            // Only a treatment that turns the shadow off changes the flag; a missing treatment
            // leaves it as it was.
            if ( ! treatment.drawValueLabelShadow ) {
                mDrawsValueLabelShadow = false;
            }
        }
        if ( mDrawsValueLabelShadow ) {
            // Draws a black glow of radius 5 with no offset behind the primary value.
            mViewHolder.primaryValue.setShadowLayer( 5.0f, 0.0f, 0.0f,
                    mViewHolder.primaryValue.getResources().getColor( R.color.black ) );
        }
    }

    public boolean hasAvatar() {
        return mHasAvatar;
    }

    public void setHasAvatar(boolean hasAvatar) {
        mHasAvatar = hasAvatar;
    }

    /**
     * This check and hasPhotoURLBackground both dereference mMetric, so they assume a metric is
     * set.
     */
    public boolean hasStaticPhotoBackground() {
        return mMetric.photoId != null;
    }

    public boolean hasPhotoURLBackground() {
        return ! TextUtil.isBlank( mMetric.photoURL );
    }

    public void setPicasso(Picasso picasso) {
        mPicasso = picasso;
    }

    public void setTileWidth(int tileWidth) {
        mTileWidth = tileWidth;
    }

    /**
     * With a metric, the value is formatted with null options; without one, this falls back to the
     * channel label and then to an empty string.
     */
    public String getPrimaryValue() {
        return (mMetric != null) ?
                mMetric.stringRepresentationWithFormattingOptions(null) :
                    (mChannel != null) ? mChannel.label : "";
    }

    private boolean hasSecondaryValue() {
        return (mMetric != null) ? true : false;
    }

    private boolean hasPrimaryValue() {
        return (mMetric != null) ? true : false;
    }

    public String getSecondaryValue() {
        // Needs mMetric and its metricValue to be non-null; non-date values show the unit text,
        // and date values show the since-or-until text built from the metric's date-time.
        if (mMetric.metricValue.valueType != MetricValue.ValueType.DATE) {
            return mMetric.unitStringForDisplay();
        } else {
            DateTimeLabelUpdater updater = new DateTimeLabelUpdater(mMetric.valueDateTime());
            return updater.sinceOrUntil();
        }
    }

    /**
     * Same fallback as getPrimaryValue: metric label, then channel label, then empty text.
     */
    public String getTertiaryValue() {
        return (mMetric != null) ?
            mMetric.label :
                (mChannel != null) ?
                        mChannel.label :
                        "";
    }

    private void loadAvatar() {
        if ( mMetric != null ) {
            // The URL stays null when there is no owner or the owner's photo URL is blank; Picasso
            // then loads nothing and shows only the profile placeholder.
            String avatarURL = null;
            if ( mMetric.owner != null ) {
                if ( ! TextUtil.isBlank( mMetric.owner.photoURL ) ) {
                    avatarURL = mMetric.owner.photoURL;
                }
            }
            mPicasso.load( avatarURL )
                    .placeholder( R.drawable.ic_profile )
                    .noFade()
                    .into( mViewHolder.avatar );
        }
    }

    private void loadChannelAvatar() {
        if ( mChannelMediaSource != null ) {
            RequestCreator requestCreator = null;
            // A bundled drawable wins over a URL. With neither, only the placeholder is shown.
            if ( mChannelMediaSource.drawableResourceId != -1 ) {
                requestCreator = mPicasso.load( mChannelMediaSource.drawableResourceId );
            } else {
                if ( mChannelMediaSource.photoURL != null ) {
                    requestCreator = mPicasso.load( mChannelMediaSource.photoURL );
                }
            }
            if ( requestCreator != null ) {
                requestCreator.placeholder(R.drawable.ic_profile)
                .into( mViewHolder.channelAvatar );
            } else {
                // Cancelling first keeps an earlier request still in flight for this view from
                // replacing the placeholder later.
                mPicasso.cancelRequest( mViewHolder.channelAvatar );
                mViewHolder.channelAvatar.setImageResource( R.drawable.ic_profile );
            }
        }
    }

    /**
     * Metric backgrounds take priority; a channel background is drawn only when no metric is set.
     */
    private void configureBackgroundImage() {
        if ( mMetric != null ) {
            configureBackgroundImageForMetric();
        }
        else
        if ( mChannel != null ) {
            configureBackgroundImageForChannel();
        }
    }

    private void configureBackgroundImageForMetric() {
        // Note that we do NOT set up any darkening for metrics with a PhotoTreatment.
        mDarkenBackground = true;
        mDrawsDarkeningGradient = true;
        // The twitter-followers static photo is the one key drawn without darkening; its gradient
        // stays on.
        if ( ( mMetric.photoId != null ) &&
                ( mMetric.photoId.equals( "twitter-followers" ) ) )
        {
            mDarkenBackground = false;
        }

        // A metric's own treatment is used as is; otherwise a fresh treatment carries the two
        // darkening flags set above.
        PhotoTreatment photoTreatment = new PhotoTreatment();
        if ( mMetric.hasPhotoTreatment() ) {
            photoTreatment = mMetric.photoTreatment;
        }
        else {
            photoTreatment.darkenPhoto = mDarkenBackground;
            photoTreatment.drawDarkeningGradient = mDrawsDarkeningGradient;
        }

        // The transform is sized to the square tile, tile width by tile width.
        PhotoTreatmentTransformation transform = new PhotoTreatmentTransformation( photoTreatment, true, mTileWidth, mTileWidth );
        RequestCreator requestCreator = null;

        // A metric with its own treatment loads a transparent spacer, so the transformation alone
        // paints the background. Next in line is a bundled drawable looked up by photo id, which
        // falls back to number_gradient_1 when the lookup gives -1, and then the photo URL. With
        // none of these, no request is made and the background view is left as it was.
        if ( mMetric.hasPhotoTreatment() ) {
            requestCreator = mPicasso.load( R.drawable.transparent_spacer );
        }
        else
        if( hasStaticPhotoBackground() ) {
            int drawableId = StaticBackgroundUtil.getDrawableForKey( mMetric.photoId );
            if ( drawableId == -1 ) {
                drawableId = R.drawable.number_gradient_1;
            }
            requestCreator = mPicasso.load( drawableId );
        }
        else
        if ( hasPhotoURLBackground() ) {
            requestCreator = mPicasso.load( mMetric.photoURL );
        }
        if ( requestCreator != null ) {
            // The numerous tag groups these requests so Picasso can pause or cancel them together,
            // and fit with centerCrop fills the cell.
            requestCreator.transform( transform )
                    .tag( "numerous" )
                    .noFade()
                    .placeholder( R.drawable.grid_cell_placeholder )
                    .fit()
                    .centerCrop()
                    .into( mViewHolder.background );
        }
    }

    private void configureBackgroundImageForChannel() {
        // Uses whatever flags are current, which after configureForChannel means no darkening and
        // a gradient; the channel photo URL is loaded with the same request options as metric
        // backgrounds.
        PhotoTreatment photoTreatment = new PhotoTreatment();
        photoTreatment.darkenPhoto = mDarkenBackground;
        photoTreatment.drawDarkeningGradient = mDrawsDarkeningGradient;
        PhotoTreatmentTransformation transform = new PhotoTreatmentTransformation( photoTreatment, true, mTileWidth, mTileWidth );
        mPicasso.load( mChannel.photoURL )
            .transform( transform )
            .tag( "numerous" )
            .noFade()
            .placeholder(R.drawable.grid_cell_placeholder)
            .fit()
            .centerCrop()
            .into( mViewHolder.background );
    }
}
