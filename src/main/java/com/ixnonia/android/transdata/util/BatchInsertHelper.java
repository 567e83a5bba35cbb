package com.ixnonia.android.transdata.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * Utility class for inserting large quantities of data using the bulkinsert method in {@link
 * android.content.ContentProvider}, split into batches of a limited size.
 */
public final class BatchInsertHelper {

  private static final int BATCH_SIZE = 650;

  private BatchInsertHelper() {
  }

  /**
   * Utility method that mimics the {@link android.content.ContentProvider#bulkInsert(Uri,
   * ContentValues[])} method, inserting the values in batches of at most {@link #BATCH_SIZE} rows.
   *
   * @param resolver       Used to perform the bulk insert, making sure to have permission to
   *                       insert.
   * @param contentValues  The rows to insert.
   * @param insertUri      The uri to insert the rows into.
   */
  public static void insertValues(ContentResolver resolver,
                                  List<ContentValues> contentValues,
                                  Uri insertUri) {
    final int writeCount = contentValues.size();
    // An empty list makes no provider call at all.
    if (writeCount > 0) {
      if (writeCount > BATCH_SIZE) {
        // Ceiling division: 1301 rows gives 1301 / 650 = 2, remainder 1 bumps it to 3 batches.
        int count = writeCount / BATCH_SIZE;
        if (writeCount % BATCH_SIZE > 0) {
          count++;
        }

        // insert one batch at a time until the whole set of values is inserted
        for (int i = 0; i < count; i++) {
          // Batch i covers rows [i * 650, i * 650 + 650); the last batch ends at writeCount
          // instead, so 1301 rows split as 0-650, 650-1300, 1300-1301.
          int start = (i * BATCH_SIZE);
          // grab a subArray of the insert values starting from the current start value
          // up until i is equal to the count - 1, or for the rest of the array
          List<ContentValues> listPart = contentValues.subList(start,
              (i == (count - 1)) ? writeCount : start + BATCH_SIZE);
          // Each batch is inserted on its own, so a failure in one batch does not undo or skip the
          // batches inserted before it.
          insertValues(resolver, insertUri, listPart);
        }

      } else {
        insertValues(resolver, insertUri, contentValues);
      }
    }
  }

  /**
   * Single shot insert calls into
   * {@link android.content.ContentProvider#bulkInsert(Uri, ContentValues[])}
   */
  private static void insertValues(ContentResolver resolver,
                                   Uri insertUri,
                                   List<ContentValues> contentValues) {
    // bulkInsert takes an array, so the list or sublist is copied into one of exactly matching
    // size.
    ContentValues[] array = new ContentValues[contentValues.size()];
    contentValues.toArray(array);
    // A SQLiteException is logged and swallowed, so callers never learn that this batch was not
    // written.
    try {
      resolver.bulkInsert(insertUri, array);
    } catch (SQLiteException e) {
      e.printStackTrace();
      Crashlytics.log("Error bulk inserting values: Uri = " + insertUri + ", Count: " + array.length);
      Crashlytics.logException(e);
    }
  }

}
