package app;

/**
 * Layout ids of the two custom dialogs (app.common.LoadingDialog and MessageDialog); the views
 * inside them are pinned in crm.app.ids.ViewIds.
 */
public final class Layouts {

    /**
     * The first constant is the LoadingDialog layout and the second the MessageDialog layout.
     */
    static public final int layout_custom_ios_progressbar = com.zenvonor.crm.R.layout.layout_custom_ios_progressbar;
    static public final int lay_custom_alert_dialog = com.zenvonor.crm.R.layout.lay_custom_alert_dialog;

}
