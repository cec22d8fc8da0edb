// Stand-in for the ShareSDK Douban platform: only its name, used with ShareSDK.getPlatform.
package cn.sharesdk.douban;

public class Douban {
    public static final String NAME = "Douban";
}
