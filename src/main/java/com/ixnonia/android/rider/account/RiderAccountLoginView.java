/*
 * Shows email and password boxes with login and new-user buttons, and forwards taps to a listener.
 * The constructor inflates the layout, binds the widgets, then attaches click handlers.
 * setListener replaces the receiver for later taps.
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
public class RiderAccountLoginView extends LinearLayout {

    @BindView(R.id.emailEdit) EditText emailEdit;
    @BindView(R.id.passwordEdit) EditText passwordEdit;
    @BindView(R.id.loginButton) Button loginButton;
    @BindView(R.id.newUserButton) Button newUserButton;

    /**
     * Read at tap time, so a listener set after construction takes over. If it is null, either
     * button throws on tap.
     */
    private RiderAccountLoginViewListener riderAccountLoginViewListener;

    @Inject public RiderAccountLoginView(@ForActivity Context context, RiderAccountLoginViewListener loginViewListener) {
        super(context);

        riderAccountLoginViewListener = loginViewListener;

        // Must come before ButterKnife.bind, which needs the inflated children to find the
        // widgets.
        inflate(context, R.layout.rider_account_login_layout, this);

        ButterKnife.bind(this);

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time and passed on as is, so empty boxes give empty
                // strings.
                String email = emailEdit.getText().toString();
                String password = passwordEdit.getText().toString();

                riderAccountLoginViewListener.onLogin(email, password);
            }
        });

        newUserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                riderAccountLoginViewListener.onNewUser();
            }
        });
    }

    public void setListener(RiderAccountLoginViewListener listener) {
        riderAccountLoginViewListener = listener;
    }

    public interface RiderAccountLoginViewListener {
        void onLogin(String email, String password);
        void onNewUser();
    }
}
