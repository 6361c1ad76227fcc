/*
 * Returns locations found for a given place string.
 */
package com.pellarel.muslim.db.dao;

import com.pellarel.muslim.bean.Location;

import java.util.List;

public interface IGeoDAO{
	public List<Location> findLocation(String place);
}
