// Stand-in for the one-key share dialog: no dialog; show() shares to the chosen platform, or to
// each platform when none is chosen, after the customize callback has edited that platform's copy.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.alipay.friends.Alipay;
import cn.sharesdk.alipay.moments.AlipayMoments;
import cn.sharesdk.dingding.friends.Dingding;
import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.youdao.YouDao;

public class OnekeyShare {
    private static final String[] PLATFORMS = {SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME, Wechat.NAME,
            WechatMoments.NAME, WechatFavorite.NAME, QQ.NAME, Email.NAME, ShortMessage.NAME, Douban.NAME,
            YouDao.NAME, Alipay.NAME, AlipayMoments.NAME, Dingding.NAME};

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /** No sign-in here, so nothing to disable. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setComment(String comment) {
        params.setComment(comment);
    }

    public void setSite(String site) {
        params.setSite(site);
    }

    public void setSiteUrl(String siteUrl) {
        params.setSiteUrl(siteUrl);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void show(Context context) {
        // With no platform set, the share goes to every listed platform and the callback runs once
        // for each; the real OnekeyShare instead shows a dialog and shares only to the platform
        // the user picks.
        for (String name : platform != null ? new String[]{platform} : PLATFORMS) {
            Platform target = ShareSDK.getPlatform(name);
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.putAll(params);
            if (customizeCallback != null) {
                customizeCallback.onShare(target, sp);
            }
            target.setPlatformActionListener(callback);
            target.share(sp);
        }
    }
}
