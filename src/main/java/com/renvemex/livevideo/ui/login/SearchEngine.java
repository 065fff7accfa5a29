/*
 * Builds a search index of countries once, on a background thread, keyed by country id; match then
 * looks countries up in it. match reads index directly, so it may only be used after prepare has
 * finished building. afterPrepare runs on the background thread, not the UI thread. The lock lets
 * concurrent prepare calls build the index once, and every call still runs its own afterPrepare.
 */
package com.renvemex.livevideo.ui.login;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

/**
 * 国家搜索：prepare 在后台线程为每个国家建好检索文本（名称、全拼、拼音首字母、区号），
 * 之后（RegistGetCountryActivity 在 prepare 之后才接上搜索框）match 判断国家是否与输入（小写）相符，例如 "中"、"zhongguo"、"zg"、"86" 都能找到中国。
 */
public class SearchEngine {
	/** 国家id → 检索文本 */
	private static HashMap<String, String> index;

	public static void prepare(final Context context, final Runnable afterPrepare) {
		final Resources res = context.getApplicationContext().getResources();
		new Thread() {
			@Override
			public void run() {
				synchronized (SearchEngine.class) {
					if (index == null) {
						HashMap<String, String> built = new HashMap<String, String>();
						for (int group : CountryListView.COUNTRY_GROUPS) {
							for (String item : res.getStringArray(group)) {
								// Each resource item is "name,code,id,pinyin". A repeated id
								// overwrites the earlier entry.
								String[] country = item.split(",");
								built.put(country[2], searchText(country));
							}
						}
						index = built;
					}
				}
				afterPrepare.run();
			}
		}.start();
	}

	/** 国家（"名称,区号,国家id,拼音" 拆开后）是否与小写的 text 相符 */
	static boolean match(String[] country, String text) {
		// A plain substring test on the joined search text, so text must already be lowercase to
		// match the name field.
		return index.get(country[2]).contains(text);
	}

	/**
	 * Joins four fields with newlines: lowercased name, pinyin without spaces, first letters of
	 * each pinyin syllable, and "+" with the calling code. For "中国,86,…,zhong guo" this gives
	 * "中国\nzhongguo\nzg\n+86". The newline separators keep a query from matching across two
	 * fields.
	 */
	private static String searchText(String[] country) {
		StringBuilder initials = new StringBuilder();
		for (String syllable : country[3].split(" ")) {
			if (syllable.length() > 0) {
				initials.append(syllable.charAt(0));
			}
		}
		return country[0].toLowerCase() + "\n" + country[3].replace(" ", "") + "\n" + initials + "\n+"
				+ country[1];
	}
}
