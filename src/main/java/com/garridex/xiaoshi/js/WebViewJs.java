/*
 * Builds `javascript:` URL strings that run as script when a page loads them as a URL. One kind
 * hides an element; the others attach click listeners that call methods on a page object named
 * `local_obj`. `fullScreenByJs` relies on `referParser` to choose the element class from the page
 * URL.
 */
package com.garridex.xiaoshi.js;

public class WebViewJs {


    /**
     * Loading this script only defines `hidetop`. The element is hidden when `hidetop()` is called
     * later, and nothing happens if the page has no element with that class.
     */
    public static String hidtop(){
        return "javascript:function hidetop(){var top = document.getElementsByClassName(\"ZHGS_shop\")[0];if(top != null){top.style.display = \"none\";}}";
    }

    /**
     * js获取注册函数，为js注册回调类，函数名+interface定义的方法名。
     * onclick事件
     *
     * @param classname   元素ClassName的名
     * @param callbackname 方法回调的名字,和interface定义的方法一样
     */
    public static String getJsStringbyClassname(String classname, String callbackname) {
        // Only the first element with the class gets the listener, and the page must expose
        // `local_obj` with a method named by `callbackname`.
        return "javascript:document.getElementsByClassName('" + classname
                + "')[0].addEventListener('click',function(){local_obj." + callbackname + "();return false;});";
    }


    /**
     * @param id     元素ID的名
     * @param callbackname 方法回调的名字,和interface定义的方法一样
     */
    public static String getJsStringbyId(String id, String callbackname) {
        return "javascript:document.getElementById('" + id
                + "').addEventListener('click',function(){local_obj." + callbackname + "();return false;});";
    }

    public static String fullScreenByJs(String url) {
        String refer = referParser(url);
        // When `referParser` finds no known key, the result is an empty string rather than a
        // script.
        return refer!= null? "javascript:document.getElementsByClassName('" + referParser(url)
                + "')[0].addEventListener('click',function(){local_obj.playing();return false;});": "";
    }

    public static String referParser(String src){
        // Checks five substrings in a fixed order and the first match wins, so a URL holding two
        // keys gets the earlier one's class. `src` must be non-null, and a URL with none of the
        // keys yields null.
        return src.contains("letv")?"hv_ico_screen":src.contains("youku")?"x-zoomin":src.contains("bilibili")?"icon-widescreen":src.contains("qq")?"tvp_fullscreen_button": src.contains("tudou")? "ctrl-fullscreen":null;
    }
}
