package cn.alvarel.alvarel2s.response;

/**
 * One choice of a filter strip: its id, its name, and whether it is the chosen one.
 */
public class ExStatussModel {

    private int id;
    private String name;
    /**
     * The only field that can change. Id and name are fixed at construction.
     */
    private boolean selected;

    public ExStatussModel(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
