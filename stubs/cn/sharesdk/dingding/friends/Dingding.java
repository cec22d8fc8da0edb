// Stand-in for the ShareSDK Dingding platform: only its name, used with ShareSDK.getPlatform.
package cn.sharesdk.dingding.friends;

public class Dingding {
    public static final String NAME = "Dingding";
}
