/*
 * Demo screen that shares content through ShareSDK from click handlers, each taking the clicked
 * View. onCreate runs initData, which builds platformBeans, and then initView, which sets context;
 * the Toasts and the popup grid read that field, so handlers must run after onCreate. Content goes
 * out in three ways: through OnekeyShare's built-in panel, directly through a Platform object, or
 * through a MobShareParm filled per case and passed to MobShareToDifferentPlatformHelper.
 * testShare, testShareQQ and testShareWX choose their case by the clicked view's id. The cusView
 * popup lists platformBeans in a grid and maps a tapped position to the same index in
 * shareClassNames.
 */
package com.velriria.inanming.mobShare;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import com.velriria.inanming.R;
import com.velriria.inanming.activity.BaseActivity;
import com.velriria.inanming.adapter.RecyclerViewAdapter;
import com.velriria.inanming.bean.MobSharePlatformBean;
import com.velriria.inanming.utils.PopWindowHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：MOB 分享
 */
public class MobShareActivity extends BaseActivity {

    /**
     * Set to this in initView; the anonymous listeners use it for Toasts, the grid layout manager
     * and the helper's init.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds one entry per share_names item, in the same order, so a list position also indexes
     * shareClassNames.
     */
    private List<MobSharePlatformBean> platformBeans;
    private String [] shareNames;
    /**
     * Indexed by the popup's tapped position, so the share_class_names array must list the same
     * platforms in the same order as share_names.
     */
    private String [] shareClassNames;
    private int [] shareIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initData and initView run.
        setContentView(getLayoutId());
        initData();
        initView();
    }


    protected int getLayoutId() {
        return R.layout.activity_mob_share;
    }

    protected void initData() {
        /**生成一个对象，用于存储分享所需的平台、图标、描述*/
        platformBeans = new ArrayList<>();
        shareNames = getResources().getStringArray(R.array.share_names);
        shareClassNames = getResources().getStringArray(R.array.share_class_names);
        // Parallel to shareNames by index; 15 icons are listed, so share_names may hold at most 15
        // entries or the loop below throws ArrayIndexOutOfBoundsException.
        shareIcons = new int[]{
                R.drawable.ssdk_oks_classic_sinaweibo,
                R.drawable.ssdk_oks_classic_tencentweibo,
                R.drawable.ssdk_oks_classic_qzone,
                R.drawable.ssdk_oks_classic_wechat,
                R.drawable.ssdk_oks_classic_wechatmoments,
                R.drawable.ssdk_oks_classic_wechatfavorite,
                R.drawable.ssdk_oks_classic_qq,
                R.drawable.ssdk_oks_classic_email,
                R.drawable.ssdk_oks_classic_shortmessage,
                R.drawable.ssdk_oks_classic_douban,
                R.drawable.ssdk_oks_classic_youdao,
                R.drawable.ssdk_oks_classic_alipay,
                R.drawable.ssdk_oks_classic_alipaymoments,
                R.drawable.ssdk_oks_classic_dingding,
                R.drawable.ssdk_oks_classic_douyin
        };
        // Bounded by shareNames, not shareIcons; for example, name 3 is paired with the fourth
        // drawable in the table.
        for (int i = 0; i < shareNames.length; i++) {
            MobSharePlatformBean bean = new MobSharePlatformBean(shareNames[i], shareIcons[i]);
            platformBeans.add(bean);
        }
    }

    protected void initView() {
        // Assigned after initData, which does not use context.
        context = this;
        inflater = LayoutInflater.from(this);
    }

    public void oneKeyShare(View view) {
        showShare();
    }

    /**
     * 方法1：一键分享
     */
    private void showShare() {
        // OnekeyShare shows its own platform picker; the values set below apply to whichever
        // platform the user picks.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("测试标题...");
        // titleUrl 标题跳转链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("我是分享文本");
        oks.setImagePath("/sdcard/test.jpg");//确保SDcard下面存在此张图片
        // url 分享的链接
        oks.setUrl("http://sharesdk.cn");
        // comment是对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");
        //回调信息，可以在下面方法中处理分享结果
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(context, "分享完成...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(context, "分享错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(context, "取消分享...", Toast.LENGTH_SHORT).show();
            }
        });
        // Passing this hosts the picker in the current Activity.
        oks.show(this);
    }

    /**
     * 方法2：自定义UI进行分享
     */
    public void cusShare(View view) {
        // Method 2 skips the picker: the params go straight to the platform returned for QQ.NAME.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("测试分享的标题");
        sp.setTitleUrl("http://sharesdk.cn");  //执行图文分享时点击标题打开的链接
        sp.setText("测试分享的文本");
        sp.setImageUrl("http://www.someserver.com/测试图片网络地址.jpg");
        sp.setSite("发布分享的网站名称");
        sp.setSiteUrl("发布分享网站的地址");
        cn.sharesdk.framework.Platform platform = ShareSDK.getPlatform(QQ.NAME);
        // All three callbacks are empty, so the user sees no result for this share.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        platform.share(sp);
    }


    /**
     * 方法2添加自定义的xml控件 替换控件
     */
    public void cusView(View view) {

        // Only the view with id pw1 opens the popup; clicks from other views do nothing here.
        if (view.getId() == R.id.pw1) {
            //显示popView
            MobShareParm parm = new MobShareParm();
            // Type 4 is also the value testShareWX uses in its web-page case.
            parm.setShareType(4);
            parm.setText("测试分享分享图文， http://www.portal-a.example/");
            //分享链接
            parm.setTitleUrl("http://www.portal-a.example/");
            parm.setImageUrl("http://www.portal-a.example/style/app/images/imgHome/home-01.png");
            parm.setUrl("http://www.portal-a.example/");
            // parm is declared final in showPopWindow so the item click listener can read it
            // later.
            showPopWindow(view,parm);

        }

    }

    /**
     * Configures the PopWindowHelper instance by chained setters; its popWindowView callback
     * receives the inflated popup view and the PopupWindow, and wires the grid and the cancel
     * button.
     */
    private void showPopWindow(View view,final MobShareParm mobShareParm) {
        PopWindowHelper.getInstance().setAttachView(view)//设置popView的绑定控件
                .setLayoutId(R.layout.mob_share_layout)//设置布局文件
                .setPopActivity(this)//设置弹出窗口的宿主
                .setPopWindowListener(new PopWindowHelper.PopWindowListener() {
                    @Override
                    public void popWindowView(View popView, View attachView, final PopupWindow popupWindow, String hint) {
                        RecyclerView recyclerView = popView.findViewById(R.id.rv_share_view);
                        TextView cancelView = popView.findViewById(R.id.share_cancel);
                       /*配置recyclerView*/
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        // Icon and name for each cell are read from platformBeans at the same
                        // position.
                        RecyclerViewAdapter<MobSharePlatformBean> shareAdapter = new RecyclerViewAdapter<MobSharePlatformBean>(platformBeans, R.layout.item_mob_layout) {
                            @Override
                            public void bindView(RecyclerViewAdapter.MyViewHolder holder, int position) {
                                holder.setImageView(R.id.share_icon, platformBeans.get(position).getPlatformIcon());
                                holder.setTextView(R.id.share_text, platformBeans.get(position).getPlatformName());
                            }
                        };
                        recyclerView.setAdapter(shareAdapter);
                        shareAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Toast.makeText(context, platformBeans.get(position).getPlatformName(), Toast.LENGTH_SHORT).show();
                                // The tapped position picks the platform class name; for example,
                                // position 0 shares to the first share_class_names entry with the
                                // params built in cusView. This listener does not dismiss the
                                // popup; the cancel view's listener does.
                                MobShareToDifferentPlatformHelper.getInstance().init(context,mobShareParm).share(shareClassNames[position]);
                            }
                        });
                        /*配置取消按钮*/
                        cancelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                    }
                })
                .showPopWindow();
    }


    /**
     * 方法3：为不同的平台定制分享内容
     */
    public void showCustomShare(View view) {
        // Method 3: setPlatform targets QQ directly, and no content is set here, so the title,
        // text, link and image come from the QQ branch of MobShareContentCustomize.onShare.
        Toast.makeText(context, "为不同的平台设置类容", Toast.LENGTH_SHORT).show();
        OnekeyShare oks = new OnekeyShare();
        oks.setShareContentCustomizeCallback(new MobShareContentCustomize());
        oks.setPlatform(QQ.NAME);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(context, "分享完成！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(context, "分享取消！", Toast.LENGTH_SHORT).show();
            }
        });
        oks.show(context);
    }

    /**
     * 腾讯 QZone分享
     */
    public void testShare(View view) {
        // Each click builds a fresh MobShareParm and passes it through init before the share call.
        MobShareParm parm = new MobShareParm();
        MobShareToDifferentPlatformHelper helper = MobShareToDifferentPlatformHelper.getInstance();
        switch (view.getId()) {
            case R.id.btn1:
                // btn1 sets only share type 6 and no content.
                parm.setShareType(6);
                helper.init(context, parm).shareToQZone();
                break;
            case R.id.btn2:
                // title 先传标题
                parm.setTitle("爱南明");
                // title链接 标题分配的链接
                parm.setTitleUrl("http://www.portal-a.example/");
                // 分享的文本
                parm.setText("爱南明简单介绍");
                // 外链的名称
                parm.setSite("爱南明官方网站");
                //外链的地址
                parm.setSiteUrl("http://www.portal-a.example/");
                helper.init(context, parm).shareToQZone();
                break;
            case R.id.btn3:
                // btn3 sends text, a site link and an image URL, but no title.
                parm.setText("爱南明");
                // 外链的名称
                parm.setSite("爱南明官方网站");
                //外链的地址
                parm.setSiteUrl("http://www.portal-a.example/");
                parm.setImageUrl("http://www.portal-a.example/style/app/images/imgHome/logo-1.png");
                helper.init(context, parm).shareToQZone();
                break;
            case R.id.btn4:
                // btn4 sends a title with its link, text and an image URL, but no site.
                parm.setTitle("爱南明");
                // title链接 标题分配的链接
                parm.setTitleUrl("http://www.portal-a.example/");
                // 分享的文本
                parm.setText("爱南明简单介绍");

                parm.setImageUrl("http://www.portal-a.example/style/app/images/imgHome/logo-1.png");
                helper.init(context, parm).shareToQZone();
                break;
            case R.id.btn5:
                // 取目录下第一张本地图片分享
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "MagazineUnlock" + "/";
                File file = new File(path);
                String[] filesname = file.list();
                // File.list returns null when the path is not a readable directory, and an empty
                // array when it has no entries; both cases stop before any share.
                if (filesname == null || filesname.length == 0) {
                    Toast.makeText(context, "目录下没有图片", Toast.LENGTH_SHORT).show();
                    break;
                }
                String[] imgs=new String[3];
                // File.list gives no order guarantee, so the first entry is whichever one the
                // system lists first.
                imgs[0]=path+filesname[0];
                parm.setImageArray(imgs);
                helper.init(context, parm).shareToQZone();
                break;
        }

    }

    /**
     * 腾讯 QQ分享
     */
    public void testShareQQ(View view) {
        MobShareParm parm = new MobShareParm();
        MobShareToDifferentPlatformHelper helper = MobShareToDifferentPlatformHelper.getInstance();
        switch (view.getId()) {
            case R.id.btn11:
                // btn11 shares a single image URL, with no share type or text.
                parm.setImageUrl("http://firicon.fir.im/baa18a6d779c597888d685f1159070df5b4f2912");
                helper.init(context, parm).shareToQQ();
                break;
            case R.id.btn12:
                /*分享链接*/
                Toast.makeText(context, "分享链接", Toast.LENGTH_SHORT).show();
                // btn12 shares a link with a title, text and cover image.
                parm.setTitle("爱南明");
                // title链接 标题分配的链接
                parm.setTitleUrl("http://www.portal-a.example/");
                // 分享的文本
                parm.setText("爱南明简单介绍");
                // 封面图片
                parm.setImageUrl("http://www.portal-a.example/style/app/images/imgHome/home-01.png");
                helper.init(context, parm).shareToQQ();
                break;
            case R.id.btn13:
                // btn13 only shows a Toast; no params are set and no share is made.
                Toast.makeText(context, "分享音频", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn14:
                // btn14 passes three remote image URLs as the image array.
                String[] paths=new String[]{"http://bbs.mob.com/uc_server/data/avatar/000/02/39/21_avatar_middle.jpg",
                        "https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=3828227436,2721096501&fm=27&gp=0.jpg",
                "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1539088955238&di=a168fb68c35d01fde5ec68832fce24ef&imgtype=0&src=http%3A%2F%2Fimg1c.xgo-img.com.cn%2Fpics%2F1503%2F1502063.jpg"
                };
                parm.setImageArray(paths);
                helper.init(context, parm).shareToQQ();
                break;
        }

    }


    /**
     * 微信朋友圈、微博、邮件和短信分享
     */
    public void testShareWX(View view) {
        MobShareParm parm = new MobShareParm();
        MobShareToDifferentPlatformHelper helper = MobShareToDifferentPlatformHelper.getInstance();
        switch (view.getId()) {
            case R.id.btn21:
                //分享文本
                parm.setShareType(1);
                parm.setTitle("爱南明APP");
                parm.setText("爱南明APP介绍");
                helper.init(context, parm).shareToWechatMoments();
                break;
            case R.id.btn22:
                //分享图片
                parm.setShareType(2);
                parm.setTitle("爱南明APP");
                // The image case sends a title and an image URL, with no text.
                parm.setImageUrl("http://www.portal-b.example/style/app/images/imgHome/logo-1.png");
                helper.init(context, parm).shareToWechatMoments();
                break;
            case R.id.btn25:
                //分享网页
                parm.setShareType(4);
                parm.setTitle("爱南明APP");
                parm.setText("爱南明APP介绍");
                //分享的连接
                // Url 用于分享网页
                parm.setUrl("http://www.portal-b.example/");
                helper.init(context, parm).shareToWechatMoments();
                break;
            case R.id.btn27:
                // 分享本地文件，取目录下第一个文件
                parm.setShareType(8);
                // If the directory is missing or empty, nothing is shared.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/WeiXin";
                File file = new File(path);
                String[] filesname = file.list();
                if (filesname == null || filesname.length == 0) {
                    Toast.makeText(context, "目录下没有文件", Toast.LENGTH_SHORT).show();
                    break;
                }
                parm.setTitle("爱南明APP");
                parm.setText("爱南明APP介绍");
                parm.setImageUrl("http://www.portal-b.example/style/app/images/imgHome/logo-1.png");
                // Unlike btn5's path, this one has no trailing "/", so it is added here; for
                // example, an entry "a.txt" becomes ".../WeiXin/a.txt".
                parm.setFilePath(path + "/" + filesname[0]);
                helper.init(context, parm).shareToWechatMoments();
                break;
            case R.id.btn31:
                // The link is placed inside the text itself rather than in a title link.
                parm.setText("测试新浪微博分享文本，" + " http://www.baidu.com");
                // 封面图片
                parm.setImageUrl("http://www.portal-b.example/style/app/images/imgHome/logo-1.png");
                helper.init(context, parm).shareToSinaWeibo();
                break;
            case R.id.btn32:
                //测试腾讯微博分享
                parm.setText("测试腾讯微博分享图文，" + " http://www.baidu.com");
                // 封面图片
                parm.setImageUrl("http://www.portal-b.example/style/app/images/imgHome/logo-1.png");
                // Same content shape as btn31, sent to the Tencent Weibo helper method.
                helper.init(context, parm).shareToTencentWeibo();
                break;
            case R.id.btn33:
                //email测试
                // 接收邮箱的地址
                parm.setAddress("someone@mail.example");
                // 发邮件的标题
                parm.setTitle("测试邮件分享图文，");
                // 要发送给邮箱的内容
                parm.setText("http://www.portal-b.example/");
                parm.setImageUrl("http://www.portal-b.example/style/app/images/imgHome/logo-1.png");
                // Email reads the recipient from setAddress, the subject from setTitle and the
                // body from setText.
                helper.init(context, parm).shareToEmail();
                break;
            case R.id.btn34:
                //ShortMessage 测试短信分享，
                // 接收信息的电话
                parm.setAddress("10000000000");
                // 信息的标题
                parm.setTitle("测试信息分享图文，");
                // 要发送给手机的内容
                parm.setText("http://www.portal-b.example/");
                parm.setImageUrl("http://www.portal-b.example/style/app/images/imgHome/logo-1.png");
                // setAddress carries a phone number here instead of an email address, so what the
                // helper does with it depends on which share method is called.
                helper.init(context, parm).shareToShortMessage();
                break;
        }
    }


}
