/*
 * Searches a geography SQLite file in the app's private files directory for places whose name or
 * country matches a term, and turns each row into a Location. The database is opened and closed
 * inside each search, so only its path is kept between calls.
 */
package com.pellarel.muslim.db.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellarel.muslim.bean.Location;
import com.pellarel.muslim.db.dao.IGeoDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GeoDAOImpl implements IGeoDAO {

    private String mDBPath = null;

    public GeoDAOImpl(Context ctx) {
        File dbFile = new File(ctx.getFilesDir(), "geography.db");
        mDBPath = dbFile.getAbsolutePath();
    }

    @Override
    public List<Location> findLocation(String term) {
        // A null or empty term returns null rather than an empty list, so callers must handle both
        // results.
        if(term == null || term.isEmpty())
            return null;

        List<Location> retValue = null;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        retValue = new ArrayList<Location>();
        try {
            String sql = "select DISTINCT latitude ,longitude ,name,country_name,timezone from locations where name like ? or country_name like ? limit 50";
            // For the term ber the name pattern is %ber% and the country pattern is ber%, so
            // Berlin matches by name, while a country must begin with ber to match.
            Cursor c = db.rawQuery(sql, new String[]{"%" + term + "%", term + "%"});

            if(c != null){
                while(c.moveToNext()){
                    Location loc = new Location();
                    String name = c.getString(c.getColumnIndex("name"));
                    String country = c.getString(c.getColumnIndex("country_name"));
                    String zoneId = c.getString(c.getColumnIndex("timezone"));
                    double latitude = c.getDouble(c.getColumnIndex("latitude"));
                    double longitude = c.getDouble(c.getColumnIndex("longitude"));
                    loc.setName(name);
                    loc.setCountry_name(country);
                    loc.setLongitude(longitude);
                    loc.setLatitude(latitude);
                    loc.setZoneId(zoneId);
                    retValue.add(loc);
                }
                c.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        db.close();

        return retValue;
    }
}
