package com.weldevo.bestkeyboardpiano.filemanage;

/**
 * One event of a track: the key index (-1 ends the track) and its time in milliseconds since the
 * recording started.
 */
public class RecordItem {
	public int id;
	public long time;

	public RecordItem(int id, long time) {
		this.id = id;
		this.time = time;
	}
}
