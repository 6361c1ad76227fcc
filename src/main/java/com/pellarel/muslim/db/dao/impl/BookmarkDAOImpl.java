/*
 * Satisfies the bookmark DAO contract without any storage: the context is not kept, listing
 * returns null, and insert and delete change nothing.
 */
package com.pellarel.muslim.db.dao.impl;

import android.content.Context;

import com.pellarel.muslim.bean.Bookmark;
import com.pellarel.muslim.db.dao.IBookmarkDAO;

import java.util.List;

public class BookmarkDAOImpl implements IBookmarkDAO {

    public BookmarkDAOImpl(Context ctx) {

    }

    @Override
    public List<Bookmark> getAllBookmarks() {
        return null;
    }

    @Override
    public void insertBookmark(Bookmark bm) {

    }

    @Override
    public void deleteBookmark(Bookmark bm) {

    }
}
