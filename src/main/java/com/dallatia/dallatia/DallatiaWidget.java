package com.dallatia.dallatia;

import app.util.DallatiaHelper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public final class DallatiaWidget extends AppWidgetProvider{
    // Always 0.
    public static final int COMPANION;

    static {
        COMPANION = 0;
    }

    @Override
    public final void onUpdate(Context context,AppWidgetManager manager,int[] ids){
        // Each getClass call throws NullPointerException on a null argument before any work is
        // done.
        context.getClass();
        manager.getClass();
        ids.getClass();
        // Asks the helper to redraw each given widget id in turn.
        for(int id:ids){DallatiaHelper.updateWidget(context,manager,id);}
     }
}
