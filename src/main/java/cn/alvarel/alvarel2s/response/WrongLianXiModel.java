/*
 * Unlike WrongKaoshiModel, which pages by a last_id cursor, this page carries page and total
 * numbers. Each row lists the numbers of its wrong questions, each with a colour.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * One page of the practices with wrong questions, and where the paging stands.
 */
public class WrongLianXiModel {

    private List<ListEntity> list;
    private PagenationEntity pagenation;

    public List<ListEntity> getList() {
        return list;
    }

    public PagenationEntity getPagenation() {
        return pagenation;
    }

    public static class PagenationEntity {
        /**
         * page and total are kept exactly as sent. The class computes nothing from them.
         */
        private int page;
        private int total;

        public int getPage() {
            return page;
        }

        public int getTotal() {
            return total;
        }
    }

    public static class ListEntity {
        private int exercise_id;
        private String content;
        private long created;
        private List<ErrNumbersEntity> err_numbers;

        public int getExercise_id() {
            return exercise_id;
        }

        public String getContent() {
            return content;
        }

        public long getCreated() {
            return created;
        }

        public List<ErrNumbersEntity> getErr_numbers() {
            return err_numbers;
        }

        /** A wrong question's number; color 1 is wholly wrong, 2 partly right. */
        public static class ErrNumbersEntity {
            /**
             * number is kept as text, as sent, and is not parsed.
             */
            private String number;
            private int color;

            public String getNumber() {
                return number;
            }

            public int getColor() {
                return color;
            }
        }
    }
}
