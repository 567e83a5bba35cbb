package com.ixnonia.android.rider.util;

import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.base.BaseActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility class for support V7's appCompat action bar
 */
@Singleton
public class ActionBarUtil {
  private BaseActivity activity;
  private String cachedTitle;
  private FontUtil fontUtil;

  /**
   * This constructor is called by dagger and used to hold onto an injected {@link com.ixnonia.android.rider.base.BaseActivity}
   *
   * @param activity the base activity
   * @param fontUtil the font utility
   */
  @Inject
  public ActionBarUtil(BaseActivity activity, FontUtil fontUtil) {
    this.activity = activity;
    this.fontUtil = fontUtil;
  }

  /**
   * Switches action bar visibility and sets home as up preference as directed
   *
   * @param showActionBar  whether or not the action bar should be visible
   * @param homeAsUpPreference whether or not home as up should be displayed, if applicable
   */
  public void showActionBar(boolean showActionBar, boolean homeAsUpPreference) {
    // A null activity makes this a no-op, but setActionBarTitle has no such check.
    if(activity != null) {
      //try to populate the custom toolbar
      Toolbar toolbar = (Toolbar)activity.findViewById(R.id.rider_toolbar);
      // Installing the toolbar must come before getSupportActionBar so the returned bar wraps it.
      if(toolbar!=null) {
        toolbar.setNavigationIcon(R.drawable.back_arrow_selector);
        activity.setSupportActionBar(toolbar);
      }
      //populate the actionbar with a custom view
      ActionBar ab = activity.getSupportActionBar();
      if(ab!=null) {
        if(showActionBar) {
          initActionBar(ab, homeAsUpPreference);
          ab.show();
        }
        else {
          ab.hide();
        }
      }
    }
  }

  /**
   * Sets the action bar to custom style defined in actionbar_title.xml.
   *
   * @param ab                 the action bar to be modified
   * @param homeAsUpPreference home as up preference, set via parameter if available and version
   *                           is jelly bean MR2 or better, false otherwise
   */
  private void initActionBar(ActionBar ab, boolean homeAsUpPreference) {
    View view = activity.getLayoutInflater().inflate(R.layout.actionbar_title, null);

    // If the inflated layout root is not a TextView, the action bar is left unchanged.
    if(view instanceof TextView) {
      TextView title = (TextView)view;

      //set typeface if necessary
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        title.setTypeface(fontUtil.getLightFontFace());
      }

      //current actionbar title text
      CharSequence cache = ab.getTitle();

      //set action bar title text, if none is set by the activity, set to the app name
      if(cache==null || cache.length()==0) {
        cache = activity.getString(R.string.app_name);
      }
      //replace text cache with the updated title, if it exists
      else if (cachedTitle != null) {
        cache = cachedTitle;
      }
      //title text and button style for action bar
      title.setText(cache);

      // setBackground exists only from JELLY_BEAN, so older versions use the deprecated
      // setBackgroundDrawable.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        title.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar_title_selector));
      }
      else {
        title.setBackground(activity.getResources().getDrawable(R.drawable.actionbar_title_selector));
      }

      //associate with parent activity if home as up button setting is true
      if(homeAsUpPreference && Build.VERSION.SDK_INT > 17) {
        ab.setHomeAsUpIndicator(R.drawable.back_arrow_selector);
        ab.setDisplayHomeAsUpEnabled(true);
      }
      else {
        ab.setDisplayHomeAsUpEnabled(false);
      }

      ActionBar.LayoutParams titleLP = new ActionBar.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      //show only the title and custom view
      ab.setDisplayShowCustomEnabled(true);
      // Hiding the built-in title avoids showing it twice next to the custom title view.
      ab.setDisplayShowTitleEnabled(false);
      ab.setCustomView(title, titleLP);
    }
  }

  /**
   * Sets the action bar title text, or caches it if no action bar title view is available yet
   *
   * @param newTitle the title text value
   */
  public void setActionBarTitle(String newTitle) {
    ActionBar ab = activity.getSupportActionBar();
    View customView = ab!=null ? ab.getCustomView() : null;
    if(customView!=null) {
      // Requires initActionBar to have installed the custom title view.
      TextView title = (TextView)customView.findViewById(R.id.actionbar_title);
      title.setText(newTitle);
    }
    else {
      // The cached title is applied only by a later initActionBar call, and only when the bar
      // already has a non-empty title.
      cachedTitle = newTitle;
    }
  }
}
