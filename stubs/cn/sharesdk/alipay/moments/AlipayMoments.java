// Stand-in for the ShareSDK AlipayMoments platform: only its name, used with ShareSDK.getPlatform.
package cn.sharesdk.alipay.moments;

public class AlipayMoments {
    public static final String NAME = "AlipayMoments";
}
