package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * One page of the exam papers with wrong questions; last_id is the cursor of the next page, -1 at
 * the end.
 */
public class WrongKaoshiModel {

    private List<ListBean> list;
    /**
     * The cursor sits in pagenation here, not on the page itself as in LianxiListModel.
     */
    private PagenationBean pagenation;

    public List<ListBean> getList() {
        return list;
    }

    public PagenationBean getPagenation() {
        return pagenation;
    }

    public static class PagenationBean {
        private int last_id;

        public int getLast_id() {
            return last_id;
        }
    }

    public static class ListBean {
        private int exam_paper_id;
        private String name;
        private long date;
        private int err_num;

        public int getExam_paper_id() {
            return exam_paper_id;
        }

        public String getName() {
            return name;
        }

        public long getDate() {
            return date;
        }

        public int getErr_num() {
            return err_num;
        }
    }
}
