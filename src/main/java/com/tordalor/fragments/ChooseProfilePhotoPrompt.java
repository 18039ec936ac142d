/*
 * Shows a dialog offering a library photo or, when a camera is available, a new camera shot as the
 * source of a profile photo. newInstance stores a return action in the arguments, and onCreateView
 * reads it back and wires the buttons. Each button starts the matching profile photo activity with
 * that return action as its "returnTo" extra and closes the dialog at once. No result comes back
 * to this fragment; what happens after the photo is chosen is left to the started activity and the
 * return action.
 */
package com.tordalor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.activities.ProfileLibraryPhotoPickerActivity;
import com.tordalor.activities.ProfilePhotoCameraActivity;
import com.tordalor.util.CapabilityUtil;

public class ChooseProfilePhotoPrompt extends DialogFragment
{
    private static final String TAG = "ChooseProfilePhotoPrompt";

    @InjectView(R.id.choose_from_library)
    Button mFromLibrary;
    @InjectView(R.id.choose_from_camera)
    Button mFromCamera;

    private String mReturnTo;

    /**
     * The return action is stored even when null, and then reaches the picker activities as a null
     * extra.
     */
    public static ChooseProfilePhotoPrompt newInstance(String returnTo)
    {
        ChooseProfilePhotoPrompt fragment = new ChooseProfilePhotoPrompt();

        Bundle args = new Bundle();
        args.putString("returnTo", returnTo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_prompt_for_profile_photo_source,
                container);

        getDialog().setTitle("Update Photo");

        ButterKnife.inject(this, rootView);

        // The null default applies only when no "returnTo" key exists.
        mReturnTo = getArguments().getString("returnTo", null);

        mFromLibrary.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchLibraryPhotoPicker();
            }
        });

        // Without a camera the button is set GONE and gets no listener, so only the library option
        // remains.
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

    /**
     * Uses startActivity rather than startActivityForResult, so the dialog is dismissed right away
     * and no result returns here.
     */
    private void launchLibraryPhotoPicker()
    {
        Intent intent = new Intent(getActivity().getApplicationContext(), ProfileLibraryPhotoPickerActivity.class);
        intent.putExtra("returnTo", mReturnTo);
        startActivity(intent);
        dismiss();
    }

    private void launchCamera()
    {
        Intent intent = new Intent(getActivity().getApplicationContext(), ProfilePhotoCameraActivity.class);
        intent.putExtra("returnTo", mReturnTo);
        startActivity(intent);
        dismiss();
    }
}
