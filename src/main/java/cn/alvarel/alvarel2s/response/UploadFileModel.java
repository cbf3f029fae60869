package cn.alvarel.alvarel2s.response;

/**
 * An upload's answer: the key the file is stored under.
 */
public class UploadFileModel {

    /**
     * Holds the storage key, despite the name url.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
