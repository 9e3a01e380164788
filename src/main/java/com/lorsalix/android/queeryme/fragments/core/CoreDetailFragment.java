package com.lorsalix.android.queeryme.fragments.core;

/**
 * Base of the detail screens (event, giveaway, hotel, movie, presenter, sponsor). They need
 * nothing beyond what CoreFragment gives every screen.
 */
public class CoreDetailFragment extends CoreFragment {
}
