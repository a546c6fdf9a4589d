/*
 * Routes content URIs for a class-schedule database to its tables, and runs SQLite queries, bulk
 * inserts, deletes and updates against them. A static UriMatcher turns each incoming URI into an
 * integer code. Every public data method switches on that code to pick a table by name, so a URI
 * the matcher does not know never reaches the database. All access goes through one helper created
 * in onCreate: reads use getReadableDatabase and writes use getWritableDatabase. A write that
 * changes at least one row calls notifyChange on the same URI, and query registers each returned
 * cursor on its URI, which is how open cursors learn that their table changed. Single-row insert
 * and getType throw, so rows enter only through bulkInsert.
 */
package com.melnorio.yunxiaozhi.data;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Provides access to user、course、score、other... data.
 */
public class ClassScheduleProvider extends ContentProvider {

    /*
     * These constant will be used to match URIs with the data type, and to query the appropriate data
     */
    public static final int CODE_COURSE = 100;
    /**
     * The codes only have to differ from each other and from UriMatcher.NO_MATCH (-1); their
     * numeric order means nothing, which is why CODE_YCT (107) comes right after 101 and
     * CODE_TRAIN_COURSE is 106. A new table needs a fresh code here, a registration in
     * buildUriMatcher and a case in each switch that should serve it.
     */
    public static final int CODE_COURSE_WITH_ID = 101;
    public static final int CODE_YCT = 107;
    public static final int CODE_USER = 102;
    public static final int CODE_USER_WITH_ID = 103;
    public static final int CODE_USER_INFO = 104;
    public static final int CODE_USER_INFO_WITH_ID = 105;
    public static final int CODE_NEW = 108;
    public static final int CODE_SCORE = 109;
    public static final int CODE_ATTENDANCE = 110;
    public static final int CODE_YCT_ACCOUNT = 111;
    public static final int CODE_TRAIN_COURSE = 106;

    /*
     * The URI Matcher used by this content provider.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Registers one path per table under the contract's authority, plus course/# for a single
     * course. The # wildcard matches only a numeric segment, so course/42 maps to
     * CODE_COURSE_WITH_ID. Course/abc, like any unregistered path, yields NO_MATCH and lands in
     * the default branch of each switch. The matcher is built once, into sUriMatcher, when the
     * class loads.
     */
    public static UriMatcher buildUriMatcher() {
        // Using NO_MATCH as the root code leaves the bare authority URI itself unmatched.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = ClassScheduleContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "score", CODE_SCORE);

        matcher.addURI(authority, "attendance", CODE_ATTENDANCE);

        matcher.addURI(authority, "user_info", CODE_USER_INFO);

        matcher.addURI(authority, "course", CODE_COURSE);
        matcher.addURI(authority, "course/#", CODE_COURSE_WITH_ID);

        matcher.addURI(authority, "yct", CODE_YCT);

        matcher.addURI(authority, "user", CODE_USER);

        matcher.addURI(authority, "new", CODE_NEW);

        matcher.addURI(authority, "yct_account", CODE_YCT_ACCOUNT);

        matcher.addURI(authority, "train_course", CODE_TRAIN_COURSE);

        return matcher;
    }

    /**
     * Set in onCreate and closed in shutdown; query, bulkInsert, delete, update and shutdown all
     * dereference it, so each depends on onCreate having run first.
     */
    private ClassScheduleDbHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Only constructs the helper; no database call happens here, so the file is opened by the
        // first getReadableDatabase or getWritableDatabase call. Returning true reports that the
        // provider loaded.
        mOpenHelper = new ClassScheduleDbHelper(getContext());
        return true;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // All cases share db and rowsInserted; only one case runs per call, so the counter starts
        // at zero for whichever table is written.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsInserted = 0;
        switch (sUriMatcher.match(uri)) {
            case CODE_COURSE:
                // The whole batch goes into one transaction, so there is a single commit rather
                // than one per row.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        // SQLiteDatabase.insert returns -1 for a rejected row instead of throwing,
                        // so that row is skipped and not counted while the rest of the batch still
                        // commits. Example: three values with one rejected give rowsInserted 2.
                        long id = db.insert("course", null, value);
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    // Marks the transaction for commit; if an exception leaves the loop before
                    // this line, endTransaction in the finally block rolls the whole batch back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Observers are notified only when something was written, so an empty array or a
                // fully rejected batch returns 0 without a notification.
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            // Each remaining case repeats the same transaction, count and notify steps, and
            // differs only in the table name, which equals the path registered in buildUriMatcher.
            case CODE_USER:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long id = db.insert("user", null, value);
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            case CODE_USER_INFO:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long id = db.insert("user_info", null, value);
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            case CODE_TRAIN_COURSE:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long id = db.insert("train_course", null, value);
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            case CODE_YCT:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long id = db.insert("yct", null, value);
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            case CODE_NEW:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long id = db.insert("new", null, value);
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            case CODE_SCORE:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long id = db.insert("score", null, value);
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            case CODE_ATTENDANCE:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long id = db.insert("attendance", null, value);
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            case CODE_YCT_ACCOUNT:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long id = db.insert("yct_account", null, value);
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            // Unmatched URIs, including course/#, fall through to ContentProvider's own
            // bulkInsert, which calls insert once per value. Because insert here throws, such a
            // call ends in that exception unless values is empty, in which case it returns 0.
            default:
                return super.bulkInsert(uri, values);
        }
    }

    // 直接查询表返回Cursor
    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Exactly one case assigns this, and the default case throws instead, so the code after
        // the switch only ever sees a cursor from a matched case.
        Cursor cursor;
        // The selection and argument for the single-course URI are built on every call but are
        // read only by CODE_COURSE_WITH_ID. For other URIs, getLastPathSegment yields the table
        // path (for example score for .../score), which goes unused.
        String mSelectionCourse = "course_id = ? ";
        String[] selectionArgsCourse = {uri.getLastPathSegment()};

        switch (sUriMatcher.match(uri)) {
            case CODE_COURSE:
                cursor = mOpenHelper.getReadableDatabase().query("course",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            // The caller's selection and selectionArgs are ignored here and replaced by a match on
            // course_id. Example: .../course/42 queries course with course_id = ? bound to 42, so
            // the id travels as a bound argument and is never spliced into the SQL.
            case CODE_COURSE_WITH_ID:
                cursor = mOpenHelper.getReadableDatabase().query("course",
                        projection,
                        mSelectionCourse,
                        selectionArgsCourse,
                        null,
                        null,
                        sortOrder);
                break;
            // Every other case passes the caller's projection, selection, arguments and sort order
            // through unchanged, with no GROUP BY or HAVING.
            case CODE_USER:
                cursor = mOpenHelper.getReadableDatabase().query("user",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case CODE_USER_INFO:
                cursor = mOpenHelper.getReadableDatabase().query("user_info",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case CODE_TRAIN_COURSE:
                cursor = mOpenHelper.getReadableDatabase().query("train_course",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case CODE_YCT:
                cursor = mOpenHelper.getReadableDatabase().query("yct",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case CODE_NEW:
                cursor = mOpenHelper.getReadableDatabase().query("new",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case CODE_SCORE:
                cursor = mOpenHelper.getReadableDatabase().query("score",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case CODE_ATTENDANCE:
                cursor = mOpenHelper.getReadableDatabase().query("attendance",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case CODE_YCT_ACCOUNT:
                cursor = mOpenHelper.getReadableDatabase().query("yct_account",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            default:
                // An unmatched URI throws instead of returning null.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Ties the cursor to the queried URI, so a later notifyChange on that URI from bulkInsert,
        // delete or update tells whoever holds the cursor to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // Every call fails with RuntimeException; no MIME types are defined for these URIs.
        throw new RuntimeException("We are not implementing getType in Sunshine.");
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Single-row insert always throws, so even one row has to be wrapped in an array and
        // passed to bulkInsert.
        throw new RuntimeException("We are not implementing insert in Sunshine. Use bulkInsert instead");
    }

    /**
     * Deletes data at a given URI with optional arguments for more fine-tuned deletions.
     *
     * @param uri project URI
     * @param selection An optional restriction to apply to rows when deleting.
     * @param selectionArgs    Arguments for the selection.
     * @return number of rows deleted
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Exactly one matched case assigns this; an unmatched URI throws before it is read.
        int numRowsDeleted;

        /*
         * A null selection becomes "1", which deletes all rows of the table
         * and still reports how many rows were deleted.
         */
        if (null == selection) selection = "1";

        // The cases mirror bulkInsert's tables. Course/# has no case here, so deleting by id
        // throws; target course with a course_id selection instead.
        switch (sUriMatcher.match(uri)) {
            case CODE_COURSE:
                numRowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        "course",
                        selection,
                        selectionArgs);

                break;
            case CODE_USER:
                numRowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        "user",
                        selection,
                        selectionArgs);

                break;
            case CODE_USER_INFO:
                numRowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        "user_info",
                        selection,
                        selectionArgs);

                break;
            case CODE_TRAIN_COURSE:
                numRowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        "train_course",
                        selection,
                        selectionArgs);

                break;
            case CODE_YCT:
                numRowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        "yct",
                        selection,
                        selectionArgs);

                break;
            case CODE_NEW:
                numRowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        "new",
                        selection,
                        selectionArgs);

                break;
            case CODE_SCORE:
                numRowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        "score",
                        selection,
                        selectionArgs);

                break;
            case CODE_ATTENDANCE:
                numRowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        "attendance",
                        selection,
                        selectionArgs);

                break;
            case CODE_YCT_ACCOUNT:
                numRowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        "yct_account",
                        selection,
                        selectionArgs);

                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Skips the notification when no row matched, so a delete that removes nothing does not
        // make observing cursors reload.
        if (numRowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numRowsDeleted;
    }
    /**
     * Only the user table can be updated; every other URI, matched or not, throws
     * RuntimeException. Example: a call on .../user that changes 1 row returns 1 and notifies
     * observers of that URI, while a call on .../score throws.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int numRowsUpdated;
        switch (sUriMatcher.match(uri)) {
            case CODE_USER:
                numRowsUpdated = mOpenHelper.getWritableDatabase().update(
                        "user",
                        values,
                        selection,
                        selectionArgs
                );
                break;
            default:
                throw new RuntimeException("We are not implementing update in Sunshine");
        }

        if (numRowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numRowsUpdated;
    }

    /**
     * ContentProvider.shutdown exists from API level 11, hence the annotation. The helper is
     * closed first so the database is released before the superclass shutdown runs.
     */
    @TargetApi(11)
    @Override
    public void shutdown() {
        mOpenHelper.close();
        super.shutdown();
    }
}
