package cn.alvarel.alvarel2s.response;

/**
 * One entry of a filter: its id, name and whether it is chosen.
 */
public class ExStatussModel {

    private int id;
    private String name;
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
