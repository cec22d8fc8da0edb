// Stand-in for a ShareSDK platform: takes the share (the last ShareParams is kept for inspection)
// and answers the listener's onComplete on the main thread; nothing is sent anywhere.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    private final String name;
    private PlatformActionListener listener;
    private ShareParams lastShare;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Completes every share via onComplete, never onError or onCancel, whatever the params, unlike
     * ShareSDK, which reports a real share's outcome; the listener is captured at call time, so
     * one set later hears nothing.
     */
    public void share(ShareParams params) {
        lastShare = params;
        final PlatformActionListener l = listener;
        if (l != null) {
            // 9: the share action
            new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this, 9, new HashMap<String, Object>()));
        }
    }

    public ShareParams getLastShare() {
        return lastShare;
    }

    /** The share's content, by key ("title", "text", "imageUrl", ...). */
    public static class ShareParams extends HashMap<String, Object> {
        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            put("imagePath", imagePath);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setComment(String comment) {
            put("comment", comment);
        }

        public void setSite(String site) {
            put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            put("siteUrl", siteUrl);
        }

        public void setImageArray(String[] imageArray) {
            put("imageArray", imageArray);
        }

        public void setFilePath(String filePath) {
            put("filePath", filePath);
        }

        public void setAddress(String address) {
            put("address", address);
        }

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }
    }
}
