/*
 * A test screen with four buttons that drive ApkDownloadManager for a single task. The add button
 * creates an ApkDownloadInfo with a new numeric id and keeps it in currentInfo. Start, stop and
 * delete then act only on that task, and they do nothing before the first add.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.manager.ApkDownloadManager;
import com.sysato.tvboy.R;

import java.util.List;

public class DownloadTestActivity extends Activity {

	private Button addTaskButton, startTaskButton, stopTaskButton, deleteTaskButton;
	/**
	 * Last task created by the add button; it is null until then, and the other three buttons
	 * check it before acting.
	 */
	private ApkDownloadInfo currentInfo;
	private String downloadUrl = "http://www.muzhiwan.com/index.php?action=common&opt=downloadstat&vid=122936"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_test);

		addTaskButton = (Button) findViewById(R.id.add_task_btn);
		startTaskButton = (Button) findViewById(R.id.start_task_btn);
		stopTaskButton = (Button) findViewById(R.id.stop_task_btn);
		deleteTaskButton = (Button) findViewById(R.id.delete_task_btn);

		addTaskButton.setOnClickListener(addListener);
		startTaskButton.setOnClickListener(startListener);
		stopTaskButton.setOnClickListener(stopListener);
		deleteTaskButton.setOnClickListener(deleteListener);

	}
	
	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The new id is the largest apkId among existing downloads plus one, or 1000002 when
			// there are none. For example, ids 1000005 and 1000003 give 1000006. The first pass of
			// the outer loop already visits every entry. Each apkId must parse as an int, or
			// Integer.parseInt throws.
			List<ApkDownloadInfo> downloads = ApkDownloadManager.getDownloads();
			int max = 1000001;
			if (downloads.size() > 0) {
				max = Integer.parseInt(downloads.get(0).apkId);
			}
			for (int i = 0; i < downloads.size(); i++) {
				for (int j = i; j < downloads.size() - i; j++) {
					int current = Integer.parseInt(downloads.get(j).apkId);
					if (current > max) {
						max = current;
					}
				}
			}
			max++;
			ApkDownloadInfo info = new ApkDownloadInfo();
			info.apkId = String.valueOf(max);
			info.apkTitle = "title" + max;
			info.downloadUrl = downloadUrl;
			currentInfo = info;
			ApkDownloadManager.add(DownloadTestActivity.this, info);
		}
	};
	
	private View.OnClickListener startListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentInfo == null) {
				return;
			}
			ApkDownloadManager.start(DownloadTestActivity.this, currentInfo.apkId);
		}
	};
	
	private View.OnClickListener stopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentInfo == null) {
				return;
			}
			ApkDownloadManager.pause(DownloadTestActivity.this, currentInfo.apkId);
		}
	};
	
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentInfo == null) {
				return;
			}
			// Delete passes the whole info object to ApkDownloadManager.stop, while start and
			// pause take only the id.
			ApkDownloadManager.stop(DownloadTestActivity.this, currentInfo);
		}
	};

}
