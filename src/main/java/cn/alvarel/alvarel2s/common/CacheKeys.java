package cn.alvarel.alvarel2s.common;

/**
 * The preference keys of the exercise being answered: its draft answers and its time spent.
 */
public class CacheKeys {

    /**
     * Both keys are static, so one pair is shared across the whole process.
     */
    public static String answerKey;
    public static String timeKey;
}
