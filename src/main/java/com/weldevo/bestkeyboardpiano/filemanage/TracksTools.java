package com.weldevo.bestkeyboardpiano.filemanage;

import android.content.Context;
import android.os.Environment;

import com.weldevo.bestkeyboardpiano.PianoConst;
import com.weldevo.bestkeyboardpiano.tracks.LoadTrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Writes and reads tracks in the tracks folder. A track file is plain text: the name on the first
 * line, the duration (mm:ss) on the second, then one line "id time" for each RecordItem, the
 * closing -1 marker included.
 */
public class TracksTools {

	public Vector<RecordItem> g_loadedTrackData;
	public String g_loadedTrackName;
	public String g_loadedTrackDuration;

	public TracksTools(Context context) {
	}

	public static File getTracksFolder() {
		return new File(Environment.getExternalStorageDirectory() + PianoConst.FOLDER_NAME);
	}

	// zapis utworu do pliku o nazwie utworu
	public boolean SaveTrackToFile(String name, String duration, Vector<RecordItem> records) {
		File folder = getTracksFolder();
		folder.mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, name)))) {
			out.println(name);
			out.println(duration);
			for (RecordItem rec : records)
				out.println(rec.id + " " + rec.time);
			return !out.checkError();
		} catch (IOException e) {
			return false;
		}
	}

	// odczyt utworu wybranego w LoadTrack
	public boolean LoadTrack() {
		File file = new File(getTracksFolder(), LoadTrack.sFileName);
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String name = in.readLine();
			String duration = in.readLine();
			Vector<RecordItem> records = new Vector<>();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty())
					continue;
				String[] parts = line.trim().split("\\s+");
				records.add(new RecordItem(Integer.parseInt(parts[0]), Long.parseLong(parts[1])));
			}
			if (name == null || duration == null || records.isEmpty())
				return false;
			g_loadedTrackName = name;
			g_loadedTrackDuration = duration;
			g_loadedTrackData = records;
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}
}
