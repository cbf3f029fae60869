/*
 * One exercise's details, read only through getters. Being Serializable lets it travel in a
 * Bundle, as the stem page does under "model". The nested resource entries are Serializable too,
 * which is needed because serialization writes the whole object graph.
 */
package cn.alvarel.alvarel2s.response;

import java.io.Serializable;
import java.util.List;

/**
 * An assigned exercise as exercise/info gives it: its teacher, content, dates and resources, its
 * state and the signed-in student's state and answer pictures.
 */
public class ExDetailModel implements Serializable {

    private String teacher_name;
    private String avatar;
    private int sex;
    private String content;
    private long created;
    private long start_time;
    private long end_time;
    private int status;
    private int if_show;
    /**
     * The signed-in student's own state, kept apart from the exercise's status above.
     */
    private int status_student;
    private int exist_late;
    private int need_correct;
    private int have_stem;
    private List<ResourceBean> resource;
    /**
     * Answer pictures as stored-file keys; the stem page turns them into image URLs and allows for
     * null or an empty list.
     */
    private List<String> answer;

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public String getContent() {
        return content;
    }

    public long getCreated() {
        return created;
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

    public int getIf_show() {
        return if_show;
    }

    public int getStatus_student() {
        return status_student;
    }

    public int getExist_late() {
        return exist_late;
    }

    public int getNeed_correct() {
        return need_correct;
    }

    public int getHave_stem() {
        return have_stem;
    }

    public List<ResourceBean> getResource() {
        return resource;
    }

    public List<String> getAnswer() {
        return answer;
    }

    /**
     * Names a stored file by its key, along with its type, title, SHA-1 digest and size.
     */
    public static class ResourceBean implements Serializable {
        private String file_type;
        private String file_key;
        private String title;
        private String sha1;
        private int file_size;

        public String getFile_type() {
            return file_type;
        }

        public String getFile_key() {
            return file_key;
        }

        public String getTitle() {
            return title;
        }

        public String getSha1() {
            return sha1;
        }

        public int getFile_size() {
            return file_size;
        }
    }
}
