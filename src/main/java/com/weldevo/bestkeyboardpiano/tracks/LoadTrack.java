package com.weldevo.bestkeyboardpiano.tracks;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldevo.bestkeyboardpiano.filemanage.TracksTools;

import java.util.Arrays;

import pl.weldevo.bestkeyboardpiano.R;

/**
 * Lists the tracks in the tracks folder, bundled and saved. A tap keeps the picked file and
 * returns to Piano, whose onResume loads and plays it.
 */
public class LoadTrack extends ListActivity {

	public static boolean bFileLoading = false;
	// the file picked in the list, read by TracksTools.LoadTrack()
	public static String sFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_track);
		String[] files = TracksTools.getTracksFolder().list();
		if (files == null)
			files = new String[0];
		Arrays.sort(files);
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		sFileName = (String) l.getItemAtPosition(position);
		bFileLoading = true;
		finish();
	}
}
