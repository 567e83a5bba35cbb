/*
 * Holds one navigation entry: an image resource id, a title, a destination Uri and an action
 * string. These are set through the constructor or the setters without any checks.
 */
package com.ixnonia.android.rider.model;

import android.net.Uri;

public class NavigationItem {

	protected int	imageResource;
	protected String	title;
	protected Uri		navigationUri;
	protected String	navigationAction;

	/**
	 * Leaves the image resource 0 and the title, Uri and action null.
	 */
	public NavigationItem() {
	}

	/**
	 * destination is stored as navigationUri and action as navigationAction.
	 */
	public NavigationItem(int imageResource, String title, Uri destination, String action) {
		this.imageResource = imageResource;
		this.title = title;
		this.navigationUri = destination;
		this.navigationAction = action;
	}

	public int getImageResource() {
		return imageResource;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Uri getNavigationUri() {
		return navigationUri;
	}

	public void setNavigationUri(Uri navigationUri) {
		this.navigationUri = navigationUri;
	}

	public String getNavigationAction() {
		return navigationAction;
	}

	public void setNavigationAction(String navigationAction) {
		this.navigationAction = navigationAction;
	}
}
