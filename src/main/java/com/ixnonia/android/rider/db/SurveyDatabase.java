/*
 * Stores surveys and the rider's responses to them as Gson JSON in two SQLite tables of survey.db,
 * each keyed by sample_id. Surveys are saved with an expiration time and read back only while
 * unexpired. Responses are saved with a SurveyStatus and read back singly by sample_id or in bulk
 * when their status is COMPLETED or PRESENTED. Two triggers tie the tables together by removing a
 * survey once a response for its sample_id reaches COMPLETED or SENT, so getSurveys stops
 * returning it.
 */
package com.ixnonia.android.rider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.ixnonia.android.rider.dto.get.survey.Survey;
import com.ixnonia.android.rider.dto.post.survey.SurveyResponse;
import com.ixnonia.android.rider.modules.ForApplication;
import com.ixnonia.android.rider.modules.HighPrecision;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SurveyDatabase extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop both tables, losing every stored survey and response.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "survey.db";
    public static final String SURVEY_TABLE = "survey";
    public static final String SURVEY_RESPONSE_TABLE = "survey_response";

    private final Gson gson;

    @Inject
    public SurveyDatabase(@ForApplication Context context, @HighPrecision Gson gson) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.gson = gson;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + SURVEY_TABLE + "(" +
                "sample_id INTEGER, " +
                "survey TEXT, " +
                "expiration_time INTEGER, " +
                "PRIMARY KEY (sample_id)" +
                ")");

        db.execSQL("CREATE TABLE " + SURVEY_RESPONSE_TABLE + " (" +
                "sample_id INTEGER, " +
                "response TEXT, " +
                "status TEXT, " +
                "PRIMARY KEY (sample_id)" +
                ")");

        // Fires after each insert into survey, including the insert half of replace, and deletes
        // every survey whose sample_id has a response with status COMPLETED or SENT. For example,
        // a survey replaced for sample 7 after response 7 was stored as SENT is removed at once.
        db.execSQL("CREATE TRIGGER survey_cleanup " +
                "AFTER INSERT ON " + SURVEY_TABLE + " " +
                "BEGIN " +
                "DELETE FROM " + SURVEY_TABLE + " WHERE sample_id IN ( " +
                "SELECT sample_id " +
                "FROM " + SURVEY_RESPONSE_TABLE + " AS sr " +
                "WHERE sr.sample_id = sample_id AND (sr.status = 'COMPLETED' OR " +
                "sr.status = 'SENT')" +
                "); " +
                "END");

        // Same cleanup after inserts into survey_response: saving response 7 as COMPLETED removes
        // survey 7 right away, while PRESENTED or PRESENT_SENT leaves it.
        db.execSQL("CREATE TRIGGER survey_cleanup_2 " +
                "AFTER INSERT ON " + SURVEY_RESPONSE_TABLE + " " +
                "BEGIN " +
                "DELETE FROM " + SURVEY_TABLE + " WHERE sample_id IN ( " +
                "SELECT sample_id " +
                "FROM " + SURVEY_RESPONSE_TABLE + " AS sr " +
                "WHERE sr.sample_id = sample_id AND (sr.status = 'COMPLETED' OR " +
                "sr.status = 'SENT')" +
                "); " +
                "END");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SURVEY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SURVEY_RESPONSE_TABLE);
        db.execSQL("DROP TRIGGER IF EXISTS survey_cleanup");
        db.execSQL("DROP TRIGGER IF EXISTS survey_cleanup_2");
        // onCreate recreates both tables and both triggers, so an upgraded database matches a
        // fresh one.
        onCreate(db);
    }

    public void replaceSurvey(Survey survey, long expirationTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sample_id", survey.sampleId);
        contentValues.put("survey", gson.toJson(survey));
        contentValues.put("expiration_time", expirationTime);

        // replace overwrites any survey already stored under this sample_id; the returned row id
        // is not checked, so callers get no success result.
        getWritableDatabase().replace(SURVEY_TABLE, null, contentValues);
    }

    public List<Survey> getSurveys() {
        String[] queryColumns = new String[]{"survey"};
        // strftime('%s','now') is the current Unix time in seconds, so expirationTime must be
        // given in seconds; a survey whose expiration equals now is still returned.
        String selection = "expiration_time >= strftime('%s', 'now')";
        Cursor surveyQuery = getReadableDatabase().query(SURVEY_TABLE, queryColumns, selection, null, null,
                null, null);
        List<Survey> surveys = new ArrayList<Survey>();

        if (surveyQuery != null) {
            try {
                // Expired rows stay in the table and are only filtered out by the selection.
                if (surveyQuery.getCount() > 0) {
                    surveyQuery.moveToFirst();
                    do {
                        String surveyStr = surveyQuery.getString(0);
                        Survey survey = gson.fromJson(surveyStr, Survey.class);
                        surveys.add(survey);
                    } while (surveyQuery.moveToNext());
                }
            } catch (RuntimeException e) {
                // A row that fails to parse stops the loop; the surveys read before it are still
                // returned and the cursor is closed.
                e.printStackTrace();
                Crashlytics.log("Error loading surveys from database");
                Crashlytics.logException(e);
            } finally {
                surveyQuery.close();
            }
        }

        return surveys;
    }

    public void replaceSurveyResponse(SurveyResponse surveyResponse, SurveyStatus status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sample_id", surveyResponse.sampleId);
        contentValues.put("response", gson.toJson(surveyResponse));
        // The enum name is stored, which is what SurveyStatus.valueOf and the string comparisons
        // in the triggers rely on.
        contentValues.put("status", status.toString());

        getWritableDatabase().replace(SURVEY_RESPONSE_TABLE, null, contentValues);
    }

    public SurveyResponse getSurveyResponse(long sampleId) {
        SurveyResponse surveyResponse = null;
        String[] queryColumns = new String[]{"response"};
        String selection = "sample_id = ?";
        String[] selectionArgs = new String[]{Long.toString(sampleId)};
        Cursor surveyQuery = getReadableDatabase().query(SURVEY_RESPONSE_TABLE, queryColumns, selection, selectionArgs,
                null, null, null);

        if (surveyQuery != null) {
            try {
                // Returns null when no response exists for sampleId or its JSON cannot be read.
                if (surveyQuery.moveToFirst()) {
                    String surveyResponseStr = surveyQuery.getString(0);
                    surveyResponse = gson.fromJson(surveyResponseStr, SurveyResponse.class);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                Crashlytics.log("Error loading survey response from database");
                Crashlytics.logException(e);
            } finally {
                surveyQuery.close();
            }
        }

        return surveyResponse;
    }

    public List<Pair<SurveyResponse, SurveyStatus>> getReportableDatabaseResponses() {
        // One string holding both names still yields two columns, response at index 0 and status
        // at index 1, because it is joined into the SELECT list as written.
        String[] queryColumns = new String[]{"response, status"};
        String selection = "status = ? OR status = ?";
        // PRESENT_SENT and SENT rows are left out of the result.
        String[] selectionArgs = new String[]{SurveyStatus.COMPLETED.toString(), SurveyStatus.PRESENTED.toString()};
        List<Pair<SurveyResponse, SurveyStatus>> surveyResponses =
                new ArrayList<Pair<SurveyResponse, SurveyStatus>>();
        Cursor surveyQuery = getReadableDatabase().query(SURVEY_RESPONSE_TABLE, queryColumns, selection, selectionArgs,
                null, null, null);

        if (surveyQuery != null) {
            try {
                if (surveyQuery.getCount() > 0) {
                    surveyQuery.moveToFirst();
                    do {
                        String surveyResponseStr = surveyQuery.getString(0);
                        SurveyResponse surveyResponse = gson.fromJson(surveyResponseStr, SurveyResponse.class);
                        String surveyStatusStr = surveyQuery.getString(1);
                        // An unknown stored name makes valueOf throw IllegalArgumentException,
                        // which the catch below turns into a shorter list.
                        SurveyStatus status = SurveyStatus.valueOf(surveyStatusStr);
                        surveyResponses.add(new Pair<SurveyResponse, SurveyStatus>(surveyResponse, status));
                    } while (surveyQuery.moveToNext());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                Crashlytics.log("Error loading survey responses from database");
                Crashlytics.logException(e);
            } finally {
                surveyQuery.close();
            }
        }

        return surveyResponses;
    }

    public void clearSurveys() {
        // Removes surveys only; responses and their statuses stay, so reportable responses survive
        // this call.
        getWritableDatabase().delete(SURVEY_TABLE, null, null);
    }
}
