package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * The wrong questions of one practice or exam: each with the key and the student's answer.
 */
public class ErrorLianXiReviseModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        /**
         * A number the server leaves out reads as 0, and a missing string reads as null.
         */
        private int number;
        private String content;
        private String answer;
        private String my_answer;

        public int getNumber() {
            return number;
        }

        public String getContent() {
            return content;
        }

        public String getAnswer() {
            return answer;
        }

        public String getMy_answer() {
            return my_answer;
        }
    }
}
