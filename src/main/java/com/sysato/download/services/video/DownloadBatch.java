/*
 * A plain mutable container for a named group of DownloadEntry tasks, together with a source url,
 * a directory and a target duration string. hasName and hasUrl use TextUtils.isEmpty, so null and
 * "" both count as absent. hasTasks reports whether any entry was added.
 */
package com.sysato.download.services.video;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadBatch {

   
    private String name;
	private String url;
    /**
     * Starts empty; addTask appends without checking for duplicates, and getTasks returns this
     * same list.
     */
    private List<DownloadEntry> tasks = new ArrayList<>();
    private String directory;
    private String targetDuration;
    
    public List<DownloadEntry> getTasks() {
		return tasks;
	}
    public void addTask(DownloadEntry task) {
		tasks.add(task);
	}
    public void setName(String name) {
		this.name = name;
	}
    public void setUrl(String url) {
		this.url = url;
	}
    public boolean hasTasks() {
        return tasks.size() > 0;
    }
    public void setDirectory(String directory) {
		this.directory = directory;
	}
    public boolean hasName() {
        return !TextUtils.isEmpty(this.name);
    }
    public String getName() {
		return name;
	}
    public String getUrl() {
		return url;
	}
    public boolean hasUrl() {
        return !TextUtils.isEmpty(this.url);
    }
    public String getDirectory() {
		return directory;
	}
    public void setTargetDuration(String targetDuration) {
		this.targetDuration = targetDuration;
	}
    public String getTargetDuration() {
		return targetDuration;
	}
}
