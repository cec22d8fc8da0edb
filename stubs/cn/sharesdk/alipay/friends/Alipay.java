// Stand-in for the ShareSDK Alipay platform: only its name, used with ShareSDK.getPlatform.
package cn.sharesdk.alipay.friends;

public class Alipay {
    public static final String NAME = "Alipay";
}
