package cn.alvarel.alvarel2s.utils;

/**
 * The JavaScript interface a web page is to be given, set before the page opens.
 */
public enum WebViewInjector {
    /**
     * One shared slot. A new call replaces both the interface and the name, and clear empties them
     * so the next page gets none.
     */
    INSTANCE;

    private Object jsInterface;
    private String interfaceName;

    public void addJavascriptInterface(Object jsInterface, String interfaceName) {
        this.jsInterface = jsInterface;
        this.interfaceName = interfaceName;
    }

    public boolean hasInterface() {
        return jsInterface != null;
    }

    public Object getInterface() {
        return jsInterface;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void clear() {
        jsInterface = null;
        interfaceName = null;
    }
}
