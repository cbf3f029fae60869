package cn.alvarel.alvarel2s.response;

/**
 * The self-marking state of one row of the question list: the question's number, the mark's
 * colour and score so far, its type and whether it is a question to mark (not a group's header).
 */
public class LianxiErrorDataTypeModel {

    private String number;
    private int color;
    private String score;
    private int typeid;
    private boolean chil;

    /**
     * number, typeid and chil are fixed here; only color and score change afterwards, through the
     * setters, as the student marks.
     */
    public LianxiErrorDataTypeModel(String number, int color, String score, int typeid, boolean chil) {
        this.number = number;
        this.color = color;
        this.score = score;
        this.typeid = typeid;
        this.chil = chil;
    }

    public String getNumber() {
        return number;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getTypeid() {
        return typeid;
    }

    /**
     * Rows where this is false are group headers and take no mark.
     */
    public boolean isChil() {
        return chil;
    }
}
