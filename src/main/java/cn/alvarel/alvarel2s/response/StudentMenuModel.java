package cn.alvarel.alvarel2s.response;

import java.io.Serializable;

/**
 * The student's menu: what is studied, with its courses.
 */
public class StudentMenuModel {

    public static class StudiesEntity {

        public static class CourseEntity implements Serializable {
            private int course_id;
            private String course_name;

            public int getCourse_id() {
                return course_id;
            }

            public String getCourse_name() {
                return course_name;
            }
        }
    }
}
