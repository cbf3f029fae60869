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

    public static class QuestionBean implements Serializable {
        private int type_id;
        private List<DetailsBean> details;

        public int getType_id() {
            return type_id;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        public static class DetailsBean implements Serializable {
            private List<ZipiList> zipiLists;
            private List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> answer_list;
            private int typeid;
            private int question_item_id;
            private String number;
            private String uuid;
            private String option;
            private String answer;
            private String my_answer;
            private String is_right;
            private String voice_key;
            private String voice_size;
            private String if_evaluate;
            private String my_score;
            private String score;
            private String weike;
            private List<ChildBean> child;

            public DetailsBean(List<ZipiList> zipiLists,
                               List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> answer_list,
                               int typeid, int question_item_id, String number, String uuid, String option,
                               String answer, String my_answer, String is_right, String voice_key,
                               String voice_size, String if_evaluate, String my_score, String score,
                               String weike, List<ChildBean> child) {
                this.zipiLists = zipiLists;
                this.answer_list = answer_list;
                this.typeid = typeid;
                this.question_item_id = question_item_id;
                this.number = number;
                this.uuid = uuid;
                this.option = option;
                this.answer = answer;
                this.my_answer = my_answer;
                this.is_right = is_right;
                this.voice_key = voice_key;
                this.voice_size = voice_size;
                this.if_evaluate = if_evaluate;
                this.my_score = my_score;
                this.score = score;
                this.weike = weike;
                this.child = child;
            }

            public List<ZipiList> getZipiLists() {
                return zipiLists;
            }

            public int getTypeid() {
                return typeid;
            }

            public int getQuestion_item_id() {
                return question_item_id;
            }

            public String getNumber() {
                return number;
            }

            public String getUuid() {
                return uuid;
            }

            public String getOption() {
                return option;
            }

            public String getAnswer() {
                return answer;
            }

            public String getMy_answer() {
                return my_answer;
            }

            public String getIs_right() {
                return is_right;
            }

            public String getVoice_key() {
                return voice_key;
            }

            public String getVoice_size() {
                return voice_size;
            }

            public String getIf_evaluate() {
                return if_evaluate;
            }

            public String getMy_score() {
                return my_score;
            }

            public void setMy_score(String my_score) {
                this.my_score = my_score;
            }

            public String getScore() {
                return score;
            }

            public String getWeike() {
                return weike;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            /** A sub-question. */
            public static class ChildBean extends LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean {
            }

            /** One mark option: its colour (3 对, 2 半对, 1 错), its text and whether it is picked. */
            public static class ZipiList implements Serializable {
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

                public void setSelect(boolean select) {
                    this.select = select;
                }
            }
        }
    }
}
