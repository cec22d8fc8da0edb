/*
 * Implements OnekeyShare's per-platform content hook. onShare receives the chosen platform and the
 * params about to be sent, and may overwrite those params in place. It compares platform.getName()
 * with each platform's NAME constant in turn, and only the QQ branch writes to paramsToShare.
 */
package com.velriria.inanming.mobShare;

import cn.sharesdk.alipay.friends.Alipay;
import cn.sharesdk.alipay.moments.AlipayMoments;
import cn.sharesdk.dingding.friends.Dingding;
import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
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

/**
 * 描述：自定义不同素材分享
 */
public class MobShareContentCustomize implements ShareContentCustomizeCallback {
    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // The else-if chain stops at the first match; a platform that matches no NAME keeps its
        // params unchanged.
        if(platform.getName().equals(SinaWeibo.NAME)){
            customContentToSinaWeibo();
        }else if(platform.getName().equals(TencentWeibo.NAME)){

        }else if((platform.getName().equals(QZone.NAME))){

        }else if(platform.getName().equals(Wechat.NAME)){

        }else if(platform.getName().equals(WechatMoments.NAME)){

        }else if(platform.getName().equals(WechatFavorite.NAME)){

        }else if(platform.getName().equals(QQ.NAME)){
            // QQ 分享链接内容
            paramsToShare.setTitle("测试分享链接...");
            // A QQ share gets this title, link, text and image even when the caller set nothing,
            // as showCustomShare does.
            paramsToShare.setTitleUrl("http://www.baidu.com");
            paramsToShare.setText("百度一下");
            paramsToShare.setImageUrl("https://upload-images.jianshu.io/upload_images/2086682-93ec1d1ab9b74c72.png?imageMogr2/auto-orient/strip%7CimageView2/2/w/592/format/webp");
        }else if(platform.getName().equals(Email.NAME)){

        }else if(platform.getName().equals(ShortMessage.NAME)){

        }else if(platform.getName().equals(Douban.NAME)){

        }else if(platform.getName().equals(YouDao.NAME)){

        }else if(platform.getName().equals(Alipay.NAME)){

        }else if(platform.getName().equals(AlipayMoments.NAME)){

        }else if(platform.getName().equals(Dingding.NAME)){

        }
    }

    /**
     * Called only from the SinaWeibo branch; it takes no arguments and the class has no fields, so
     * it cannot reach paramsToShare.
     */
    private void customContentToSinaWeibo() {

    }


}
