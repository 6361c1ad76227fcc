package com.pellarel.muslim.db.dao;

import com.pellarel.muslim.bean.Bookmark;
import com.pellarel.muslim.bean.Sura;

import java.util.List;

public interface IQuranDAO{
	public List<Sura> getAllQuranChapters();
	/**
	 * arb_trans chooses between Arabic and translation text; itemSelected identifies the sura.
	 */
	public List<String> getAyas(String arb_trans, int itemSelected);
	public String[] getSuraTitle(int position);
	public List<Bookmark> getAllBookmarks();
	public List<Integer> getSuraBookmark(int position);
	/**
	 * Returns whether the bookmark was added.
	 */
	public boolean addBookMark(int selectedSura, int selectedAya);
	public void deleteBookMark(int selectedSura, int selectedAya);
	public List<Integer> getAyasList();
	/**
	 * Runs the statements of a downloaded script that build the given translation table; returns
	 * the number of ayas inserted.
	 */
	public int executeSql(String table, String sql);
}
