// Stand-in for the ShareSDK Email platform: only its name, used with ShareSDK.getPlatform.
package cn.sharesdk.system.email;

public class Email {
    public static final String NAME = "Email";
}
