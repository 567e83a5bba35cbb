/*
 * Shows a fixed privacy policy text inside a ScrollView with the id policy_container. The vertical
 * pixel offset of that container is kept in mLastSeenScrollPos: onSaveInstanceState reads it from
 * the view and stores it, and onCreate reads it back. onResume scrolls to that offset after a 100
 * ms delay, or jumps to the top when no offset is known. The injected FontUtil is used only on API
 * level 15 or lower, to set the text's typeface.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.util.FontUtil;

import javax.inject.Inject;

/**
 * Displays the privacy policy.
 */
public class PrivacyPolicyFragment extends BaseFragment {

    /**
     * Used only in onCreateView on API level 15 or lower, so it must be injected before the view
     * is created.
     */
    @Inject FontUtil fontUtil;

    /**
     * The vertical scroll offset of policy_container in pixels, where -1 means no offset is known.
     */
    protected int mLastSeenScrollPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
         // The containsKey check keeps -1 when the key is absent, instead of taking getInt's
         // default of 0.
         if (savedInstanceState.containsKey(BundleKeys.PrivacyPolicyFragment.LAST_SEEN_SCROLL_POS)) {
                mLastSeenScrollPos = savedInstanceState.getInt(BundleKeys.PrivacyPolicyFragment.LAST_SEEN_SCROLL_POS);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Update our tracked scroll position.
        View policyContainer = getActivity().findViewById(R.id.policy_container);
        // The container is found through the activity, so when it cannot be found the value
        // restored in onCreate, or -1, is saved unchanged. For example, a view scrolled down 480
        // pixels saves 480.
        if (policyContainer != null) {
            mLastSeenScrollPos = policyContainer.getScrollY();
        }
        outState.putInt(BundleKeys.PrivacyPolicyFragment.LAST_SEEN_SCROLL_POS, mLastSeenScrollPos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        // Configure font.
        if (Build.VERSION.SDK_INT <= 15) {
            // This lookup is scoped to the if block. The same TextView is fetched again below to
            // set the text.
            TextView policyText = (TextView) root.findViewById(R.id.privacy_policy);
            policyText.setTypeface(fontUtil.getRegularFontFace());
        }

        TextView policyText = (TextView) root.findViewById(R.id.privacy_policy);
        // The text is set on every view creation. The saved offset is applied later in onResume,
        // once this content exists.
        policyText.setText("We are committed to safeguarding the privacy of our website visitors; this policy sets out how we will treat your personal information.\n\n(1) What information do we collect?\n\nWe may collect, store and use the following kinds of personal data:\n\n(a) information about your visits to and use of this website;\n\n(b) information about any transactions carried out between you and us on or in relation to this website, including information relating to any purchases you make of our goods or services;\n\n(c) information that you provide to us for the purpose of registering with us and/or subscribing to our website services and/or email notifications.\n\nWe may collect, store and use non-personal data about your visits to and use of this website.\n\n(2) Information about website visits\n\nWe may collect information about your computer and your visits to this website such as your IP address, geographical location, browser type, referral source, length of visit and number of page views. We may use this information in the administration of this website, to improve the website’s usability, and for marketing purposes.\n\nWe use cookies on this website. A cookie is a text file sent by a web server to a web browser, and stored by the browser. The text file is then sent back to the server each time the browser requests a page from the server. This enables the web server to identify and track the web browser.\n\nWe may send a cookie which may be stored on by your browser on your computer’s hard drive. We may use the information we obtain from the cookie in the administration of this website, to improve the website’s usability and for marketing purposes. We may also use that information to recognize your computer when you visit our website, and to personalize our website for you. Our advertisers may also send you cookies.\n\nWe may use anonymous cookies to record non-personal information such as website activity, date and time of visit, and domain type. We may use this information for retargeting purposes.\n\nMost browsers allow you to refuse to accept cookies. (For example, in Internet Explorer you can refuse all cookies by clicking “Tools”, “Internet Options”, “Privacy”, and selecting “Block all cookies” using the sliding selector.) This will, however, have a negative impact upon the usability of many websites, including this one.\n\n(3) Using your personal data\n\nPersonal data submitted on this website will be used for the purposes specified in this privacy policy or in relevant parts of the website.\n\nIn addition to the uses identified elsewhere in this privacy policy, we may use your personal information to:\n\n(a) improve your browsing experience by personalizing the website;\n\n(b) send information (other than marketing communications) to you which we think may be of interest to you by post or by email or similar technology;\n\n(c) send to you marketing communications relating to our business or the businesses of carefully-selected third parties which we think may be of interest to you by post or, where you have specifically agreed to this, by email or similar technology.\n\n(d) provide other companies with statistical information about our users – but this information will not be used to identify any individual user.\n\n(4) Policy amendments\n\nWe may update this privacy policy from time-to-time by posting a new version on our website. You should check this page occasionally to ensure you are happy with any changes.\n\n(5) Third party websites\n\nThe website contains links to other websites. We are not responsible for the privacy policies of third party websites.\n\n(6) Contact\n\nIf you have any questions about this privacy policy or our treatment of your personal data, please write to us by email to info (at) company.example or by post to Example Transit, Inc., 100 Sample Street, Suite 1, Springfield, ST 00000.");
        // Replaces the inflated layout parameters so the view fills its parent in both directions.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    /**
     * Both branches need policy_container in the activity's view tree when the fragment resumes.
     * The top-of-page branch also casts it to ScrollView, so the view must be one.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restore scroll position if we have it saved.
        if (mLastSeenScrollPos > -1) {
            // Scroll after a short delay.
            getActivity().findViewById(R.id.policy_container).postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Reads mLastSeenScrollPos when it runs, not when it was posted. The delay
                    // gives the ScrollView time to lay out its text, since ScrollView.scrollTo
                    // clamps to the content height and an offset applied before layout could be
                    // lost. The field is not cleared here, so each resume scrolls back to the last
                    // saved offset.
                    getActivity().findViewById(R.id.policy_container).scrollTo(0, mLastSeenScrollPos);
                }

            }, 100);
        }
        else {
            // Otherwise, start out at the top.
            ((ScrollView) getActivity().findViewById(R.id.policy_container)).fullScroll(View.FOCUS_UP);
        }
    }

}
