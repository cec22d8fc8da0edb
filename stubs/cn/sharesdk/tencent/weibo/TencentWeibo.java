// Stand-in for the ShareSDK TencentWeibo platform: only its name, used with ShareSDK.getPlatform.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
