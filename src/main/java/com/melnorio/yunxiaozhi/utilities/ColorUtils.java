/*
 * Maps a name to one of nineteen color resources, so the same name always gets the same color. It
 * sums the character codes, takes the remainder by 19 and picks the resource for that remainder.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.content.Context;

import com.melnorio.yunxiaozhi.R;

public class ColorUtils {
    /**
     * The Context is used only to resolve the chosen color resource; the name must be non-null
     * since its length is read.
     */
    public static int getColor(Context context,String name){
        int name_sum=0;
        int color = 0;
        for (int i=0;i<name.length();i++)
        {
            char ch = name.charAt(i);
            // Example: "AB" sums to 65 + 66 = 131, and 131 % 19 = 17, so the result is color17; an
            // empty name sums to 0.
            name_sum+=ch;
        }
        int num=name_sum%19;
        // Remainders 1 to 18 select the colorN of the same number, while remainder 0 selects
        // color19, so all nineteen resources are reachable.
        switch (num){
            case 0:
                color = context.getResources().getColor(R.color.color19);
                break;
            case 1:
                color = context.getResources().getColor(R.color.color1);
                break;
            case 2:
                color = context.getResources().getColor(R.color.color2);
                break;
            case 3:
                color = context.getResources().getColor(R.color.color3);
                break;
            case 4:
                color = context.getResources().getColor(R.color.color4);
                break;
            case 5:
                color = context.getResources().getColor(R.color.color5);
                break;
            case 6:
                color = context.getResources().getColor(R.color.color6);
                break;
            case 7:
                color = context.getResources().getColor(R.color.color7);
                break;
            case 8:
                color = context.getResources().getColor(R.color.color8);
                break;
            case 9:
                color = context.getResources().getColor(R.color.color9);
                break;
            case 10:
                color = context.getResources().getColor(R.color.color10);
                break;
            case 11:
                color = context.getResources().getColor(R.color.color11);
                break;
            case 12:
                color = context.getResources().getColor(R.color.color12);
                break;
            case 13:
                color = context.getResources().getColor(R.color.color13);
                break;
            case 14:
                color = context.getResources().getColor(R.color.color14);
                break;
            case 15:
                color = context.getResources().getColor(R.color.color15);
                break;
            case 16:
                color = context.getResources().getColor(R.color.color16);
                break;
            case 17:
                color = context.getResources().getColor(R.color.color17);
                break;
            case 18:
                color = context.getResources().getColor(R.color.color18);
                break;
            // A sum of non-negative char codes gives a remainder in 0..18, so this branch is
            // reached only if the int sum overflows into a negative value.
            default:
                color = context.getResources().getColor(R.color.color11);
                break;
        }
        return color;
    }
}
