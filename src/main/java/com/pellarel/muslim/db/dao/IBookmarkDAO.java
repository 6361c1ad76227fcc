/*
 * Lists, inserts and deletes saved bookmarks as Bookmark objects through an implementing store.
 */
package com.pellarel.muslim.db.dao;

import com.pellarel.muslim.bean.Bookmark;

import java.util.List;

public interface IBookmarkDAO {
	
	List<Bookmark> getAllBookmarks();
	void insertBookmark(Bookmark bookmark);
	void deleteBookmark(Bookmark bookmark);
}
