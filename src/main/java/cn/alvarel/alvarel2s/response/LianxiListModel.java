/*
 * Keeps one page of the exercise list as two read-only fields: a cursor and the rows. Each row
 * keeps what the server sent and computes nothing.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * A page of the student's exercises; last_id asks for the next page, -1 when there is none.
 */
public class LianxiListModel {

    private int last_id;
    private List<ListBean> list;

    public int getLast_id() {
        return last_id;
    }

    /**
     * Returns the held list itself, not a copy, so changes made to it change this page.
     */
    public List<ListBean> getList() {
        return list;
    }

    /** One row: the student's status is 6 not started, 3/4/1/8 running, 5 done. */
    public static class ListBean {
        private int exercise_id;
        private String content;
        private String course_name;
        private String teacher_name;
        private int type;
        private int question_num;
        private long start_time;
        private long end_time;
        /**
         * Four codes (3, 4, 1 and 8) all mean running, so a "running" test has to check every one
         * of them. A check for a single value would treat the other three as not running.
         */
        private int status;
        /**
         * right is an int, while score and question_score are strings, so parse the strings before
         * comparing them with it.
         */
        private int right;
        private int is_score;
        private String score;
        private String question_score;
        /**
         * if_evaluate is text, not a boolean, so compare its text.
         */
        private String if_evaluate;

        public int getExercise_id() {
            return exercise_id;
        }

        public String getContent() {
            return content;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public int getType() {
            return type;
        }

        public int getQuestion_num() {
            return question_num;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getStatus() {
            return status;
        }

        public int getRight() {
            return right;
        }

        public int getIs_score() {
            return is_score;
        }

        public String getScore() {
            return score;
        }

        public String getQuestion_score() {
            return question_score;
        }

        public String getIf_evaluate() {
            return if_evaluate;
        }
    }
}
