/*
 * Supplies the rows of a widget's stacked sentence list. Each onGetViewFactory call builds a
 * widget_factory whose constructor loads all data at once. It reads the widget's table from the
 * preferences written by WidgetSentenceConfigureActivity, defaulting to DEFAULT_TABLE, and checks
 * it against the archive's section names. If the table is not listed, it picks a random section,
 * stores it for that widget and loads that instead. Each row joins the Chinese text and the "ar"
 * text at the same position, and attaches the position for the click template.
 */
package com.elviren.learnchinese;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class WidgetService extends RemoteViewsService {

    /**
     * Table used when no choice is stored for a widget.
     */
    public static final String DEFAULT_TABLE = "A2_A_07";

    class widget_factory implements RemoteViewsService.RemoteViewsFactory {

        private final Context context;
        /**
         * Parallel lists filled once in the constructor: getCount uses chineseData's size and
         * getViewAt indexes both with the same position.
         */
        private final ArrayList<String> chineseData, arabData;

        widget_factory(Context mContext, Intent intent) {
            this.context = mContext;
            // The id is read from the extra that configureDone puts on the service intent.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            SharedPreferences prefs = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, MODE_PRIVATE);
            String SelectedItem = prefs.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId, DEFAULT_TABLE);
            //Database Helper
            ZipDataBaseHelper myDbHelper = new ZipDataBaseHelper(context);
            try {
                myDbHelper.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //Check table exist
            ArrayList<String> checked = myDbHelper.getData(WidgetSentenceConfigureActivity.SQLITE_ARCHIVES, "sections");
            //Is exist
            ZipBaseClass baseClass = new ZipBaseClass(context);
            if(checked.contains(SelectedItem)){
                // Mode 2 is the traditional-Chinese setting in ZipBaseClass.getLocale, so the "tr"
                // column is read; any other mode reads "sm".
                if(baseClass.getMode() == 2) {
                    chineseData = myDbHelper.getData(SelectedItem, "tr");
                } else {
                    chineseData = myDbHelper.getData(SelectedItem, "sm");
                }
                arabData = myDbHelper.getData(SelectedItem, "ar");
            } else { //Pick another table at random
                Random ran = new Random();
                // Random index from 0 to size minus one, for example 0 to 9 for ten sections.
                int indice = ran.nextInt(checked.size());
                SharedPreferences.Editor editor = getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, MODE_PRIVATE).edit();
                // Storing the pick means later factories for this widget find a listed table and
                // reuse it instead of picking again.
                editor.putString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId, checked.get(indice));
                editor.apply();
                //Read back the stored table
                SharedPreferences storedPrefs = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, MODE_PRIVATE);
                // apply updates the in-memory preferences at once, so this read returns the table
                // just stored, not the default.
                String storedItem = storedPrefs.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId, DEFAULT_TABLE);
                if(baseClass.getMode() == 2) {
                    chineseData = myDbHelper.getData(storedItem, "tr");
                } else {
                    chineseData = myDbHelper.getData(storedItem, "sm");
                }
                arabData = myDbHelper.getData(storedItem, "ar");
            }
        }

        /**
         * Nothing to do here because all data is loaded in the constructor.
         */
        @Override
        public void onCreate() {
            // this method is called when the factory is first instantiated, before onDataSetChanged()
        }

        /**
         * The lists are not reloaded, so a widget keeps its rows until a new factory is built.
         */
        @Override
        public void onDataSetChanged() {
            // Called when a change is made to the data-set
        }

        @Override
        public void onDestroy() {
            // Called when there are no more connections to this data-set
        }

        @Override
        public int getCount() {
            return chineseData.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Chinese text, a divider line and the Arabic text stacked on three lines, all taken
            // from the same row position.
            String addedWord = chineseData.get(position) + "\n" + getString(R.string.base_half_divider) +  "\n" + arabData.get(position);
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_design_layout);
            view.setTextViewText(R.id.widget_design_layout, addedWord);
            //To get position
            Intent fillInIntent = new Intent();
            // WidgetSentence receives this position through the broadcast template set in
            // configureDone.
            fillInIntent.putExtra(WidgetSentence.EXTRA_ITEM_POSITION, position);
            view.setOnClickFillInIntent(R.id.widget_design_layout, fillInIntent);
            return view;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the system show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the one widget_design_layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; this is stable because the lists do not change during
            // the factory's life.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A fresh factory per call means the table choice is read from preferences again each
        // time.
        return new widget_factory(getApplicationContext(), intent);
    }
}
