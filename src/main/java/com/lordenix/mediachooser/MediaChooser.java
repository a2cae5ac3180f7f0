package com.lordenix.mediachooser;

/** Settings of the media picker ({@link com.lordenix.mediachooser.activity.BucketHomeFragmentActivity}). */
public class MediaChooser {

	/** Local broadcast (LocalBroadcastManager) with the chosen video paths in the string list extra "list". */
	public static final String VIDEO_SELECTED_ACTION_FROM_MEDIA_CHOOSER = "lNc_videoSelectedAction";

	private static int selectionLimit = 100;

	/** How many files can be chosen at once. */
	public static void setSelectionLimit(int limit) {
		selectionLimit = limit;
	}

	public static int getSelectionLimit() {
		return selectionLimit;
	}
}
