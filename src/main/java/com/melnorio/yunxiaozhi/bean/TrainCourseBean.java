/*
 * Holds one training course's details plus a 20-slot array of week flags. The flags are filled by
 * parsing a week string such as "1-4,6" and are read back one week at a time through a 1-based
 * lookup. The constructor starts every flag as false. setShowWeekNumber only ever sets flags to
 * true, so calling it twice merges both week sets instead of replacing the first.
 */
package com.melnorio.yunxiaozhi.bean;

public class TrainCourseBean {
    String course_id;  // 课程编号
    String train_name; // 课程名称
    int train_credit;  // 学分
    String train_class; // 上课班级
    String train_weekly; // 上课周次
    String train_teacher; // 教师
    /**
     * Slot i stands for week i+1, so the array covers weeks 1 to 20.
     */
    boolean[] showWeekNumber; // 判断哪一周有课

    public TrainCourseBean(String course_id, String train_name, int train_credit, String train_class, String train_weekly, String train_teacher) {
        this.course_id = course_id;
        this.train_name = train_name;
        this.train_credit = train_credit;
        this.train_class = train_class;
        this.train_weekly = train_weekly;
        this.train_teacher = train_teacher;
        // The size is fixed at 20, so any week above 20 passed to the parser or the lookup throws
        // ArrayIndexOutOfBoundsException.
        this.showWeekNumber = new boolean[20];

    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getTrain_name() {
        return train_name;
    }

    public void setTrain_name(String train_name) {
        this.train_name = train_name;
    }

    public int getTrain_credit() {
        return train_credit;
    }

    public void setTrain_credit(int train_credit) {
        this.train_credit = train_credit;
    }

    public String getTrain_class() {
        return train_class;
    }

    public void setTrain_class(String train_class) {
        this.train_class = train_class;
    }

    public String getTrain_weekly() {
        return train_weekly;
    }

    public void setTrain_weekly(String train_weekly) {
        this.train_weekly = train_weekly;
    }

    public String getTrain_teacher() {
        return train_teacher;
    }

    public void setTrain_teacher(String train_teacher) {
        this.train_teacher = train_teacher;
    }

    /**
     * index is 1-based: getWeekNumber(1) reads slot 0. An index of 0 or above 20 throws.
     */
    public boolean getWeekNumber(int index){
        return showWeekNumber[index-1];
    }

    /**
     * Each comma-separated item is either a single week or an inclusive range. For "1-3,5", the
     * item "1-3" sets slots 0, 1 and 2, and "5" sets slot 4. Integer.parseInt does not trim, so "
     * 5" throws NumberFormatException, and a null week throws NullPointerException.
     */
    public void setShowWeekNumber(String week){
        if (week.contains(",")){
            for (String s:week.split(",")){
                if (s.contains("-")){
                    String[] n =s.split("-");
                    // The loop runs from slot n[0]-1 up to slot n[1]-1 inclusive. A reversed range
                    // such as "5-3" sets nothing.
                    for (int i=Integer.parseInt(n[0])-1;i<Integer.parseInt(n[1]);i++){
                        showWeekNumber[i]=true;
                    }

                }else {
                    showWeekNumber[Integer.parseInt(s)-1]=true;
                }
            }
        }else {
            if (week.contains("-")){
                String[] n =week.split("-");
                for (int i=Integer.parseInt(n[0])-1;i<Integer.parseInt(n[1]);i++){
                    showWeekNumber[i]=true;
                }
            }else {
                showWeekNumber[Integer.parseInt(week)-1]=true;
            }
        }
    }







}
