package cn.alvarel.alvarel2s.response;

/**
 * One self-marked question as sent to exercise_new/marking_myself: its number, the mark's colour
 * (3 right, 2 half right, 1 wrong, 0 none) and the score given ("" where none).
 */
public class LianxiErrorDataModel {

    private String number;
    private int color;
    private String score;

    /**
     * Values are stored as given; nothing here checks that color is 0 to 3 or that score fits the
     * full score.
     */
    public LianxiErrorDataModel(String number, int color, String score) {
        this.number = number;
        this.color = color;
        this.score = score;
    }

    public int getColor() {
        return color;
    }

    public String getScore() {
        return score;
    }
}
