/*
 * Shows the linked account's name, email and a round profile picture, and reports taps on the
 * unlink button to a listener. The constructor builds the layout and binds the widget fields, and
 * showAccountInfo fills them and starts an image load. The held Picasso target then swaps the grey
 * placeholder circle in the picture frame for the rounded bitmap once it arrives. The listener can
 * be replaced after construction with setListener, and clicks go to whichever one is current.
 */
package com.ixnonia.android.rider.uber.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.DisplayUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UberAccountView extends LinearLayout {

    @BindView(R.id.uber_name)
    TextView name;
    @BindView(R.id.uber_email)
    TextView email;
    @BindView(R.id.unlink_uber_button)
    Button unlinkButton;
    @BindView(R.id.uber_picture_frame)
    FrameLayout pictureFrame;

    private UberAccountViewListener listener;

    @Inject
    public UberAccountView(
            @ForActivity Context context,
            UberAccountViewListener listener,
            DisplayUtil displayUtil) {
        super(context);

        inflate(context, R.layout.single_pane_activity, this);

        this.listener = listener;
        // Inflated with no parent so the fields can be bound against it before it is placed into
        // the body container.
        View uberAccountView = inflate(context, R.layout.uber_account_layout, null);
        // Must precede any use of name, email, unlinkButton or pictureFrame, which stay null until
        // then.
        ButterKnife.bind(this, uberAccountView);

        ViewGroup body = (ViewGroup) this.findViewById(R.id.body);
        body.addView(uberAccountView);

        View blankCircleView = getBlankCircleView(context, displayUtil);
        // Placeholder shown until a picture loads; with WRAP_CONTENT its size comes from the
        // circle drawable's intrinsic size.
        pictureFrame.addView(blankCircleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        unlinkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a listener set later through setListener
                // receives the click.
                UberAccountView.this.listener.onUnlinkUberClicked();
            }
        });
    }

    public void setListener(UberAccountViewListener listener) {
        this.listener = listener;
    }

    public void showAccountInfo(Account account) {
        // Loads into the held target rather than an ImageView, so the result lands in
        // onBitmapLoaded.
        Picasso.with(getContext()).load(account.picture).into(target);
        name.setText(account.firstName + " " + account.lastName);
        email.setText(account.email);
    }

    // need to hold a target since Picasso only keeps a weak reference to it
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // way to round the image
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            // Half the larger side; for example, a 120 by 120 bitmap gets radius 60 and is drawn
            // as a full circle.
            drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(drawable);
            // Clears the placeholder circle, or a picture from an earlier load, before adding the
            // new image.
            pictureFrame.removeAllViews();
            pictureFrame.addView(imageView);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // do nothing
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            // do nothing
        }
    };

    private View getBlankCircleView(Context context, DisplayUtil displayUtil) {
        View blankCircleView = new View(context);
        ShapeDrawable blankCircle = new ShapeDrawable(new OvalShape());
        // The float dimension is truncated to whole pixels and used as both width and height, so
        // the circle fills a square.
        int circumference = (int) getResources().getDimension(R.dimen.uber_profile_photo_circumference);

        blankCircle.setIntrinsicHeight(circumference);
        blankCircle.setIntrinsicWidth(circumference);
        blankCircle.setBounds(new Rect(0, 0, circumference, circumference));
        blankCircle.getPaint().setColor(getResources().getColor(R.color.trip_planner_estimate_gray));
        blankCircleView.setBackgroundDrawable(blankCircle);

        return blankCircleView;
    }
}
