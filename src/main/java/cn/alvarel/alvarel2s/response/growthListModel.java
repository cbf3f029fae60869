/*
 * Holds one page of growth records: the rows, plus a pagination block with the cursor and two
 * totals. Server fields have getters only. expand is the one field with a setter; it lives only on
 * the client and folds or unfolds a record's text. Each row nests its attachments and the names of
 * those who praised it.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * One page of growth records (个性发展记录), with the paging cursor and the counts.
 */
public class growthListModel {

    private List<ListBean> list;
    private PagenationBean pagenation;

    public List<ListBean> getList() {
        return list;
    }

    public PagenationBean getPagenation() {
        return pagenation;
    }

    public static class PagenationBean {
        /** The cursor for the next page; -1 when there is none. */
        private int last_id;
        /**
         * show_total and recommend_total are separate fields from list, so they are not tied to
         * getList().size().
         */
        private int show_total;
        private int recommend_total;

        public int getLast_id() {
            return last_id;
        }

        public int getShow_total() {
            return show_total;
        }

        public int getRecommend_total() {
            return recommend_total;
        }
    }

    public static class ListBean {
        private int id;
        private int student_id;
        private String student_name;
        private int sex;
        private String avatar;
        /**
         * created is text here, unlike the long timestamps in the other list models.
         */
        private String created;
        private int recommend;
        private String label_name;
        private String sub_label_name;
        private String content;
        /** Picture keys, comma separated. */
        private String pics;
        private String source;
        private List<AttachmentBean> attachment;
        /**
         * comment_total and praise_total are sent as counts of their own. praise_total is not
         * taken from praise_names.size().
         */
        private int comment_total;
        private int comment_index_id;
        private int praise_total;
        private List<PraiseNamesBean> praise_names;
        /** Shown in full (收起) rather than folded to four lines (全文); kept on the client. */
        private boolean expand;

        public int getId() {
            return id;
        }

        public int getStudent_id() {
            return student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCreated() {
            return created;
        }

        public int getRecommend() {
            return recommend;
        }

        public String getLabel_name() {
            return label_name;
        }

        public String getSub_label_name() {
            return sub_label_name;
        }

        public String getContent() {
            return content;
        }

        /**
         * The keys come back as one string. For example, "k1,k2".split(",") gives the two keys k1
         * and k2.
         */
        public String getPics() {
            return pics;
        }

        public String getSource() {
            return source;
        }

        public List<AttachmentBean> getAttachment() {
            return attachment;
        }

        public int getComment_total() {
            return comment_total;
        }

        public int getComment_index_id() {
            return comment_index_id;
        }

        public int getPraise_total() {
            return praise_total;
        }

        public List<PraiseNamesBean> getPraise_names() {
            return praise_names;
        }

        public boolean isExpand() {
            return expand;
        }

        /**
         * The flag lives in the row object. Rows rebuilt from a reload start with the default
         * false, so every record comes back folded.
         */
        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public static class AttachmentBean {
            private String name;
            /** word, ppt, pdf or another type. */
            private String file_type;
            private String key;
            private String uuid;

            public String getName() {
                return name;
            }

            public String getFile_type() {
                return file_type;
            }

            public String getKey() {
                return key;
            }

            public String getUuid() {
                return uuid;
            }
        }

        public static class PraiseNamesBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
