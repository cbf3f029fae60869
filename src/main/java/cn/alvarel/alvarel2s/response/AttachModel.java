/*
 * Attachment records that are filled only through setters and have no getters. Their private
 * values can be read only by reflection, for example by a serializer that builds the request body.
 */
package cn.alvarel.alvarel2s.response;

/**
 * Attachments recorded with attachment/add_batch.
 */
public class AttachModel {

    /** One stored file: its key, kind (2 picture), type, name, size (KB), play time and order. */
    public static class AttachmentEntity {
        private String attach;
        /**
         * Kind 2 marks a picture; no other kind is named here.
         */
        private int filekind;
        private String filetype;
        private String filename;
        /**
         * A whole number of KB, so sizes below 1 KB cannot be told apart unless rounded first.
         */
        private int filesize;
        private int playtime;
        private int sort;

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public void setFilekind(int filekind) {
            this.filekind = filekind;
        }

        public void setFiletype(String filetype) {
            this.filetype = filetype;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setFilesize(int filesize) {
            this.filesize = filesize;
        }

        public void setPlaytime(int playtime) {
            this.playtime = playtime;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }
}
