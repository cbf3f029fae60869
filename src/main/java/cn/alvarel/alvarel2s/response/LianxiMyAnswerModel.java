/*
 * Keeps the student's answer sheet as a tree: groups by kind (QuestionBean), then questions
 * (DetailsBean), then sub-questions (ChildBean). DetailsBean and ChildBean share their fields
 * through Item. Every type in the tree implements Serializable, so the whole sheet can be
 * serialized in one piece. Two values are meant to change on the client: Answer_List.setIs_select
 * marks an option as chosen, and Item.setMy_score sets a score.
 */
package cn.alvarel.alvarel2s.response;

import java.io.Serializable;
import java.util.List;

/**
 * The student's answers to one exercise: the status (3 not answered, 1 waiting for the teacher,
 * 4 to correct, 8 to self-mark, 5 done), the time spent (seconds), the counts and rate or score,
 * and each question with the student's answer.
 */
public class LianxiMyAnswerModel implements Serializable {

    private int status;
    /**
     * size is the time spent in seconds. For example, 125 shows as 125 / 60 = 2 minutes and 125 %
     * 60 = 5 seconds.
     */
    private int size;
    private int question_count;
    /**
     * question_count, right_count and err_count are separate fields. Nothing here checks that they
     * add up.
     */
    private int right_count;
    private int err_count;
    /**
     * is_score sits next to both percentage and student_score, and the class does not choose
     * between them.
     */
    private int is_score;
    private String percentage;
    private String student_score;
    private List<QuestionBean> question;
    private String score;
    /**
     * correct holds picture addresses as plain strings, and the class does nothing with them.
     */
    private List<String> correct;
    private SubjectBean subject;

    public int getStatus() {
        return status;
    }

    public int getSize() {
        return size;
    }

    public int getQuestion_count() {
        return question_count;
    }

    public int getRight_count() {
        return right_count;
    }

    public int getErr_count() {
        return err_count;
    }

    public int getIs_score() {
        return is_score;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getStudent_score() {
        return student_score;
    }

    public List<QuestionBean> getQuestion() {
        return question;
    }

    /** The full score. */
    public String getScore() {
        return score;
    }

    /** The correction's pictures. */
    public List<String> getCorrect() {
        return correct;
    }

    public SubjectBean getSubject() {
        return subject;
    }

    /** The pictures of the subjective answers. */
    public static class SubjectBean implements Serializable {
        /**
         * Holds one entry per uploaded picture. In each entry postil is "" until the teacher marks
         * it up, so test postil for empty and show original in that case.
         */
        private List<AnswerBean> answer;

        public List<AnswerBean> getAnswer() {
            return answer;
        }

        /** One picture as uploaded, and as marked up by the teacher ("" while not marked up). */
        public static class AnswerBean implements Serializable {
            private String original;
            private String postil;

            public String getOriginal() {
                return original;
            }

            public String getPostil() {
                return postil;
            }
        }
    }

    /** The questions of one kind: type_id 1 choice, 2 true/false, 3 and 4 subjective. */
    public static class QuestionBean implements Serializable {
        /**
         * type_id is the kind shared by every question in details.
         */
        private int type_id;
        private List<DetailsBean> details;

        public int getType_id() {
            return type_id;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        /** What a question and a sub-question both have: answer is the key, my_answer the student's. */
        public static class Item implements Serializable {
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

            /**
             * This no-argument constructor is what ChildBean's implicit constructor calls, so that
             * path leaves all fields at their defaults.
             */
            Item() {
            }

            /**
             * This constructor and Item() are package-private, so only classes in this package can
             * build an Item with values. LianxiMyAnswerZipiModel relies on that when it reuses
             * Item.
             */
            Item(int question_item_id, String number, String uuid, String option, String answer, String my_answer,
                 String is_right, String voice_key, String voice_size, String if_evaluate, String my_score,
                 String score, String weike) {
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

            /**
             * my_score is the only field of Item that can change after construction.
             */
            public void setMy_score(String my_score) {
                this.my_score = my_score;
            }

            public String getScore() {
                return score;
            }

            public String getWeike() {
                return weike;
            }
        }

        /** One question, with the options shown while answering and its sub-questions. */
        public static class DetailsBean extends Item {
            /**
             * answer_list holds the options shown while answering. Each option's selection changes
             * through setIs_select.
             */
            private List<Answer_List> answer_list;
            /**
             * The constructor takes typeid on its own, so it is whatever the caller passes. It is
             * not read from the enclosing QuestionBean's type_id.
             */
            private int typeid;
            private List<ChildBean> child;

            /**
             * The arguments come in this order: answer_list and typeid first, then Item's thirteen
             * values in Item's own order, then child last. Many neighbouring parameters are
             * Strings, such as answer and my_answer, so swapping two of them still compiles.
             */
            public DetailsBean(List<Answer_List> answer_list, int typeid, int question_item_id, String number,
                               String uuid, String option, String answer, String my_answer, String is_right,
                               String voice_key, String voice_size, String if_evaluate, String my_score,
                               String score, String weike, List<ChildBean> child) {
                // Hands the shared values to Item, so the getters inherited from Item return them.
                super(question_item_id, number, uuid, option, answer, my_answer, is_right, voice_key, voice_size,
                        if_evaluate, my_score, score, weike);
                this.answer_list = answer_list;
                this.typeid = typeid;
                this.child = child;
            }

            public List<Answer_List> getAnswer_list() {
                return answer_list;
            }

            public int getTypeid() {
                return typeid;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            /** A sub-question. */
            public static class ChildBean extends Item {
            }

            /** One option: its letter (or "1"/"0") and whether it is chosen. */
            public static class Answer_List implements Serializable {
                private String text;
                /**
                 * is_select starts as the value given to the constructor. Afterwards only
                 * setIs_select changes it.
                 */
                private boolean is_select;

                public Answer_List(String text, boolean is_select) {
                    this.text = text;
                    this.is_select = is_select;
                }

                public String getText() {
                    return text;
                }

                public boolean isIs_select() {
                    return is_select;
                }

                public void setIs_select(boolean is_select) {
                    this.is_select = is_select;
                }
            }
        }
    }
}
