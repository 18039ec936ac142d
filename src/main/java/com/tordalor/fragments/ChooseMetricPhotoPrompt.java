/*
 * Shows a dialog offering stock, library and camera sources for a metric photo, starts the
 * matching picker activity under a request code and handles the result in onActivityResult. When
 * the fragment holds a metric, the choice is sent to the server through the metrics or photo
 * client, and a spinner stays up until a DidUpdateMetricProperties event arrives and opens the
 * metric detail screen. When it holds builder data and a return action, the choice is written into
 * the builder data and that action is started instead. mResizedImageForUpload carries the uploaded
 * file from the upload call to the event handler, which deletes it.
 */
package com.tordalor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.activities.MetricLibraryPhotoPickerActivity;
import com.tordalor.activities.MetricPhotoCameraActivity;
import com.tordalor.activities.MetricStockPhotoPickerActivity;
import com.tordalor.api.clients.MetricPhoto;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Metric;
import com.tordalor.events.DidUpdateMetricProperties;
import com.tordalor.intent.BuilderData;
import com.tordalor.util.CapabilityUtil;
import com.tordalor.util.PicassoUtil;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * Prompt users to select a source of an image from the camera, local photo library, or
 * numerous stock photos.
 */
public class ChooseMetricPhotoPrompt extends BaseDialogFragment
{
    private static final String TAG = "ChooseMetricPhotoPrompt";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the three
     * values must stay distinct.
     */
    public static final int STOCK_PHOTO = 1;
    public static final int LIBRARY_PHOTO = 2;
    public static final int CAMERA_PHOTO = 3;

    /**
     * Metric whose photo is changed; stays null when newInstance got none, and then no server
     * update is made.
     */
    private Metric mMetric;

    @InjectView(R.id.choose_from_library)
    Button mFromLibrary;
    @InjectView(R.id.choose_from_camera)
    Button mFromCamera;
    @InjectView(R.id.choose_from_stock)
    Button mFromStock;

    private Metrics mMetricClient;
    private MetricPhoto mPhotoClient;
    /**
     * File handed to the upload, kept so onDidUpdateMetricProperties can delete it after a library
     * or camera update.
     */
    private File mResizedImageForUpload;

    /**
     * Builder data and return action are stored only as a pair by newInstance; goBackToCaller uses
     * both.
     */
    private BuilderData mBuilderData;

    private String mReturnToIntent;

    public static ChooseMetricPhotoPrompt newInstance(Metric metric, String returnTo, BuilderData builderData)
    {
        ChooseMetricPhotoPrompt fragment = new ChooseMetricPhotoPrompt();

        Bundle args = new Bundle();
        if (metric != null)
            args.putParcelable("metric", metric);

        // Both values must be non-null to be stored, so passing only one leaves the fragment
        // without builder data or return action.
        if (returnTo != null && builderData != null)
        {
            args.putString("returnTo", returnTo);
            args.putParcelable("builder", builderData);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_prompt_for_metric_photo_source,
                container);

        getDialog().setTitle("Update Photo");

        ButterKnife.inject(this, rootView);

        if (getArguments().containsKey("metric"))
            mMetric = getArguments().getParcelable("metric");

        // getString yields null when newInstance stored no return action.
        mReturnToIntent = getArguments().getString("returnTo");
        if (getArguments().containsKey("builder"))
            mBuilderData = getArguments().getParcelable("builder");

        mMetricClient = new Metrics(getActivity().getApplicationContext());
        mPhotoClient = new MetricPhoto(getActivity().getApplicationContext());

        mFromStock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchStockPhotoPicker();
            }
        });

        mFromLibrary.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchLibraryPhotoPicker();
            }
        });

        // The camera button is wired only when a camera is reported available; otherwise GONE also
        // removes its space from the layout.
        if (CapabilityUtil.isCameraAvailable(getActivity().getApplicationContext()))
        {
            mFromCamera.setVisibility(View.VISIBLE);

            mFromCamera.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    launchCamera();
                }
            });
        }
        else
        {
            mFromCamera.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data intent counts as cancellation and dismisses the dialog whatever the result
        // code; a non-null intent with a result other than RESULT_OK leaves the dialog open and
        // changes nothing.
        if (data != null)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The stock picker returns its choice in the "photoId" extra, while the library
                // picker and camera return a file path in "photoPath".
                if (requestCode == STOCK_PHOTO)
                {
                    FlurryAgent.logEvent("detail screen: chose a stock photo");
                    String photoId = data.getStringExtra("photoId");

                    didChooseStockPhoto(photoId);
                }

                if (requestCode == LIBRARY_PHOTO)
                {
                    FlurryAgent.logEvent("detail screen: chose photo from library or camera");
                    String resizedPhotoPath = data.getStringExtra("photoPath");

                    didChooseLibraryPhoto(resizedPhotoPath);
                }

                if (requestCode == CAMERA_PHOTO)
                {
                    FlurryAgent.logEvent("detail screen: chose photo from library or camera");
                    String resizedPhotoPath = data.getStringExtra("photoPath");

                    didTakePhotoFromCamera(resizedPhotoPath);
                }
            }

        }
        else
        {
            FlurryAgent.logEvent("canceled image picker");
            dismiss();
        }
    }

    /**
     * Starts the stored return action with the builder data attached, clearing activities above
     * it, then dismisses. Without a return action it only logs, and the dialog stays open.
     */
    private void goBackToCaller()
    {
        Log.i(TAG, "caller: going back to = " + mReturnToIntent);
        if (mReturnToIntent != null)
        {
            Intent intent = new Intent(mReturnToIntent);
            intent.putExtra("builder", mBuilderData);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            dismiss();
        }
        else
        {
            Log.i(TAG, "Dont know how to go back to caller: " + mReturnToIntent);
        }
    }

    /**
     * Respond to choosing a photo from the set included with Numerous.
     *
     * @param photoId The PhotoID of the stock photo that has been chosen.
     */
    private void didChooseStockPhoto(String photoId)
    {
        // Both blocks can run: with a metric and builder data, the server update starts and the
        // caller is also restarted with the new id. The "STOCK_PHOTO" tag is not one of the tags
        // that makes onDidUpdateMetricProperties delete a file.
        if (mMetric != null)
        {
            mMetric.photoId = photoId;
            mMetric.photoURL = "";
            startProgressSpinner("Updating Photo", "Please wait.");
            mMetricClient.update(mMetric, "STOCK_PHOTO");
        }

        if (mBuilderData != null)
        {
            mBuilderData.photoId = photoId;
            goBackToCaller();
        }
    }

    /**
     * When the user selects a photo, upload the new image to the server.
     *
     * @param pathToPhoto A file path that points at a new metric photo.
     */
    private void didChooseLibraryPhoto(String pathToPhoto)
    {
        // As with stock photos, a metric triggers an upload and builder data also receives the
        // path; with builder data only, nothing is uploaded and the file stays for the caller to
        // use.
        if (mMetric != null)
        {
            startProgressSpinner("Uploading", "Please wait.");

            // Keep track of the image file so it can be deleted once the upload succeeds.
            mResizedImageForUpload = new File(pathToPhoto);

            // Upload the image.
            mPhotoClient.uploadPhoto(mMetric, mResizedImageForUpload, "LIBRARY_PHOTO");
        }

        if (mBuilderData != null)
        {
            mBuilderData.photoPath = pathToPhoto;
            goBackToCaller();
        }
    }

    /**
     * When the user takes a photo, upload the new image to the server.
     *
     * @param pathToPhoto A file path that points at a new metric photo.
     */
    private void didTakePhotoFromCamera(String pathToPhoto)
    {
        // Same flow as didChooseLibraryPhoto; only the upload tag differs, and both tags lead to
        // the resized file being deleted after the update.
        if (mMetric != null)
        {
            startProgressSpinner("Uploading", "Please wait.");

            // Keep track of the image file so it can be deleted once the upload succeeds.
            mResizedImageForUpload = new File(pathToPhoto);

            // Upload the image.
            mPhotoClient.uploadPhoto(mMetric, mResizedImageForUpload, "CAMERA_PHOTO");
        }

        if (mBuilderData != null)
        {
            mBuilderData.photoPath = pathToPhoto;
            goBackToCaller();
        }
    }

    /**
     * Unlike the library and camera launchers, the stock picker receives no metric extra.
     */
    private void launchStockPhotoPicker()
    {
        FlurryAgent.logEvent("detail screen: change photo: choose from included");
        Intent intent = new Intent(getActivity().getApplicationContext(), MetricStockPhotoPickerActivity.class);
        startActivityForResult(intent, STOCK_PHOTO);
    }

    private void launchLibraryPhotoPicker()
    {
        FlurryAgent.logEvent("detail screen: change photo: choose from library");
        Intent intent = new Intent(getActivity().getApplicationContext(), MetricLibraryPhotoPickerActivity.class);
        // Passes the metric, possibly null, to the picker, which returns the resized file path as
        // "photoPath".
        intent.putExtra("metric", mMetric);
        startActivityForResult(intent, LIBRARY_PHOTO);
    }

    private void launchCamera()
    {
        FlurryAgent.logEvent("detail screen: change photo: take with camera");
        Intent intent = new Intent(getActivity().getApplicationContext(), MetricPhotoCameraActivity.class);
        intent.putExtra("metric", mMetric);
        startActivityForResult(intent, CAMERA_PHOTO);
    }

    /**
     * Otto bus handler that ends the spinner started by the choose methods. With an updated metric
     * it drops the cached image for the new URL, deletes the uploaded file for library or camera
     * tags, copies the owner from mMetric (so a metric must have been given) and opens the detail
     * screen with CLEAR_TOP before dismissing. A null metric shows an error toast and keeps the
     * dialog open.
     */
    @Subscribe
    public void onDidUpdateMetricProperties(DidUpdateMetricProperties event)
    {
        Log.i(TAG, "onDidUpdateMetricProperties");
        stopProgressSpinner();

        if (event.metric != null)
        {
            // Invalidating the cached entry makes Picasso download the image again instead of
            // showing the old photo under that URL.
            PicassoUtil.getAuthenticatedImageDownloader(getActivity().getApplicationContext())
                    .invalidate(event.metric.photoURL);

            if (event.tag != null && (event.tag.equals("LIBRARY_PHOTO") || event.tag.equals("CAMERA_PHOTO")))
            {
                // If the upload succeeded, delete the resized photo file
                if (mResizedImageForUpload != null && mResizedImageForUpload.exists())
                    mResizedImageForUpload.delete();
            }

            // Carry the owner over from the metric shown before the update.
            event.metric.owner = mMetric.owner;

            Intent intent = new Intent(getActivity().getApplicationContext(), DisplayMetricDetailsActivity.class);
            intent.putExtra("metric", event.metric);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            dismiss();
        }
        else
        {
            Toast.makeText(getActivity().getApplicationContext(), "Error updating the background!", Toast.LENGTH_SHORT).show();
        }
    }
}
