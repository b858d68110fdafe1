/*
 * A dialog that shows the notification message stored in AppPreferences and closes through its
 * button. The text is read once, when the view is created. A message stored while the dialog is
 * open therefore appears only when the dialog is opened again.
 */
package com.quadetra.notification;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadetra.R;
import com.quadetra.utils.AppPreferences;

public class NotificationDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_dialog, container, false);
        TextView lblNotificationMessage = view.findViewById(R.id.lblNotificationMessage);
        lblNotificationMessage.setText(new AppPreferences(getActivity().getApplicationContext()).getNotificationMessage());
        Button btnNotificationClose = view.findViewById(R.id.btnNotificationClose);
        btnNotificationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focus starts on the close button, so a D-pad user can close the dialog with one press.
        btnNotificationClose.requestFocus();
        return view;
    }
}
