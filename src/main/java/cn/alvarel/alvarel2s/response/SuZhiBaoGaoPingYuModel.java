package cn.alvarel.alvarel2s.response;

/**
 * The quality report's two comments: the parent's and the student's.
 */
public class SuZhiBaoGaoPingYuModel {

    /**
     * opinion is the parent's comment; student_opinion is the student's.
     */
    private String opinion;
    private String student_opinion;

    public String getOpinion() {
        return opinion;
    }

    public String getStudent_opinion() {
        return student_opinion;
    }
}
