/*
 * Decides whether a week number falls within a week specification such as "1-12,14-16" or "18".
 * Commas separate items, and each item is either an inclusive range a-b or a single week.
 */
package com.melnorio.yunxiaozhi.utilities;

public class GetWeekNumber {
    //判断周次字符串中是否包含指定周
    public static boolean getShowWeekNumber(String week,int defweek){
        //格式示例：1-12,14-16；3-6,8；18
        week=week.replace(" ","");//删除字符串中的空格
        // Spaces are removed first. With a comma, items are checked in turn and the first match
        // returns true; e.g. week 15 against "1-12,14-16" matches the second item, while week 13
        // matches none.
        if(week.contains(",")){
            //多个条件
            String [] weeks=week.split(",");//以逗号分割为数组
            for(int i=0;i<weeks.length;i++){
                if(weeks[i].contains("-")){
                    //范围比较
                    String [] weekSplit=weeks[i].split("-");
                    // Integer.parseInt throws NumberFormatException for any bound that is not
                    // plain digits.
                    if(defweek>=Integer.parseInt(weekSplit[0])&&defweek<=Integer.parseInt(weekSplit[1])){
                        System.out.println(Integer.parseInt(weekSplit[0])+" "+Integer.parseInt(weekSplit[1]));
                        return true;
                    }
                }else{
                    //个位比较  18=18
                    if(defweek==Integer.parseInt(weeks[i])){
                        return true;
                    }
                }
            }
        }else{
            //一个条件时
            if(week.contains("-")){
                //一个范围的数值
                String [] weekSplit=week.split("-");
                System.out.println(Integer.parseInt(weekSplit[0])+" "+Integer.parseInt(weekSplit[1]));
                if(defweek>=Integer.parseInt(weekSplit[0])&&defweek<=Integer.parseInt(weekSplit[1])){
                    return true;
                }
            }else{
                //个位比较  18=18
                if(defweek==Integer.parseInt(week)){
                    return true;
                }
            }
        }
        return false;
    }
}
