/*
 * The user and its nested DetailsBean both implement Serializable, so the signed-in user can be
 * written out and read back as one object, details included. Every field is read-only through its
 * getter.
 */
package cn.alvarel.alvarel2s.response;

import java.io.Serializable;

/**
 * The signed-in user, as sign-in stores it: the school and user, and the student's details.
 */
public class UserInfoModel implements Serializable {

    private String school_code;
    private int user_id;
    private String name;
    private DetailsBean details;

    public String getSchool_code() {
        return school_code;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public DetailsBean getDetails() {
        return details;
    }

    /**
     * student_id, grade_id and class_id sit under details, not at the top level, so reading them
     * goes through getDetails() first.
     */
    public static class DetailsBean implements Serializable {
        private int student_id;
        private int grade_id;
        private int class_id;

        public int getStudent_id() {
            return student_id;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public int getClass_id() {
            return class_id;
        }
    }
}
