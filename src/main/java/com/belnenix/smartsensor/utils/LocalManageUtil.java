/*
 * Keeps the app's display language in step with a saved choice: an integer index in private
 * preferences maps to a Locale, and setApplicationLanguage pushes that locale into the process
 * defaults and the resource configuration, restarting the home screen when it changes.
 * saveSelectLanguage stores a new index and reapplies it at once, while setLocal reapplies the
 * stored one. The getters read back the process default, the device locale, or a language code
 * taken from the saved index.
 */
package com.belnenix.smartsensor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.belnenix.smartsensor.view.HomeActivity;

import java.util.Locale;

/**
 * @Description 国际化处理
 */

public class LocalManageUtil {

    //方法可以更改语言，也可以设置跟随系统语言
    // local 从 0-9  0表示 跟随系统 ， 默认0
    private static Locale getSetLanguageLocale(Context context){
        SharedPreferences preferences = context.getSharedPreferences("smartsensor",Context.MODE_PRIVATE);
        int local = preferences.getInt("Language",0);

        // Index 0, which is also the value when nothing is stored, follows the device; 1-9 pick
        // fixed languages, and any other value falls back to English. Locale lowercases the
        // language it is given, so case 4 yields getLanguage() "pt".
        switch (local){
            case 0:
                return getSystemLocale();
            case 1:
                return Locale.ENGLISH;
            case 2:
                return Locale.GERMAN;
            case 3:
                return Locale.FRENCH;
            case 4:
                return new Locale("PT");
            case 5:
                return Locale.ITALIAN;
            case 6:
                return new Locale("DA");
            case 7:
                return new Locale("SV");
            case 8:
                return new Locale("NL");
            case 9:
                return new Locale("JA");
            default:
                return Locale.ENGLISH;
        }

    }
    public static void saveSelectLanguage(Context context,int index){
        SharedPreferences preferences = context.getSharedPreferences("smartsensor",Context.MODE_PRIVATE);
        // commit writes synchronously, so the new index is stored before setApplicationLanguage
        // reads it back through getSetLanguageLocale.
        preferences.edit().putInt("Language",index).commit();
        setApplicationLanguage(context);
    }

    /**
     * 按已保存的语言设置修改语言
     */
    public static Context setLocal(Context context) {
        return setApplicationLanguage(context);
    }

    /**
     * 设置语言
     * 语言与当前配置不同时，更新配置并重新打开首页
     */
    public static Context setApplicationLanguage(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // 应用用户选择语言
        Locale targetLocal = getSetLanguageLocale(context);
        // Nothing happens unless the chosen locale differs from the configuration's first locale.
        // For example, saved index 2 on a configuration already starting with German changes
        // nothing and starts no screen. The comparison is on the whole Locale, so "pt" differs
        // from a device locale of pt_BR.
        if (!targetLocal.equals(config.getLocales().get(0))){
            SLog.d("SNN","change local to : "+targetLocal.getLanguage());
            LocaleList localeList = new LocaleList(targetLocal);
            // Both the LocaleList default and the Locale default are set, so getAppLocale sees the
            // new language on either API branch.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            Locale.setDefault(targetLocal);
            resources.updateConfiguration(config, dm);
            Intent intent = new Intent(context, HomeActivity.class);
            // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the
            // current back stack so every screen is rebuilt with the updated resources.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // The same context is returned unwrapped; the change lives in the shared Resources
        // configuration.
        return context;
    }

    /**
     * 获取已设置语言
     */
    public static Locale getAppLocale() {
        Locale locale;
        // Reads the process-wide default that setApplicationLanguage last set, not the stored
        // preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 选中首选项 SDK 版本 7.0，
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        SLog.d("SNN", " 版本 获取 getLanguage : " + locale.getLanguage());
        return locale;
    }

    /**
     * 获取系统语言设置
     */
    public static Locale getSystemLocale() {
        // Resources.getSystem() carries the device configuration, which the app's
        // updateConfiguration calls do not alter.
        Locale systemLocale = Resources.getSystem().getConfiguration().locale;
        SLog.d("SNN", "系统获取  ：getLanguage : " + Locale.getDefault().getLanguage());
        return systemLocale;
    }

    // 获取 语言 Code
    public static String getLocalSaveLanguage(Context context){
        String language = getSetLanguageLocale(context).getLanguage();

        // Only Chinese is rewritten, to "zh-CN"; every other code is returned unchanged, e.g. "de"
        // for index 2.
        if (language.equals("zh")){
            language = "zh-CN";
        }else if (language.equals("en")){
            language = "en";
        }else if(language.equals("ja")){
            language = "ja";
        }

        return language;
    }

}
