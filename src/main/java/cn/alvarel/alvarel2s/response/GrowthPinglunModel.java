/*
 * The comment list of one growth record, read through getters; each entry holds the commenter's
 * name, sex, avatar, text and creation time.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * The comments on one growth record.
 */
public class GrowthPinglunModel {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String name;
        private int sex;
        private String avatar;
        private String content;
        /**
         * created is a String here, not a long as in other replies, so it is shown or parsed as
         * text.
         */
        private String created;

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getCreated() {
            return created;
        }
    }
}
