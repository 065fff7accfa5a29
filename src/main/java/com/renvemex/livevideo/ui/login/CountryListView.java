/*
 * Loads the twenty-six lettered string arrays once in the constructor, splits each entry on commas
 * and keeps the non-empty groups with their letter as title. onSearch rebuilds the shown groups
 * from that full set, labels each row as name, two spaces, '+' and code, drops groups left empty,
 * and hands titles and labels to setGroups. shownCountries is rebuilt in step with the labels, so
 * a group and position taken from the list index the same country in getCountry.
 */
package com.renvemex.livevideo.ui.login;

import android.content.Context;
import android.util.AttributeSet;

import com.renvemex.livevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表（按名称拼音首字母分组），数据为 R.array.smssdk_country_group_a..z，
 * 每项为 "名称,区号,国家id,拼音"。getCountry 返回拆开的这一项：[0]名称 [1]区号 [2]国家id [3]拼音。
 */
public class CountryListView extends GroupListView {
	/**
	 * Index i stands for the letter 'A' + i, so this array must stay in alphabetical order.
	 */
	static final int[] COUNTRY_GROUPS = { R.array.smssdk_country_group_a, R.array.smssdk_country_group_b,
			R.array.smssdk_country_group_c, R.array.smssdk_country_group_d, R.array.smssdk_country_group_e,
			R.array.smssdk_country_group_f, R.array.smssdk_country_group_g, R.array.smssdk_country_group_h,
			R.array.smssdk_country_group_i, R.array.smssdk_country_group_j, R.array.smssdk_country_group_k,
			R.array.smssdk_country_group_l, R.array.smssdk_country_group_m, R.array.smssdk_country_group_n,
			R.array.smssdk_country_group_o, R.array.smssdk_country_group_p, R.array.smssdk_country_group_q,
			R.array.smssdk_country_group_r, R.array.smssdk_country_group_s, R.array.smssdk_country_group_t,
			R.array.smssdk_country_group_u, R.array.smssdk_country_group_v, R.array.smssdk_country_group_w,
			R.array.smssdk_country_group_x, R.array.smssdk_country_group_y, R.array.smssdk_country_group_z };

	/** 全部国家：组标题与各组国家 */
	private ArrayList<String> allTitles = new ArrayList<String>();
	private ArrayList<ArrayList<String[]>> allCountries = new ArrayList<ArrayList<String[]>>();
	/** 当前显示的（搜索过滤后的）各组国家，getCountry 的 group/position 指向这里 */
	private ArrayList<ArrayList<String[]>> shownCountries;

	public CountryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < COUNTRY_GROUPS.length; i++) {
			String[] items = getResources().getStringArray(COUNTRY_GROUPS[i]);
			// An empty array adds no group, so group indices skip letters without countries.
			if (items.length == 0) {
				continue;
			}
			ArrayList<String[]> group = new ArrayList<String[]>();
			for (String item : items) {
				group.add(item.split(","));
			}
			allTitles.add(String.valueOf((char) ('A' + i)));
			allCountries.add(group);
		}
		// Runs once so the list starts with every country and shownCountries is never null.
		onSearch("");
	}

	public String[] getCountry(int group, int position) {
		return shownCountries.get(group).get(position);
	}

	/** 只显示与 text（小写）相符的国家，空串显示全部 */
	public void onSearch(String text) {
		ArrayList<String> titles = new ArrayList<String>();
		List<List<String>> rows = new ArrayList<List<String>>();
		// A new list on each search, so group and position values from an earlier search no longer
		// apply.
		shownCountries = new ArrayList<ArrayList<String[]>>();
		for (int g = 0; g < allCountries.size(); g++) {
			ArrayList<String[]> group = new ArrayList<String[]>();
			List<String> labels = new ArrayList<String>();
			for (String[] country : allCountries.get(g)) {
				// Empty text skips matching and keeps every country.
				if (text.length() == 0 || SearchEngine.match(country, text)) {
					group.add(country);
					labels.add(country[0] + "  +" + country[1]);
				}
			}
			// A group with no match adds neither a title nor rows, keeping titles, rows and
			// shownCountries the same length.
			if (!group.isEmpty()) {
				titles.add(allTitles.get(g));
				rows.add(labels);
				shownCountries.add(group);
			}
		}
		setGroups(titles, rows);
	}
}
