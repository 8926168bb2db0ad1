/*
 * Holds the API host name shared by the service clients and keeps it current. loadDomain restores
 * a persisted value, falling back to the built-in default, and pushes it to the clients.
 * fetchDomainConfig queues a background task that asks a list of config urls for a newer domain.
 * If that domain is valid and different, the task persists and applies it.
 */
package com.sysato.tv.util;

import android.content.Context;
import android.text.TextUtils;

import com.sysato.service.VideoApi;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.settings.ApiUrls;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.util.LocalStore;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomainConfig {
	
	/**
	 * Holds the current host. applyDomain reads it, and only loadDomain and the fetch task replace
	 * it.
	 */
	private static String domain = "service.example";
	
	private static final String[] configUrls = {
			"http://config.service.example/api.domain.conf",
			"http://203.0.113.10/api.domain.conf",
			"http://203.0.113.11/api.domain.conf",
	};
	
	public static void loadDomain() {
		String d = LocalStore.getString("sysato_domain", null);
		if (!TextUtils.isEmpty(d)) {
			domain = d;
		}
		applyDomain();
	}
	
	public static void fetchDomainConfig(Context ctx) {
		TaskManager.submit("other", new DomainFetchTask(ctx));
	}
	
	private static boolean isValidDomain(String domain) {
		// Accepts two or three dot-separated labels, for example a.b or x.a.b. It rejects w.x.a.b
		// and any name with an empty label.
		String regex = "^[a-zA-Z0-9-_]+\\.[a-zA-Z0-9-_]+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(domain);
		
		if (matcher.matches()) {
			return true;
		}
		
		regex = "^[a-zA-Z0-9-_]+\\.[a-zA-Z0-9-_]+\\.[a-zA-Z0-9-_]+$";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(domain);
		return matcher.matches();
	}
	
	private static void applyDomain() {
		VideoApi.getInstance().setHost(domain);
		TvApi.setDomain(domain);
		ApiUrls.setDomain(domain);
	}
	
	private static class DomainFetchTask extends QueuedTask {

		public DomainFetchTask(Context context) {
			super(context);
		}

		@Override
		protected void onStart() {
			// the first non-empty response ends the search
			for (String url: configUrls) {
				HttpResponse rep = HttpConnectUtils.connect(new HttpRequest(url));
				if (rep != null && rep.isSuccess()) {
					if (!TextUtils.isEmpty(rep.content)) {
						if (isValidDomain(rep.content)) {
							if (!rep.content.equals(domain)) {
								domain = rep.content;
								LocalStore.putString("sysato_domain", domain);
								applyDomain();
							}
						}
						// An invalid body still stops the loop. Later urls are tried only after a
						// failed or empty response.
						return;
					}
				}
				
			}
		}
		
	}
}
