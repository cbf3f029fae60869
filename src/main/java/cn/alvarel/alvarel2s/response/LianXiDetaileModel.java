/*
 * Keeps an exercise's detail in private fields that have getters only, so nothing in the class
 * changes a value once it is filled. The model and its nested ResourceBean both implement
 * Serializable, so the whole object can be serialized in one piece, attachments included. That
 * holds only while the lists held in resource and answer are themselves serializable.
 */
package cn.alvarel.alvarel2s.response;

import java.io.Serializable;
import java.util.List;

/**
 * One practice exercise (练习): its text, times (seconds), type (1 daily, 2 timed, 3 voice), its
 * status (1 not started, 2 running, 3 ended), the student's status in it, and its attachments.
 */
public class LianXiDetaileModel implements Serializable {

    private int exercise_id;
    private String content;
    /**
     * start_time and end_time are in seconds, as the class comment says. To compare them with the
     * clock, use System.currentTimeMillis() / 1000, not the raw milliseconds.
     */
    private long start_time;
    private long end_time;
    /**
     * status gives the state of the exercise as a whole (1, 2 or 3). The student's own progress is
     * kept apart in status_student, so read whichever of the two the check is about.
     */
    private int status;
    private int status_student;
    private String course_name;
    private String teacher_name;
    private int type;
    private int question_type;
    private int question_num;
    private int answer_show;
    private int exist_subject;
    private int exist_objective;
    private List<ResourceBean> resource;
    /**
     * The score is held as text, so the unscored case is a text test, "0".equals(getScore()).
     * Parse it before doing any arithmetic with it.
     */
    private String score;
    private List<String> answer;

    public int getExercise_id() {
        return exercise_id;
    }

    public String getContent() {
        return content;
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

    public int getStatus_student() {
        return status_student;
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

    public int getQuestion_type() {
        return question_type;
    }

    public int getQuestion_num() {
        return question_num;
    }

    public int getAnswer_show() {
        return answer_show;
    }

    public int getExist_subject() {
        return exist_subject;
    }

    public int getExist_objective() {
        return exist_objective;
    }

    public List<ResourceBean> getResource() {
        return resource;
    }

    /** The exercise's full score, "0" where it is not scored. */
    public String getScore() {
        return score;
    }

    /** The reference answer's pictures. */
    public List<String> getAnswer() {
        return answer;
    }

    /** An attachment: picture, word, pdf, ppt, excel, video or audio. */
    public static class ResourceBean implements Serializable {
        /**
         * file_size is text, not a number, so parse it before comparing or adding sizes.
         */
        private String file_type;
        private String title;
        private String file_size;
        private String file_key;
        private String sha1;

        public String getFile_type() {
            return file_type;
        }

        public String getTitle() {
            return title;
        }

        public String getFile_size() {
            return file_size;
        }

        public String getFile_key() {
            return file_key;
        }

        public String getSha1() {
            return sha1;
        }
    }
}
