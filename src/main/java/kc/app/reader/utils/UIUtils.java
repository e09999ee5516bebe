/*
 * Converts between dp and px with the display density, and uses reflection to turn off shifting
 * mode in a BottomNavigationView. The conversions return -1 for a null context. The rounding
 * variants add 0.5 before truncating, so they round to the nearest whole value but still return a
 * float.
 */
package kc.app.reader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;

import java.lang.reflect.Field;

public class UIUtils {
    /**
     * Example: at density 2.0, 16 dp gives 32 px.
     */
    public static float dpToPx(final Context ctx, final float dp) {
        if (ctx == null)
            return -1;
        return dp * ctx.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(final Context ctx, final float px) {
        if (ctx == null)
            return -1;
        return px / ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Example: 10.4 px gives 10 and 10.5 gives 11. With a null context, -1 becomes (int)(-0.5),
     * which is 0.
     */
    public static float dpToPxInt(final Context ctx, final float dp) {
        return (int) (dpToPx(ctx, dp) + 0.5f);
    }

    /**
     * Rounds to the nearest value: 2.3 dp gives 2 and 2.6 gives 3.
     */
    public static float pxToDpCeilInt(final Context ctx, final float px) {
        return (int) (pxToDp(ctx, px) + 0.5f);
    }

    public static void showWarning(Context context) {
    }

    @SuppressLint("RestrictedApi")
    public static void removeShiftMode(BottomNavigationView view) {
        // Assumes the first child is the menu view; any other view type fails the cast.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // Reads the private mShiftingMode field by reflection. If the support library has no
            // such field, the catch logs it and no item is changed.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Restores the accessibility flag after the write.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }
}
