/*
 * Callback for rating dialog clicks, receiving the DialogInterface button constant after the
 * preference update.
 */
package au.com.dalrobex.apprate.v1;

public interface OnClickButtonListener {
    abstract void onClickButton(int which);
}
