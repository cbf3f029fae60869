/*
 * Keeps the menu as fields with getters only: studies groups courses under a name, and beside it
 * are single ids for the term, semester, task, exam paper and lesson. Only CourseEntity implements
 * Serializable, so a single course can be handed on, for example as an Android Intent extra. The
 * enclosing StudentMenuModel and StudiesEntity cannot be passed that way.
 */
package cn.alvarel.alvarel2s.response;

import java.io.Serializable;
import java.util.List;

/**
 * The student's menu: what is studied, with its courses, and the term, evaluation task, exam paper
 * and lesson that the other features open on.
 */
public class StudentMenuModel {

    private List<StudiesEntity> studies;
    private int term_id;
    private int semester_id;
    /**
     * task_id and lesson_uuid are strings, while the other ids are ints.
     */
    private String task_id;
    private int exam_paper_id;
    private String lesson_uuid;

    public List<StudiesEntity> getStudies() {
        return studies;
    }

    public int getTerm_id() {
        return term_id;
    }

    public int getSemester_id() {
        return semester_id;
    }

    public String getTask_id() {
        return task_id;
    }

    public int getExam_paper_id() {
        return exam_paper_id;
    }

    public String getLesson_uuid() {
        return lesson_uuid;
    }

    public static class StudiesEntity {
        private String name;
        private List<CourseEntity> course;

        public String getName() {
            return name;
        }

        public List<CourseEntity> getCourse() {
            return course;
        }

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
