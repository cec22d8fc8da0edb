// Stand-in for the ShareSDK WechatFavorite platform: only its name, used with ShareSDK.getPlatform.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
