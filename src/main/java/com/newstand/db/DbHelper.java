/*
 * Keeps the app's local cache in one SQLite file, whose tables are created from SCHEMA on first
 * use. open must be called before any other method, because every read and write goes through the
 * database it sets. Most writes go through put, which replaces any row sharing the primary key.
 * Most reads go through query, which turns each row into a model with the shared Gson instance;
 * single values and raw strings are read from cursors directly.
 */
package com.newstand.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.newstand.model.Banners;
import com.newstand.model.DownloadingList;
import com.newstand.model.Forex;
import com.newstand.model.GetMagazineSeiSample;
import com.newstand.model.GetSubscriptionDates;
import com.newstand.model.Issues;
import com.newstand.model.MagazineMetaData;
import com.newstand.model.Magazines;
import com.newstand.model.PurchasedMagazine;
import com.newstand.model.SubscribedMagazines;
import com.newstand.model.UserDetails;
import com.newstand.model.getMagazineData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's SQLite cache. Server objects are kept as their JSON with the columns that queries
 * need beside it; a read maps each row's columns (and the fields of its json column) onto the
 * model by name. Lists come back empty, never null.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * The primary keys decide which writes replace which rows. issues is keyed by edition and pub,
     * so one edition can hold a normal row (pub 0) and a publisher row (pub 1). banners and
     * bookmarks have no key and gain a row on every insert.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE user (id INTEGER PRIMARY KEY, user_id TEXT, uuid TEXT, email TEXT, is_publisher TEXT, country_code TEXT, pur_lst_ad_dt TEXT, sub_lst_ad_dt TEXT)",
            "CREATE TABLE dynamo (mag_id TEXT PRIMARY KEY, json TEXT)",
            "CREATE TABLE meta (mag_id TEXT PRIMARY KEY, json TEXT)",
            "CREATE TABLE issue_version (mag_id TEXT PRIMARY KEY, version TEXT)",
            "CREATE TABLE issues (mag_id TEXT, edition_id TEXT, special TEXT, pub INTEGER, published INTEGER, downloadPercentage TEXT, json TEXT, PRIMARY KEY (edition_id, pub))",
            "CREATE TABLE banners (mag_id TEXT, json TEXT)",
            "CREATE TABLE sei (mag_id TEXT, edition_id TEXT PRIMARY KEY, fp TEXT, pw TEXT)",
            "CREATE TABLE sei_old (edition_id TEXT PRIMARY KEY, fp TEXT, pw TEXT)",
            "CREATE TABLE on_my_device (mag_id TEXT, edition_id TEXT PRIMARY KEY, issue_type TEXT, read_date TEXT, edition_name TEXT, mag_name TEXT, format_type TEXT, added_time TEXT, downloaded_format TEXT, status TEXT)",
            "CREATE TABLE downloading (edition_id TEXT PRIMARY KEY, url TEXT, position TEXT)",
            "CREATE TABLE purchases (uuid TEXT, mag_id TEXT, edition_id TEXT, PRIMARY KEY (uuid, edition_id))",
            "CREATE TABLE subscriptions (uuid TEXT, mag_id TEXT, start_date INTEGER, end_date INTEGER, PRIMARY KEY (uuid, mag_id, start_date))",
            "CREATE TABLE forex (country_code TEXT PRIMARY KEY, currency_code TEXT, rate TEXT, dcr TEXT)",
            "CREATE TABLE bookmarks (user_id TEXT, edition_id TEXT, page TEXT)"};

    private final Gson gson = new Gson();
    /**
     * Null until open runs; every query and write goes through it.
     */
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        // onCreate runs only when the database file does not exist yet.
        super(context, "evrorex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement fails, none of
        // the tables are kept.
        for (String sql : SCHEMA)
            database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public DbHelper open() {
        db = getWritableDatabase();
        return this;
    }

    /**
     * Flattens each row into one JSON object, which Gson then maps onto the model by field name.
     * The json column contributes its fields, every other column is added as a string property,
     * and a later key replaces an earlier one. For example, json {"editionId":"5"} with
     * downloadPercentage '40' becomes {"editionId":"5","downloadPercentage":"40"}. No rows give an
     * empty list.
     */
    private <T> ArrayList<T> query(Class<T> type, String sql, String... args) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            JsonObject row = new JsonObject();
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (c.getColumnName(i).equals("json")) {
                    for (Map.Entry<String, JsonElement> field : new JsonParser().parse(c.getString(i)).getAsJsonObject().entrySet())
                        row.add(field.getKey(), field.getValue());
                } else
                    row.addProperty(c.getColumnName(i), c.getString(i));
            }
            list.add(gson.fromJson(row, type));
        }
        c.close();
        return list;
    }

    /**
     * Takes column names and values alternately and stores each value as its toString text, with
     * null staying null. The replaced row is deleted, so any column not named ends up null. For
     * example, put("issue_version", "mag_id", "7", "version", "3") overwrites magazine 7's
     * version. An odd number of arguments throws.
     */
    private void put(String table, Object... columnValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnValues.length; i += 2)
            values.put((String) columnValues[i], columnValues[i + 1] == null ? null : columnValues[i + 1].toString());
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    //*****    User    *****//
    public UserDetails getUserDetails() {
        ArrayList<UserDetails> users = query(UserDetails.class, "SELECT * FROM user");
        // Only the first row counts; an empty table gives a blank UserDetails rather than null.
        return users.size() > 0 ? users.get(0) : new UserDetails();
    }

    /** Sets the given columns of the single user row. */
    public void insert_UserDetails(ContentValues values) {
        // Updates only the given columns of row 1, and inserts that row when it is missing; in
        // that case the caller's ContentValues gains the id.
        if (db.update("user", values, "id = 1", null) == 0) {
            values.put("id", 1);
            db.insert("user", null, values);
        }
    }

    public ArrayList<Forex> getForex(String countryCode) {
        // A null country code is swapped for an empty string because SQLite bind arguments cannot
        // be null.
        return query(Forex.class, "SELECT * FROM forex WHERE country_code = ?", countryCode == null ? "" : countryCode);
    }

    //*****    Magazine    *****//
    public ArrayList<Magazines> getDynamoDbData(String magId) {
        return query(Magazines.class, "SELECT json FROM dynamo WHERE mag_id = ?", magId);
    }

    public void insertMagazineData(String magId, ArrayList<Magazines> list) {
        // Only the first element is kept; an empty list leaves the stored row as it was.
        if (list.size() > 0)
            put("dynamo", "mag_id", magId, "json", gson.toJson(list.get(0)));
    }

    public ArrayList<getMagazineData> getMagMeta(String magId) {
        // The JSON is written from MagazineMetaData and read back as getMagazineData, so only
        // fields with matching names carry over.
        return query(getMagazineData.class, "SELECT json FROM meta WHERE mag_id = ?", magId);
    }

    public void insertMagazineMetaData(String magId, List<MagazineMetaData> list) {
        if (list.size() > 0)
            put("meta", "mag_id", magId, "json", gson.toJson(list.get(0)));
    }

    public void insertissueVersion(String magId, String version) {
        put("issue_version", "mag_id", magId, "version", version);
    }

    public String getIssueVersion(String magId) {
        Cursor c = db.rawQuery("SELECT version FROM issue_version WHERE mag_id = ?", new String[]{magId});
        // "0" when nothing has been stored for the magazine.
        String version = c.moveToFirst() ? c.getString(0) : "0";
        c.close();
        return version;
    }

    public void insert_Banners(List<Banners> list, String magId) {
        // The table has no key, so the magazine's old banners are deleted first; otherwise each
        // refresh would add duplicates.
        db.delete("banners", "mag_id = ?", new String[]{magId});
        for (Banners banner : list)
            put("banners", "mag_id", magId, "json", gson.toJson(banner));
    }

    public ArrayList<Banners> getBanners(String magId) {
        return query(Banners.class, "SELECT json FROM banners WHERE mag_id = ?", magId);
    }

    //*****    Issues    *****//
    private void insertIssues(String magId, String special, int pub, ArrayList<Issues> list) {
        // Within one statement, the subquery reads the old row's percentage before REPLACE removes
        // that row; an edition with no row under this pub starts at '0'. The arguments line up
        // with the columns: magazine, edition, special, pub and published, then the two subquery
        // values, then the issue's JSON.
        for (Issues issue : list) {
            // A stored download percentage outlives the refresh of the edition's details.
            db.execSQL("INSERT OR REPLACE INTO issues VALUES (?, ?, ?, ?, ?, COALESCE((SELECT downloadPercentage FROM issues WHERE edition_id = ? AND pub = ?), '0'), ?)",
                    new Object[]{magId, issue.getEditionId(), special, pub, issue.getEditionPublished(), issue.getEditionId(), pub, gson.toJson(issue)});
        }
    }

    public void insertIssueDetails(String magId, String formatType, String special, ArrayList<Issues> list) {
        // Normal list rows use pub 0; insertPublishersIssues stores the same shape with pub 1.
        insertIssues(magId, special, 0, list);
    }

    public void insertPublishersIssues(String magId, String formatType, String special, ArrayList<Issues> list) {
        insertIssues(magId, special, 1, list);
    }

    public ArrayList<Issues> getMagazineIssue(String magId, String formatType, String special, String search) {
        // downloadPercentage is selected after json, so the table's column overrides any field of
        // that name inside the stored JSON.
        return query(Issues.class, "SELECT json, downloadPercentage FROM issues WHERE mag_id = ? AND special = ? AND pub = 0", magId, special);
    }

    public ArrayList<Issues> getPubMagazineIssue(String magId, String formatType, String special, String search) {
        return query(Issues.class, "SELECT json, downloadPercentage FROM issues WHERE mag_id = ? AND special = ? AND pub = 1", magId, special);
    }

    public void delete_IssueTable_Updation() {
        // Clears the normal, non-special rows of every magazine. Their stored percentages go with
        // them, so the next insert of those editions starts them at '0'.
        db.delete("issues", "pub = 0 AND special = '0'", null);
    }

    public void deletePublisherIssueForUpdation(String magId) {
        db.delete("issues", "pub = 1 AND mag_id = ?", new String[]{magId});
    }

    public void updateIsuuePercentage(String magId, String editionId, String formatType, String special, String percentage) {
        ContentValues values = new ContentValues();
        values.put("downloadPercentage", percentage);
        // Changes the edition's normal and publisher rows alike; when no row matches, nothing is
        // written.
        db.update("issues", values, "mag_id = ? AND edition_id = ?", new String[]{magId, editionId});
    }

    //*****    Encrypted editions    *****//
    public void insertMagazineSei(String magId, String editionId, String fp, String pw) {
        // edition_id alone is the key, so storing the same edition under another magazine replaces
        // the earlier row.
        put("sei", "mag_id", magId, "edition_id", editionId, "fp", fp, "pw", pw);
    }

    public ArrayList<GetMagazineSeiSample> getMagazineSeiNew(String magId, String editionId) {
        return query(GetMagazineSeiSample.class, "SELECT fp, pw FROM sei WHERE mag_id = ? AND edition_id = ?", magId, editionId);
    }

    /** The file part stored by the old app versions, which kept it unencrypted. */
    public boolean checkIfseiExist(String editionId) {
        return getMagazineSei(editionId).size() > 0;
    }

    public ArrayList<GetMagazineSeiSample> getMagazineSei(String editionId) {
        return query(GetMagazineSeiSample.class, "SELECT fp, pw FROM sei_old WHERE edition_id = ?", editionId);
    }

    //*****    Downloads    *****//
    public void insertOnMyDev(String magId, String editionId, String issueType, String readDate, String editionName, String magName,
                              String formatType, String addedTime, String downloadedFormat, String status) {
        // Keyed by edition, so adding an edition again replaces its row with these values.
        put("on_my_device", "mag_id", magId, "edition_id", editionId, "issue_type", issueType, "read_date", readDate, "edition_name", editionName,
                "mag_name", magName, "format_type", formatType, "added_time", addedTime, "downloaded_format", downloadedFormat, "status", status);
    }

    public void removeOnMyDevRow(String editionId) {
        db.delete("on_my_device", "edition_id = ?", new String[]{editionId});
    }

    /** The editions on this device, newest download first, with their stored percentage. */
    public ArrayList<Issues> getOnMyDevice(String magId) {
        // The aliases rename the columns to the Issues field names that query maps by. The
        // percentage is the larger of the edition's normal and publisher values, or '0' when
        // neither row exists.
        return query(Issues.class, "SELECT edition_id AS editionId, edition_name AS editionName, COALESCE((SELECT MAX(downloadPercentage) FROM issues i"
                + " WHERE i.edition_id = o.edition_id), '0') AS downloadPercentage FROM on_my_device o WHERE mag_id = ? ORDER BY added_time DESC", magId);
    }

    /** position is the download request's "zero_pdf_position". */
    public void insertDownloading(String editionId, String url, String position) {
        // Keyed by edition, so restarting a download with a new url replaces the old row.
        put("downloading", "edition_id", editionId, "url", url, "position", position);
    }

    public String getDownloadingPosition(String url) {
        Cursor c = db.rawQuery("SELECT position FROM downloading WHERE url = ?", new String[]{url});
        String position = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return position;
    }

    public void deleteDownloading(String url) {
        db.delete("downloading", "url = ?", new String[]{url});
    }

    public ArrayList<DownloadingList> getDownloadingList() {
        // position has no field in DownloadingList, and Gson ignores properties it cannot place.
        return query(DownloadingList.class, "SELECT * FROM downloading");
    }

    //*****    Purchases    *****//
    public void insert_Purchase_Magazines(ArrayList<PurchasedMagazine> list) {
        // Keyed by uuid and edition, so a purchase that is downloaded twice stays as one row.
        for (PurchasedMagazine p : list)
            put("purchases", "uuid", p.uuid, "mag_id", p.mag_id, "edition_id", p.edition_id);
    }

    public void insert_Subscribed_Magazines(ArrayList<SubscribedMagazines> list) {
        // The key is user, magazine and start date, so a repeated period keeps one row, with the
        // latest end date.
        for (SubscribedMagazines s : list)
            put("subscriptions", "uuid", s.uuid, "mag_id", s.mag_id, "start_date", s.start_date, "end_date", s.end_date);
    }

    /**
     * Returns only the edition ids; the list is empty when the user owns none for the magazine.
     */
    public ArrayList<String> getPurchasedIssue(String uuid, String magId) {
        ArrayList<String> ids = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT edition_id FROM purchases WHERE uuid = ? AND mag_id = ?", new String[]{uuid, magId});
        while (c.moveToNext())
            ids.add(c.getString(0));
        c.close();
        return ids;
    }

    public ArrayList<GetSubscriptionDates> getSubscriptionDates(String uuid, String magId) {
        return query(GetSubscriptionDates.class, "SELECT start_date, end_date FROM subscriptions WHERE uuid = ? AND mag_id = ?", uuid, magId);
    }

    /** The user's bookmarks as {editionId, page}. */
    public ArrayList<String[]> getBookmarks(String userId) {
        // There is no ORDER BY, so bookmarks come back in whatever order SQLite returns them.
        ArrayList<String[]> bookmarks = new ArrayList<String[]>();
        Cursor c = db.rawQuery("SELECT edition_id, page FROM bookmarks WHERE user_id = ?", new String[]{userId});
        while (c.moveToNext())
            bookmarks.add(new String[]{c.getString(0), c.getString(1)});
        c.close();
        return bookmarks;
    }
}
