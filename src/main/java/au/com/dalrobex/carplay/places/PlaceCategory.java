/*
 * Immutable value that pairs a category's display name and category string with an int drawable.
 * It is built only through create because the constructor is private, and its getters return the
 * stored fields unchanged.
 */
package au.com.dalrobex.carplay.places;

public class PlaceCategory {
    private final String mDisplayName;
    private final String mCategory;
    private final int mDrawable;

    public static PlaceCategory create(String displayName, String category, int drawable) {
        return new PlaceCategory(displayName, category, drawable);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getCategory() {
        return mCategory;
    }

    public int getmDrawable() {
        return mDrawable;
    }

    private PlaceCategory(String mDisplayName, String mCategory, int mDrawable) {
        this.mDisplayName = mDisplayName;
        this.mCategory = mCategory;
        this.mDrawable = mDrawable;
    }
}
