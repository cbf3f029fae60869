/*
 * One page of the student's exercises: list holds the rows for this page, and pagenation describes
 * the paging, using the paging type nested in WrongLianXiModel.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * One page of the student's assigned exercises, and how many there are in all.
 */
public class ExerciseListModel {

    private List<ListEntity> list;
    /**
     * The paging type is shared with WrongLianXiModel, so a change to it changes both replies.
     */
    private WrongLianXiModel.PagenationEntity pagenation;

    public List<ListEntity> getList() {
        return list;
    }

    public WrongLianXiModel.PagenationEntity getPagenation() {
        return pagenation;
    }

    public static class ListEntity {
        private String exercise_id;
        private String course_name;
        private String teacher_name;
        private String content;
        /**
         * Deadline kept as a long, the same type as the times in the detail model.
         */
        private long end_time;
        private int status_student;

        public String getExercise_id() {
            return exercise_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getContent() {
            return content;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getStatus_student() {
            return status_student;
        }
    }
}
