package org.belrito.iris.widget;

import android.appwidget.AppWidgetProvider;

/**
 * Home-screen widget for the call features; the app updates it through AppHelper.updateWidget.
 */
public class CallFeatureWidgetProvider extends AppWidgetProvider {
}
