/*
 * Builds a ShareSDK share request from the MobShareParm given to init, sends it to one platform,
 * and reports the result as a toast. getInstance hands out one shared helper, and init must run
 * before share: share reads parm, and showToast reads context, both stored by init. For each field
 * that has a fallback, the value set natively wins and the page's share* value is used only when
 * it is empty, through pick. Each shareTo* method only passes a platform NAME to share. The
 * listener's callbacks post their toast to the main looper.
 */
package com.velriria.inanming.mobShare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velriria.inanming.utils.DebugFlags;

import java.util.HashMap;

/**
 * 描述：按MobShareParm把内容分享到指定平台，分享结果以Toast提示
 */
public class MobShareToDifferentPlatformHelper {

    /**
     * One shared helper, created lazily under the class lock. Each init overwrites context and
     * parm, so a later init changes what the next share from any caller sends.
     */
    private static MobShareToDifferentPlatformHelper instance;
    private Context context;
    private MobShareParm parm;

    public static synchronized MobShareToDifferentPlatformHelper getInstance() {
        if (instance == null) {
            instance = new MobShareToDifferentPlatformHelper();
        }
        return instance;
    }

    /**
     * Returns this so that setup and sharing chain, as in getInstance().init(ctx,
     * parm).shareToQQ().
     */
    public MobShareToDifferentPlatformHelper init(Context context, MobShareParm parm) {
        this.context = context;
        this.parm = parm;
        return this;
    }

    /**
     * 分享到platformName（平台类的NAME）指定的平台
     */
    public void share(String platformName) {
        // 原生设置的值优先，没有时用页面JSON中的share*字段
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(pick(parm.getTitle(), parm.getShareTitle()));
        sp.setText(pick(parm.getText(), parm.getShareContent()));
        sp.setImageUrl(pick(parm.getImageUrl(), parm.getShareImageUrl()));
        // Image array, site, file path, address and share type have no fallback and are passed
        // exactly as parm holds them.
        sp.setImageArray(parm.getImageArray());
        sp.setUrl(pick(parm.getUrl(), parm.getShareUrl()));
        // The title URL and site URL fall back to the same shareUrl as the URL, so one page field
        // fills all three.
        sp.setTitleUrl(pick(parm.getTitleUrl(), parm.getShareUrl()));
        sp.setSite(parm.getSite());
        sp.setSiteUrl(pick(parm.getSiteUrl(), parm.getShareUrl()));
        sp.setFilePath(parm.getFilePath());
        sp.setAddress(parm.getAddress());
        sp.setShareType(parm.getShareType());
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is attached before platform.share, so the callbacks of this share reach it.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                showToast("分享成功！");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // The log keeps the platform name and the throwable, while the user only sees the
                // generic text.
                DebugFlags.logE(platform.getName() + "分享失败：" + throwable);
                showToast("分享失败！");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                showToast("分享取消！");
            }
        });
        platform.share(sp);
    }

    public void shareToQZone() {
        share(QZone.NAME);
    }

    public void shareToQQ() {
        share(QQ.NAME);
    }

    public void shareToWechatMoments() {
        share(WechatMoments.NAME);
    }

    public void shareToSinaWeibo() {
        share(SinaWeibo.NAME);
    }

    public void shareToTencentWeibo() {
        share(TencentWeibo.NAME);
    }

    public void shareToEmail() {
        share(Email.NAME);
    }

    public void shareToShortMessage() {
        share(ShortMessage.NAME);
    }

    /**
     * Returns first unless it is null or empty: pick(null, "A") and pick("", "A") give "A", and
     * pick("B", "A") gives "B". When both are empty, second is returned as it is.
     */
    private static String pick(String first, String second) {
        return TextUtils.isEmpty(first) ? second : first;
    }

    /**
     * 分享回调可能不在主线程，切到主线程显示
     */
    private void showToast(final String message) {
        // Captures the context when the callback fires, so an init that runs before the posted
        // Runnable does not change which context shows the toast.
        final Context toastContext = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
