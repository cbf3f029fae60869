/*
 * Reuses LianxiMyAnswerModel's SubjectBean, Item, Answer_List and ChildBean, so any change to
 * those types changes this model as well. Its DetailsBean extends Item directly and is not a
 * subclass of LianxiMyAnswerModel's DetailsBean. The two are siblings, so neither can be passed
 * where the other is expected.
 */
package cn.alvarel.alvarel2s.response;

import java.io.Serializable;
import java.util.List;

/**
 * exercise_new/my_answers read for self-marking (自批): the same answer as LianxiMyAnswerModel,
 * whose rows also carry the mark options (对/半对/错) the student picks from.
 */
public class LianxiMyAnswerZipiModel implements Serializable {

    private int size;
    private int is_score;
    private int question_count;
    private int right_count;
    private String student_score;
    private List<String> correct;
    /**
     * Uses the same type as LianxiMyAnswerModel.subject, so both answers' pictures are read the
     * same way.
     */
    private LianxiMyAnswerModel.SubjectBean subject;
    private List<QuestionBean> question;

    public int getSize() {
        return size;
    }

    public int getIs_score() {
        return is_score;
    }

    public int getQuestion_count() {
        return question_count;
    }

    public int getRight_count() {
        return right_count;
    }

    public String getStudent_score() {
        return student_score;
    }

    public List<String> getCorrect() {
        return correct;
    }

    public LianxiMyAnswerModel.SubjectBean getSubject() {
        return subject;
    }

    public List<QuestionBean> getQuestion() {
        return question;
    }

    /**
     * Has the same shape as LianxiMyAnswerModel.QuestionBean but is a separate type, because its
     * details hold this file's DetailsBean, which adds the mark options.
     */
    public static class QuestionBean implements Serializable {
        private int type_id;
        private List<DetailsBean> details;

        public int getType_id() {
            return type_id;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        public static class DetailsBean extends LianxiMyAnswerModel.QuestionBean.Item {
            /**
             * The class does not keep only one option selected. A caller that wants a single pick
             * must clear the other entries' select itself.
             */
            private List<ZipiList> zipiLists;
            private List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> answer_list;
            private int typeid;
            /**
             * This file's ChildBean extends LianxiMyAnswerModel's ChildBean. A child from here is
             * therefore accepted wherever the other model's ChildBean is expected, but the reverse
             * does not hold.
             */
            private List<ChildBean> child;

            /**
             * The arguments come in this order: zipiLists first, then answer_list and typeid, then
             * Item's thirteen values in Item's order, then child.
             */
            public DetailsBean(List<ZipiList> zipiLists,
                               List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> answer_list,
                               int typeid, int question_item_id, String number, String uuid, String option,
                               String answer, String my_answer, String is_right, String voice_key,
                               String voice_size, String if_evaluate, String my_score, String score,
                               String weike, List<ChildBean> child) {
                // Calls Item's package-private constructor, which is allowed because this class is
                // in the same package.
                super(question_item_id, number, uuid, option, answer, my_answer, is_right, voice_key, voice_size,
                        if_evaluate, my_score, score, weike);
                this.zipiLists = zipiLists;
                this.answer_list = answer_list;
                this.typeid = typeid;
                this.child = child;
            }

            public List<ZipiList> getZipiLists() {
                return zipiLists;
            }

            public int getTypeid() {
                return typeid;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            /** A sub-question. */
            public static class ChildBean extends LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean {
            }

            /** One mark option: its colour (3 对, 2 半对, 1 错), its text and whether it is picked. */
            public static class ZipiList implements Serializable {
                /**
                 * These colour codes (3, 2, 1) are the ones LianxiErrorDataModel sends. That class
                 * also has 0 for no mark, which has no option here.
                 */
                private int color;
                private String colortex;
                private boolean select;

                public ZipiList(int color, String colortex, boolean select) {
                    this.color = color;
                    this.colortex = colortex;
                    this.select = select;
                }

                public int getColor() {
                    return color;
                }

                public String getColortex() {
                    return colortex;
                }

                public boolean isSelect() {
                    return select;
                }

                /**
                 * select is the only field of ZipiList that can change after construction.
                 */
                public void setSelect(boolean select) {
                    this.select = select;
                }
            }
        }
    }
}
