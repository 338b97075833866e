/*
 * Attaches count badges to views and shows a count by swapping in a prebuilt drawable for 1 to 9,
 * or a shared one for anything above 9. Each call swallows its own exceptions, so a null badge or
 * unparsable text just leaves the badge as it was.
 */
package kingdom.strategy.alexander.utils;

import android.content.Context;
import android.view.View;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkBadgeView;

public class NumberBadgeUtil {

    /**
     * Returns null if construction fails; the other methods catch the resulting exception.
     */
    public static WkBadgeView addBadgeToView(Context c, View target){
        WkBadgeView badge=null;
        try {
            badge = new WkBadgeView(c, target);
            badge.setBadgePosition(WkBadgeView.POSITION_TOP_RIGHT);
        } catch(Exception e){}
        return badge;
    }

    public static void setBadgeNumber(WkBadgeView badge, String sNumber){
        try {
            // Non-numeric text throws NumberFormatException here and the badge is left untouched.
            int number = Integer.parseInt(sNumber);
            // For example, 12 gets the n9p drawable; 0 and negative values set no background and
            // keep the previous one.
            if (number > 9)
                badge. setBackgroundResource(R. drawable.n9p);
                else if (number == 1)
                badge.setBackgroundResource(R. drawable.n1);
            else if (number == 2)
                badge.setBackgroundResource(R. drawable.n2);
            else if (number == 3)
                badge.setBackgroundResource(R. drawable.n3);
            else if (number == 4)
                badge.setBackgroundResource(R. drawable.n4);
            else if (number == 5)
                badge.setBackgroundResource(R. drawable.n5);
            else if (number == 6)
                badge.setBackgroundResource(R. drawable.n6);
            else if (number == 7)
                badge.setBackgroundResource(R. drawable.n7);
            else if (number == 8)
                badge.setBackgroundResource(R. drawable.n8);
            else if (number == 9)
                badge.setBackgroundResource(R. drawable.n9);
            badge.show();
            // Compares the text, not the parsed number, so only the exact string "0" hides the
            // badge after it was shown.
            if(sNumber.equals("0")){
                hideBadgeNumber(badge);
            }
        } catch (Exception e){}
    }

    public static void hideBadgeNumber(WkBadgeView badge){
        try {
            badge.hide();
        } catch(Exception e){}
    }

}
