package com.ixnonia.android.rider.model;

parcelable UserLocation;
