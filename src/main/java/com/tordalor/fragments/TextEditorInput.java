/*
 * A dialog where the user edits a prefilled text for a named service, then posts or cancels it.
 * newInstance stores the title, service and text in the fragment's arguments, and onCreateView
 * reads them back to fill the view. Both buttons post a bus event tagged with the service, so
 * listeners can tell which service's prompt answered, and then close the dialog.
 */
package com.tordalor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.events.BusProvider;
import com.tordalor.events.TextEditorCanceled;
import com.tordalor.events.TextEditorFinished;

public class TextEditorInput extends BaseDialogFragment {

   @InjectView(R.id.share_text)
   EditText mEditText;

   @InjectView(R.id.cancel)
   Button mCancel;

   @InjectView(R.id.post)
   Button mPost;

   @InjectView(R.id.title)
   TextView mTitle;

   /**
    * Argument keys shared by newInstance and onCreateView; they must match on both sides.
    */
   private static String TEXT = "text";
   private static String SERVICE = "service";
   private static String TITLE = "title";

   /**
    * Storing the values as fragment arguments lets the platform restore them when it recreates the
    * dialog, which fields set through a constructor would not survive.
    */
   public static TextEditorInput newInstance(String title, String service, String text) {
      TextEditorInput f = new TextEditorInput();

      Bundle args = new Bundle();
      args.putString(TEXT, text);
      args.putString(SERVICE, service);
      args.putString(TITLE, title);
      f.setArguments(args);

      return f;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      // The window title bar is removed; the title is shown through mTitle in the layout instead.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

      return dialog;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // Captured as final so both click listeners can tag their events with it.
      final String service = getArguments().getString(SERVICE);
      final String title = getArguments().getString(TITLE);

      View rootView = inflater.inflate(R.layout.fragment_social_service_text_editor_prompt, null);
      ButterKnife.inject(this, rootView);

      // With no stored text, the field is set to null and starts out empty.
      String text = getArguments().getString(TEXT, null);
      mEditText.setText(text);
      mTitle.setText(title);

      mCancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            BusProvider.getInstance().post(new TextEditorCanceled(service));
            dismiss();
         }
      });

      mPost.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Sends the text as edited at the moment of the tap, not the original argument.
            BusProvider.getInstance().post(new TextEditorFinished(mEditText.getText().toString(), service));
            dismiss();
         }
      });

      return rootView;
   }
}
