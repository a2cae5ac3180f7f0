package com.lordenix.android.models;

/**
 * Body of POST /theme/{id}/vote/{voteId}; the theme and the option travel in the path.
 */
public class Vote {
}
