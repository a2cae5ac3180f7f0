/*
 * Lists device videos and returns the chosen file paths by local broadcast. onCreate queries
 * MediaStore for video file paths, newest added first, and keeps them in paths in the same order
 * as the file names shown in a multiple-choice list, so one position indexes both. A row tap
 * undoes any check that pushes the count past MediaChooser's selection limit. The done button maps
 * checked positions back to paths, broadcasts them only when there is at least one, and closes the
 * screen either way.
 */
package com.lordenix.mediachooser.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lordenix.android.R;
import com.lordenix.mediachooser.MediaChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos on the device, newest first. 完成 broadcasts the chosen paths
 * ({@link MediaChooser#VIDEO_SELECTED_ACTION_FROM_MEDIA_CHOOSER}) and closes.
 */
public class BucketHomeFragmentActivity extends Activity {

	/**
	 * Full file paths, filled once in onCreate; entry i belongs to list row i, which the done
	 * handler relies on.
	 */
	private final List<String> paths = new ArrayList<String>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bucket_home);
		List<String> names = new ArrayList<String>();
		// Only the DATA column is requested, so column 0 is the path. A null cursor leaves both
		// lists empty and the screen shows an empty list.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				paths.add(path);
				names.add(new File(path).getName());
			}
			cursor.close();
		}
		listView = (ListView) findViewById(R.id.lv_media);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has already toggled the row when this runs. With a limit of 3, a fourth
				// check makes the count 4 > 3 and that row is unchecked again. Unchecking a row
				// never trips this check.
				if (listView.getCheckedItemCount() > MediaChooser.getSelectionLimit()) {
					listView.setItemChecked(position, false);
					Toast.makeText(BucketHomeFragmentActivity.this,
							"最多选择" + MediaChooser.getSelectionLimit() + "个", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.btn_media_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> chosen = new ArrayList<String>();
				// The array can keep false entries for rows checked and then unchecked, so each
				// position is tested with get(i) rather than counted.
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i)) {
						chosen.add(paths.get(i));
					}
				}
				// When nothing is chosen, no broadcast is sent, but the screen still closes below.
				if (!chosen.isEmpty()) {
					Intent intent = new Intent(MediaChooser.VIDEO_SELECTED_ACTION_FROM_MEDIA_CHOOSER);
					intent.putStringArrayListExtra("list", chosen);
					LocalBroadcastManager.getInstance(BucketHomeFragmentActivity.this).sendBroadcast(intent);
				}
				finish();
			}
		});
	}
}
