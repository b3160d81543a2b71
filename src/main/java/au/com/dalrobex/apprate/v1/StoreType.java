/*
 * Selects which store intent DialogManager's positive button builds.
 */
package au.com.dalrobex.apprate.v1;

public enum StoreType {
    GOOGLEPLAY, AMAZON
}
