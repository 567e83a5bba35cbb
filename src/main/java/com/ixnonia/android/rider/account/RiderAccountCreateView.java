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

/**
 * The sign-up card: one field for each RiderAccount value and a button that submits them.
 */
@Singleton
public class RiderAccountCreateView extends LinearLayout {

    /**
     * Each id must exist in rider_account_create_layout with the type shown, or binding throws.
     */
    @BindView(R.id.usernameEdit) EditText usernameEdit;
    @BindView(R.id.firstNameEdit) EditText firstnameEdit;
    @BindView(R.id.lastNameEdit) EditText lastnameEdit;
    @BindView(R.id.emailEdit) EditText emailEdit;
    @BindView(R.id.phoneEdit) EditText phoneEdit;
    @BindView(R.id.passwordEdit) EditText passwordEdit;
    @BindView(R.id.createButton) Button createButton;

    private RiderAccountCreateViewListener riderAccountCreateViewListener;

    /**
     * The injected listener is only the initial one; setListener replaces it, and clicks go to
     * whichever listener was set last.
     */
    @Inject public RiderAccountCreateView(@ForActivity Context context, RiderAccountCreateViewListener createViewListener) {
        super(context);

        // Read at click time rather than captured, so setListener changes which listener receives
        // the next click.
        riderAccountCreateViewListener = createViewListener;

        // The layout must be inflated into this view before binding, or the required-view lookups
        // fail.
        inflate(context, R.layout.rider_account_create_layout, this);

        ButterKnife.bind(this);

        // Set after bind, because createButton is null until then.
        createButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read as raw text at click time and passed on without validation.
                RiderAccount account = new RiderAccount();

                account.username = usernameEdit.getText().toString();
                account.firstName = firstnameEdit.getText().toString();
                account.lastName = lastnameEdit.getText().toString();
                account.email = emailEdit.getText().toString();
                account.phone = phoneEdit.getText().toString();
                account.password = passwordEdit.getText().toString();

                // Each click builds and sends a new account, so two quick clicks send two
                // accounts.
                riderAccountCreateViewListener.onCreate(account);
            }
        });
    }

    /**
     * This replaces the current listener, and only one listener is ever held. A null listener
     * makes the next click throw.
     */
    public void setListener(RiderAccountCreateViewListener listener) {
        riderAccountCreateViewListener = listener;
    }

    /**
     * Callback from the sign-up card with the account to create; the model logs in with its email
     * and password once the account exists.
     */
    public interface RiderAccountCreateViewListener {
        void onCreate(RiderAccount account);
    }
}
