package cn.alvarel.alvarel2s.utils;

/**
 * The JavaScript interface that the next web page asking for it ("inject") is given, set by the
 * screen that opens the page.
 */
public enum WebViewInjector {
    INSTANCE;

    private Object javascriptInterface;
    private String interfaceName;

    public void addJavascriptInterface(Object javascriptInterface, String interfaceName) {
        this.javascriptInterface = javascriptInterface;
        this.interfaceName = interfaceName;
    }

    public boolean hasInterface() {
        return javascriptInterface != null;
    }

    public Object getInterface() {
        return javascriptInterface;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void clear() {
        javascriptInterface = null;
        interfaceName = null;
    }
}
