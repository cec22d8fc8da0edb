/*
 * Keeps a record of open WebView activities, persisted through SPUtils under the name
 * "now_user_sp", as an ordered list of maps that each hold a className and a jsName, next to a
 * list of activity classes. clearActivityStack seeds that class list, and getClassNum and
 * getClassFromJSName index into it by the number parsed from a class name. updateActivityStack
 * either pushes the calling context's class or, if that class is already recorded, drops every
 * entry above it and broadcasts their names; deleteActivityStack removes the caller's entry. No
 * state is held in memory: every method loads the lists again and writes back what it changes.
 */
package com.velriria.inanming.activityStack;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.velriria.inanming.activity.WV0_;
import com.velriria.inanming.activity.WV10_;
import com.velriria.inanming.activity.WV11_;
import com.velriria.inanming.activity.WV12_;
import com.velriria.inanming.activity.WV13_;
import com.velriria.inanming.activity.WV14_;
import com.velriria.inanming.activity.WV15_;
import com.velriria.inanming.activity.WV16_;
import com.velriria.inanming.activity.WV17_;
import com.velriria.inanming.activity.WV18_;
import com.velriria.inanming.activity.WV19_;
import com.velriria.inanming.activity.WV1_QRCode;
import com.velriria.inanming.activity.WV20_;
import com.velriria.inanming.activity.WV21_;
import com.velriria.inanming.activity.WV22_;
import com.velriria.inanming.activity.WV23_;
import com.velriria.inanming.activity.WV24_;
import com.velriria.inanming.activity.WV25_;
import com.velriria.inanming.activity.WV2_Location;
import com.velriria.inanming.activity.WV3_Camera_Photo;
import com.velriria.inanming.activity.WV4_Camera_Photo;
import com.velriria.inanming.activity.WV5_Camera_Photo;
import com.velriria.inanming.activity.WV6_Camera_Photo;
import com.velriria.inanming.activity.WV7_;
import com.velriria.inanming.activity.WV8_;
import com.velriria.inanming.activity.WV9_;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StackManager
{
    public final static String camera = "camera";
    public final static String qr_code = "qr_code";
    public final static String location = "location";

    //清空WebView栈并重置Activity列表
    public static void clearActivityStack(Context context)
    {
        // Saving an empty list wipes every recorded entry, and the class list below is rebuilt in
        // full each time.
        SPUtils utils = new SPUtils(context, "now_user_sp");
        ArrayList<HashMap<String, String>> activityStack_LsMap = new ArrayList<HashMap<String, String>>();
        utils.setActivityStack_LsMap(activityStack_LsMap);

        // Order matters: the class at index n is the one whose name carries the number n right
        // after "WV", which is how getClassNum maps a name back to a class.
        ArrayList<Class> activityList = new ArrayList<Class>();
        activityList.add(WV0_.class);
        activityList.add(WV1_QRCode.class);
        activityList.add(WV2_Location.class);
        activityList.add(WV3_Camera_Photo.class);
        activityList.add(WV4_Camera_Photo.class);
        activityList.add(WV5_Camera_Photo.class);
        activityList.add(WV6_Camera_Photo.class);
        activityList.add(WV7_.class);
        activityList.add(WV8_.class);
        activityList.add(WV9_.class);
        activityList.add(WV10_.class);
        activityList.add(WV11_.class);
        activityList.add(WV12_.class);
        activityList.add(WV13_.class);
        activityList.add(WV14_.class);
        activityList.add(WV15_.class);
        activityList.add(WV16_.class);
        activityList.add(WV17_.class);
        activityList.add(WV18_.class);
        activityList.add(WV19_.class);
        activityList.add(WV20_.class);
        activityList.add(WV21_.class);
        activityList.add(WV22_.class);
        activityList.add(WV23_.class);
        activityList.add(WV24_.class);
        activityList.add(WV25_.class);
        utils.setActivityList_LS(activityList);
    }

    /**
     * Counts the entries in the recorded stack, not in the class list, and returns 0 when nothing
     * is stored.
     */
    public static int getActivityListSize(Context context)
    {
        SPUtils utils = new SPUtils(context, "now_user_sp");
        ArrayList<HashMap<String, String>> ls = utils.getActivityStack_LsMap();
        return ls != null ? ls.size() : 0;
    }

    //根据jsName查找栈中对应的Activity类
    public static List<Class> getClassFromJSName(Context context, String to)
    {
        Class c = null;
        SPUtils utils = new SPUtils(context, "now_user_sp");
        ArrayList<HashMap<String, String>> activityStack_LsMap = utils
                .getActivityStack_LsMap();
        if (activityStack_LsMap != null)
        {
            // Takes the first entry whose jsName equals to; later entries with the same jsName are
            // never reached, and a null to matches nothing.
            for (int i = 0; i < activityStack_LsMap.size(); i++)
            {
                if (activityStack_LsMap.get(i).get("jsName") != null)
                {
                    if (activityStack_LsMap.get(i).get("jsName").equals(to))
                    {
                        // The stored class name becomes an index into the class list, so a name
                        // that getClassNum cannot parse resolves to the class at index 0.
                        c = utils
                                .getActivityList_LS()
                                .get(
                                        getClassNum(
                                                context,
                                                activityStack_LsMap.get(i).get("className")));

                        break;
                    }
                }
            }
        } else
        {
            DebugFlags.logE("closeViewTo()中activityStack_LsMap == null无法跳转" + to);
        }
        if (c == null)
        {
            DebugFlags.logE("StackManager类getClassFromJSName()找不到" + to);
        }

        // The list always has exactly one element, and that element is null when no entry matched,
        // so callers must check it.
        List<Class> lsc = new ArrayList<Class>();
        lsc.add(c);
        return lsc;
    }

    //从ClassName得到是栈的第几个
    public static int getClassNum(Context context, String className)
    {
        SPUtils utils = new SPUtils(context, "now_user_sp");
        ArrayList<Class> activityList = utils.getActivityList_LS();

        // Falls back to 0 whenever the name fails a check or the number is out of range, which
        // selects the first class in the list.
        int value = 0;
        if (className != null
                && className.length() >= 3
                && !(className.indexOf("WV") == -1 || className.indexOf("_") == -1)
                && activityList.size() != 0)
        {
            try
            {
                // Takes the text between "WV" and the first underscore: "WV3_Camera_Photo" gives
                // "3" and then 3, while "WV12_" gives 12.
                className = className.substring(
                        className.indexOf("WV") + 2,
                        className.indexOf("_"));
                value = Integer.parseInt(className);

                // An index past the end of the class list, such as 30 with 26 classes, is reset to
                // 0.
                if (value > activityList.size() - 1)
                {
                    value = 0;
                    DebugFlags.logE("getClassNum()第2次检查出错i>activityList.size()-1");
                }
            } catch (NumberFormatException e)
            {
                // value keeps its default of 0 here because the assignment never ran.
                e.printStackTrace();
            }
        } else
        {
            DebugFlags.logE("getClassNum()第一次检查出错className：" + className);
        }

        return value;
    }

    public static void updateActivityStack(Context context, String jsName,
                                           WebView webView)
    {
        // The WebView is stored in the shared CommonData field before the stack update, so it is
        // set whatever the update does.
        CommonData.lastWebView = webView;
        updateActivityStack(context, jsName);
    }

    public static void updateActivityStack(Context context, String jsName)
    {
        SPUtils utils = new SPUtils(context, "now_user_sp");
        ArrayList<HashMap<String, String>> activityStack_LsMap = utils
                .getActivityStack_LsMap();
        if (activityStack_LsMap == null)
        {
            activityStack_LsMap = new ArrayList<HashMap<String, String>>();
        }
        // 1判断是否返回到某个Activity之前，
        int i = -1;
        // Looks for the first entry whose className equals the calling context's class name after
        // dealClassEnd; entries with a null className are skipped.
        for (i = 0; i < activityStack_LsMap.size(); i++)
        {
            if (activityStack_LsMap.get(i).get("className") != null)
            {
                if (activityStack_LsMap
                        .get(i)
                        .get("className")
                        .equals(
                                WV_JavaScriptinterface.dealClassEnd(context.getClass().getName()
                                        .toString().trim())))
                {
                    break;
                }
            }
        }
        // When nothing matched, the loop leaves i equal to the list size, so it is turned into -1
        // to mean not found.
        if (i >= activityStack_LsMap.size())
        {
            i = -1;
        }
        // 2把该view关闭并删除其后Activity,广播关闭Activity和JS记录
        if (i > -1)
        {
            // If the caller is already the top entry, nothing is removed or sent; whenever the
            // caller was found, the jsName argument is not used.
            if (i < activityStack_LsMap.size() - 1)
            {
                String needCloseClassName = "";
                // There is no increment: each remove shifts the next entry into index j, so the
                // loop empties everything above i. With the stored names WV0_, WV3_Camera_Photo
                // and WV7_ and the caller at index 0, only WV0_ stays and the content becomes
                // "_WV3_Camera_Photo_WV7_".
                for (int j = i + 1; j < activityStack_LsMap.size(); )
                {
                    needCloseClassName = needCloseClassName
                            + "_"
                            + activityStack_LsMap.get(j).get("className");
                    activityStack_LsMap.remove(j);
                }

                // The removed names go out in a broadcast with the action JavaScriptinterface_BD,
                // and the stack is saved without them whatever any receiver does.
                Intent intent = new Intent();
                intent.setAction("JavaScriptinterface_BD");
                intent.putExtra("Flag", "Finish_BD");
                intent.putExtra("Force", "1");
                intent.putExtra("content", needCloseClassName);
                context.sendBroadcast(intent);
            }
        } else
        {
            // 3不是返回到某个Activity之前，则顺序添加入activityList
            StackBean stackBean = new StackBean();
            HashMap<String, String> map = stackBean.getStackBean();
            map.put(StackBean.className,
                    WV_JavaScriptinterface.dealClassEnd(context.getClass().getName().toString()
                            .trim()));
            map.put(StackBean.jsName, jsName);
            activityStack_LsMap.add(map);
        }
        // The stack is saved in both cases and then read back by the logging helper.
        utils.setActivityStack_LsMap(activityStack_LsMap);
        logNowActivityStack_LsMap(utils);
    }

    /**
     * Removes only the first entry that matches the calling context's class; entries above it stay
     * in place and nothing is broadcast.
     */
    public static void deleteActivityStack(Context context)
    {
        SPUtils utils = new SPUtils(context, "now_user_sp");
        ArrayList<HashMap<String, String>> activityStack_LsMap = utils
                .getActivityStack_LsMap();
        if (activityStack_LsMap == null)
        {
            activityStack_LsMap = new ArrayList<HashMap<String, String>>();
        }

        // 1查找当前Activity在栈中的位置
        int i = -1;
        for (i = 0; i < activityStack_LsMap.size(); i++)
        {
            if (activityStack_LsMap.get(i).get("className") != null)
            {
                if (activityStack_LsMap
                        .get(i)
                        .get("className")
                        .equals(
                                WV_JavaScriptinterface.dealClassEnd(context.getClass().getName()
                                        .toString().trim())))
                {
                    break;
                }
            }
        }
        if (i >= activityStack_LsMap.size())
        {
            i = -1;
        }
        // 2从栈中删除当前Activity
        if (i > -1)
        {
            // Storage is written only when an entry was removed, but the log runs either way.
            activityStack_LsMap.remove(i);
            utils.setActivityStack_LsMap(activityStack_LsMap);
        }
        logNowActivityStack_LsMap(utils);
    }

    /**
     * Returns true when no stack is stored, when the stack is empty, or when the caller's class is
     * the bottom entry at index 0; returns false when it sits higher or is not recorded at all.
     */
    public static boolean isLastView(Context context)
    {
        SPUtils utils = new SPUtils(context, "now_user_sp");
        ArrayList<HashMap<String, String>> activityStack_LsMap = utils
                .getActivityStack_LsMap();

        if (activityStack_LsMap == null || activityStack_LsMap.size() == 0)
        {
            return true;
        } else
        {
            int i1 = -1;
            for (int i = 0; i < activityStack_LsMap.size(); i++)
            {
                if (activityStack_LsMap.get(i).get("className") != null)
                {
                    if (activityStack_LsMap
                            .get(i)
                            .get("className")
                            .equals(
                                    WV_JavaScriptinterface.dealClassEnd(context.getClass().getName()
                                            .toString().trim())))
                    {
                        i1 = i;
                        break;
                    }
                }
            }
            if (i1 == 0)
            {
                return true;
            } else
            {
                return false;
            }
        }
    }

    public static String getClassNameNoTop(Context context)
    {
        SPUtils utils = new SPUtils(context, "now_user_sp");
        ArrayList<HashMap<String, String>> activityStack_LsMap = utils
                .getActivityStack_LsMap();
        String classNameWillCancel = "";
        // Returns an empty string for a missing stack or a single entry, and also for an empty
        // one, where the loop bound of -1 runs no passes.
        if (activityStack_LsMap == null || activityStack_LsMap.size() == 1)
        {
            DebugFlags
                    .logE("StackManager.getClassFromJSName()中activityStack_LsMap == null||activityStack_LsMap.size()==1");
            return "";
        } else
        {
            // Stops one short of the end so the top entry is left out; each name passes through
            // dealClassEnd and is preceded by an underscore, and entries with a null className add
            // nothing.
            for (int i = 0; i < activityStack_LsMap.size() - 1; i++)
            {
                if (activityStack_LsMap.get(i).get("className") != null)
                {
                    classNameWillCancel = classNameWillCancel
                            + "_"
                            + WV_JavaScriptinterface.dealClassEnd(activityStack_LsMap.get(i).get(
                            "className"));
                }
            }
            return classNameWillCancel;
        }
    }

    /**
     * Reads the list back from storage instead of taking it as an argument, so it logs what was
     * actually saved; nothing is logged for a null or empty stack.
     */
    private static void logNowActivityStack_LsMap(SPUtils utils)
    {
        if (utils == null)
            return;

        ArrayList<HashMap<String, String>> ls = utils.getActivityStack_LsMap();
        if (ls == null || ls.size() == 0)
            return;

        String s = "";
        for (int i = 0; i < ls.size(); i++)
        {
            s = s + "_" + ls.get(i).get("className");
        }
        DebugFlags.logD("目前栈的顺序：" + s);
    }

}
