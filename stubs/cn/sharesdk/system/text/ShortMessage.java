// Stand-in for the ShareSDK ShortMessage platform: only its name, used with ShareSDK.getPlatform.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
