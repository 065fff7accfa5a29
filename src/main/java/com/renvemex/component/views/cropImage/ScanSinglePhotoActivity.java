/*
 * Lets the user pick one image from the device's media store. onCreate loads every image file
 * path, newest modified first, into mPaths before the grid gets its adapter. The adapter and the
 * click handler both index that same list, so a grid position is also an index into mPaths. The
 * back button ends with RESULT_CANCELED and no data.
 */
package com.renvemex.component.views.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvemex.livevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机图片 (媒体库, 新的在前) 中选一张: 点击图片返回 RESULT_OK, extra "picPath" 为图片文件路径。
 */
public class ScanSinglePhotoActivity extends Activity {

	/**
	 * Filled once by loadPaths and not changed afterwards, so the adapter's count stays in step
	 * with the positions the click handler reads.
	 */
	private final List<String> mPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_photo_layout);
		findViewById(R.id.scan_photo_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.photo_list);
		grid.setEmptyView(findViewById(R.id.photo_selector_popupwindow_emptyview));

		// The query runs synchronously here, so the list is complete when the adapter first asks
		// for its count.
		loadPaths();
		grid.setAdapter(new PhotoAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("picPath", mPaths.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void loadPaths() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves mPaths empty, and the grid then shows its empty view.
		if (cursor == null) {
			return;
		}
		try {
			int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(column);
				// Rows without a path are skipped, so no null reaches the result intent or the
				// image loader.
				if (path != null) {
					mPaths.add(path);
				}
			}
		} finally {
			cursor.close();
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ScanSinglePhotoActivity.this).inflate(R.layout.item_camera_grid_child,
						parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.child_image);
			ImageLoader.getInstance().displayImage("file://" + mPaths.get(position), image);
			return convertView;
		}
	}
}
