package cn.alvarel.alvarel2s.response;

/**
 * How many exercises are still to be done.
 */
public class LianxiListCount {

    /**
     * Declared without an initializer, so it reads 0 unless the response sets it.
     */
    private int count;

    public int getCount() {
        return count;
    }
}
