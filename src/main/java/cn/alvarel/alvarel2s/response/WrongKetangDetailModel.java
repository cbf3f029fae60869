/*
 * Holds a lesson's title and the teacher's files, each kept only as a title and a file_key.
 * Nothing here fetches a file.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * A lesson's basic details: its title and the teacher's files.
 */
public class WrongKetangDetailModel {

    private String title;
    private List<FilesTeacherEntity> files_teacher;

    public String getTitle() {
        return title;
    }

    public List<FilesTeacherEntity> getFiles_teacher() {
        return files_teacher;
    }

    public static class FilesTeacherEntity {
        private String title;
        private String file_key;

        public String getTitle() {
            return title;
        }

        public String getFile_key() {
            return file_key;
        }
    }
}
