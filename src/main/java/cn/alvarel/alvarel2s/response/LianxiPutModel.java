package cn.alvarel.alvarel2s.response;

/**
 * One answer sent with exercise_new/set_answer: the question, the chosen option letters or "1"/"0",
 * and for a voice answer its uploaded file and length in seconds.
 */
public class LianxiPutModel {

    private int question_item_id;
    private String number;
    private String answer;
    private String url;
    private int size;

    /**
     * size is the voice length in seconds, not bytes; answer holds the letters or "1"/"0" as text.
     */
    public LianxiPutModel(int question_item_id, String number, String answer, String url, int size) {
        this.question_item_id = question_item_id;
        this.number = number;
        this.answer = answer;
        this.url = url;
        this.size = size;
    }

    public String getAnswer() {
        return answer;
    }
}
