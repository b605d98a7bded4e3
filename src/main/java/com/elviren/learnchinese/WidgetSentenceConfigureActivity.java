/*
 * Lets the user pick which sentence table a home-screen widget shows, then sets that widget up.
 * onCreate reads the widget id from the launch intent and first reports a cancelled result. It
 * then fills the spinner with titles from the archive table, keeping that table's section names in
 * a parallel list. configureDone maps the chosen spinner position to a section name and stores it
 * under the widget's key. It then binds the widget's stack to WidgetService and its clicks to a
 * WidgetSentence broadcast, pushes the update and returns OK. deleteTitlePref drops a widget's
 * stored choice.
 */
package com.elviren.learnchinese;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;

public class WidgetSentenceConfigureActivity extends Activity {
    //Spinner
    private Spinner spinner_tables;
    /**
     * Section names read from the same archive table as the spinner titles, so a spinner position
     * is used directly as an index into this list.
     */
    private ArrayList<String> array_tables = new ArrayList<>();

    //Other
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    //Database
    public static final String DATABASE_WIDGET_TABLE = "WidgetTable_";
    /**
     * Name of the SharedPreferences file shared with WidgetService.
     */
    public static final String DATABASE_WIDGET_BASE = "LearnChineseWidget";
    /**
     * Table listing every section, with a display title in "titles" and a table name in
     * "sections".
     */
    public static final String SQLITE_ARCHIVES = "All_Tables";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Full Screen
        View decorView = getWindow().getDecorView();
        // Sticky immersive mode keeps the system bars hidden and lets them reappear only briefly
        // after a swipe.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        //Layout
        setContentView(R.layout.widget_sentence_configure);

        //INTENT EXTRA PARAMETERS
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        //If onBack pressed
        Intent resultValue = new Intent();
        // The cancelled result is set before any other work, so backing out or finishing early
        // tells the host the widget was not configured.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        //Finish activity code 0
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();

        //Spinner
        spinner_tables = findViewById(R.id.widget_spinner);

        //Fill Spinner
        ZipDataBaseHelper myDbHelper = new ZipDataBaseHelper(getApplicationContext());
        try {
            // Copies the bundled database into place if needed; on failure the trace is printed
            // and loading goes on. getFullData then returns a single placeholder string if the
            // file is still absent.
            myDbHelper.createDatabase();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Titles are what the user sees, while the sections list supplies the table name that is
        // stored.
        ArrayList<String> names = myDbHelper.getFullData(SQLITE_ARCHIVES, "titles");
        array_tables = myDbHelper.getFullData(SQLITE_ARCHIVES, "sections");
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, names);
        spinner_tables.setAdapter(aa);
    }

    /**
     * Reapplies the full-screen flags each time the activity returns to the foreground, since
     * onCreate sets them only once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Full Screen
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * After removal, WidgetService finds no entry for this id and falls back to its DEFAULT_TABLE.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(DATABASE_WIDGET_BASE, MODE_PRIVATE).edit();
        prefs.remove(DATABASE_WIDGET_TABLE + appWidgetId);
        prefs.apply();
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void configureDone(View view){
        //Get SelectedItem in spinner
        String SelectedItem = array_tables.get(spinner_tables.getSelectedItemPosition());

        //Store SelectedItem
        SharedPreferences.Editor prefs = getSharedPreferences(DATABASE_WIDGET_BASE, MODE_PRIVATE).edit();
        // A later write for the same widget id overwrites the earlier choice.
        prefs.putString(DATABASE_WIDGET_TABLE + appWidgetId, SelectedItem);
        prefs.apply();

        //Retrieve widgetManager
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);

        //RemoteViews
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget_design_sentence);

        //Intent Service
        Intent intent = new Intent(this, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Turning the intent into its own data URI makes intents for different widget ids distinct
        // under Intent.filterEquals, which ignores extras. Without it, all widgets would share one
        // factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Instantiate a PendingIntent
        Intent clickIntent = new Intent(this, WidgetSentence.class);
        clickIntent.setAction(WidgetSentence.WIDGET_STACK_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as request code keeps each widget's PendingIntent separate instead
        // of one being reused for all of them.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(this, appWidgetId, clickIntent, 0);
        // Serves as the template for every stack item; each item's fill-in intent from
        // WidgetService adds its position.
        rv.setPendingIntentTemplate(R.id.widget_design_stack, clickPendingIntent);

        //Widget
        rv.setRemoteAdapter(R.id.widget_design_stack, intent);
        // The text view is shown in place of the stack while the adapter has no items.
        rv.setEmptyView(R.id.widget_design_stack, R.id.widget_stack_text);

        // Apply all changes
        widgetManager.updateAppWidget(appWidgetId, rv);

        //RESULT OK
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // An OK result tells the host to keep the widget.
        setResult(RESULT_OK, resultValue);

        // Finish the activity with OK
        finish();
    }
}
