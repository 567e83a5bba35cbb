package com.ixnonia.android.rider.model;

parcelable AgencyIdentifier;
