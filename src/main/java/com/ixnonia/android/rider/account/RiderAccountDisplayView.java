/*
 * Shows a rider's account fields in editable text boxes and forwards logout and save taps to a
 * listener. The constructor inflates the layout into this LinearLayout, binds the widget fields,
 * then attaches click handlers. populateAccountInfo pushes an account into the boxes, and
 * setListener replaces whoever receives later taps.
 */
package com.ixnonia.android.rider.account;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RiderAccountDisplayView extends LinearLayout {

    @BindView(R.id.usernameEdit) EditText usernameEdit;
    @BindView(R.id.firstNameEdit) EditText firstnameEdit;
    @BindView(R.id.lastNameEdit) EditText lastnameEdit;
    @BindView(R.id.emailEdit) EditText emailEdit;
    @BindView(R.id.phoneEdit) EditText phoneEdit;
    @BindView(R.id.logoutButton) Button logoutButton;
    @BindView(R.id.saveButton) Button saveButton;

    /**
     * The click handlers read this field at tap time instead of capturing it, so a listener set
     * later through setListener handles every tap after that. If it is null, either button throws
     * when tapped.
     */
    private RiderAccountDisplayViewListener riderAccountDisplayViewListener;

    @Inject public RiderAccountDisplayView(@ForActivity Context context, RiderAccountDisplayViewListener displayViewListener) {
        super(context);

        riderAccountDisplayViewListener = displayViewListener;

        // Must come before ButterKnife.bind, which finds the widgets by id among the inflated
        // children.
        inflate(context, R.layout.rider_account_display_layout, this);

        ButterKnife.bind(this);

        // Handlers are attached only after binding, because the button fields are null until then.
        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                riderAccountDisplayViewListener.onLogout();
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username box is not read, so the built account carries only first name, last
                // name, email and phone.
                RiderAccount account = new RiderAccount();

                // Input is passed on without validation.
                account.firstName = firstnameEdit.getText().toString();
                account.lastName = lastnameEdit.getText().toString();
                account.email = emailEdit.getText().toString();
                account.phone = phoneEdit.getText().toString();

                riderAccountDisplayViewListener.onEdit(account);
            }
        });
    }

    /**
     * A null account field shows as empty text, but a null account throws.
     */
    public void populateAccountInfo(RiderAccount account) {
        usernameEdit.setText(account.username);
        firstnameEdit.setText(account.firstName);
        lastnameEdit.setText(account.lastName);
        emailEdit.setText(account.email);
        phoneEdit.setText(account.phone);
    }

    public void setListener(RiderAccountDisplayViewListener listener) {
        riderAccountDisplayViewListener = listener;
    }

    public interface RiderAccountDisplayViewListener {
        void onLogout();
        void onEdit(RiderAccount account);
    }
}
