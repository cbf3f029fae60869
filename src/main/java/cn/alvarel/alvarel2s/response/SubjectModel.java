package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * An exercise's questions, with its shared stem where it has one, and the student's answer to
 * each.
 */
public class SubjectModel {

    /**
     * Holds a value only where the exercise has a shared stem; check it before showing.
     */
    private String stem;
    private List<ListEntity> list;

    public String getStem() {
        return stem;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        /**
         * number is an int here, while the answer models carry question numbers as Strings.
         */
        private int number;
        private String type_name;
        private String content;
        private String answer;

        public int getNumber() {
            return number;
        }

        public String getType_name() {
            return type_name;
        }

        public String getContent() {
            return content;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
