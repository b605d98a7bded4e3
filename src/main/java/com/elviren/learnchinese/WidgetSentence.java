/*
 * Drives a home-screen widget that shows sentences in a stack view and opens the tapped one in
 * OOpenActivity. onUpdate binds the stack of every widget to WidgetService and registers a
 * broadcast template that comes back to this provider. onReceive turns that broadcast into an
 * activity launch with the table stored for the widget and the tapped position. Per-widget
 * settings live in the configure activity's preferences and are removed when a widget is deleted.
 */
package com.elviren.learnchinese;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

public class WidgetSentence extends AppWidgetProvider {
    /**
     * Action of the click broadcast; onReceive launches the activity only for this action.
     */
    public static final String WIDGET_STACK_ACTION = "StackAction";
    /**
     * onReceive reads this extra as the row index of the tapped item, defaulting to 0.
     */
    public static final String EXTRA_ITEM_POSITION = "extraItemPosition";

    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_design_sentence);
        //------------------------------------------------------------------------------------------
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI in its data makes each widget's service intent distinct,
        // because intent equality ignores extras; otherwise every widget would match the same
        // adapter intent.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_design_stack, intent);
        //------------------------------------------------------------------------------------------
        views.setEmptyView(R.id.widget_design_stack, R.id.widget_stack_text);
        //------------------------------------------------------------------------------------------
        Intent clickIntent = new Intent(context, WidgetSentence.class);
        clickIntent.setAction(WIDGET_STACK_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        //------------------------------------------------------------------------------------------
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clickIntent, 0);
        // The broadcast PendingIntent uses the widget ID as its request code, so each widget keeps
        // its own click template.
        views.setPendingIntentTemplate(R.id.widget_design_stack, clickPendingIntent);
        //------------------------------------------------------------------------------------------
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) WidgetSentenceConfigureActivity.deleteTitlePref(context, appWidgetId);
    }

    @Override
    public void onEnabled(Context context) {
    }
    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read before the action check, but used only for the stack action.
        int viewIndex = intent.getIntExtra(EXTRA_ITEM_POSITION, 0);
        //------------------------------------------------------------------------------------------
        if (WIDGET_STACK_ACTION.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context.getPackageName(), WidgetSentence.class.getName());
            // The fallback, the last registered widget ID, is computed even when the extra is
            // present, so at least one widget must exist for this line to run.
            int[] mAppWidgetIds = mgr.getAppWidgetIds(cn); final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetIds[mAppWidgetIds.length-1]);
            //----------------------------------------------------------------------------------------
            SharedPreferences myWidgetSP = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE);
            // The table chosen for this widget is keyed by DATABASE_WIDGET_TABLE plus the widget
            // ID; WidgetService.DEFAULT_TABLE is used when none was saved.
            String tableName = myWidgetSP.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId, WidgetService.DEFAULT_TABLE);
            //----------------------------------------------------------------------------------------
            Intent intentOpen = new Intent();
            intentOpen.setClassName("com.elviren.learnchinese", "com.elviren.learnchinese.OOpenActivity");
            // NEW_TASK is required because a broadcast receiver's context has no activity task to
            // start in.
            intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentOpen.putExtra(OOpenActivity.SENTENCES_MODE, OOpenActivity.WIDGET_MODE);
            intentOpen.putExtra(OOpenActivity.SENTENCES_TABLE, tableName);
            // WIDGET_MODE makes OOpenActivity read row viewIndex from tableName and hide its
            // notifications button.
            intentOpen.putExtra(OOpenActivity.SENTENCES_NUM, viewIndex);
            //----------------------------------------------------------------------------------------
            context.startActivity(intentOpen);
        }
        // Always passed on, so the standard widget broadcasts still reach onUpdate and onDeleted.
        super.onReceive(context, intent);
    }
}
