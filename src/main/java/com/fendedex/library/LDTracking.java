/*
 * Sends analytics events through SensorsDataAPI under the single event name custom_event, with an
 * integer code from the track_ fields plus user id, app version, OAID and device identifiers. The
 * identifiers come from MyApplication helpers and the KuaiShouSystemInfo getters, which cache
 * their values after the first lookup. All three methods are static synchronized, so calls to them
 * run one at a time on the class lock.
 */
package com.fendedex.library;

import com.ldzs.tracking.sdk.Tracking;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class LDTracking extends Tracking{
    /**
     * Event codes sent as custom_event; they are non-final statics, so any code can reassign them.
     */
    public static int track_active=1;
    public static int track_register=2;
    public static int track_open=3;
    public static int track_adShow=4;
    public static int track_adClick=5;
    public static int track_adRequest=6;
    public static int track_adFill=7;
    public static int track_adPageShow=8;
    public static int track_adRender=9;
    public static int track_adRequestNoMatch=10;
    public static int track_adRequestOutInterval=11;
    public static int track_adRequestOutTime=12;
    public static int track_adNewUser=13;
    public static int track_adAD=14;
    public static int track_adAD_GY=15;
    public static UmengManager umengManager;

    // 上报自定义广告事件
    public synchronized static void setAdEvent(int ad_position ,int custom_event,String ad_sid,int ad_pid,int ad_type){
        try {
            JSONObject jsonObjuct = new JSONObject();
            jsonObjuct.put("custom_event", custom_event);
            jsonObjuct.put("uid",MyApplication.mcSystemUtils.get_who());
            // did is always sent as an empty string.
            jsonObjuct.put("did","");
            jsonObjuct.put("version_code",MyApplication.mcSystemUtils.get_app_version());
            jsonObjuct.put("oaid",MyApplication.adSystemUtils.get_OAID());
            jsonObjuct.put("aid", KuaiShouSystemInfo.getAndroid(MyApplication.context));
            jsonObjuct.put("imei",KuaiShouSystemInfo.getImei(MyApplication.context));
            jsonObjuct.put("mac",KuaiShouSystemInfo.getMac(MyApplication.context));
            jsonObjuct.put("ad_position",ad_position);
            if(ad_sid!=null)
                jsonObjuct.put("ad_sid",ad_sid);
            if(ad_type>-1)
                jsonObjuct.put("ad_type",ad_type);
            if(ad_pid>-1)
                jsonObjuct.put("ad_pid",ad_pid);
            SensorsDataAPI.sharedInstance().track("custom_event", jsonObjuct);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // 上报自定义事件
    public synchronized static void setCustomEvent(int custom_event){
        try {
            JSONObject jsonObjuct = new JSONObject();
            jsonObjuct.put("custom_event", custom_event);
            jsonObjuct.put("uid",MyApplication.mcSystemUtils.get_who());
            jsonObjuct.put("did","");
            jsonObjuct.put("version_code",MyApplication.mcSystemUtils.get_app_version());
            jsonObjuct.put("oaid",MyApplication.adSystemUtils.get_OAID());
            jsonObjuct.put("aid", KuaiShouSystemInfo.getAndroid(MyApplication.context));
            jsonObjuct.put("imei",KuaiShouSystemInfo.getImei(MyApplication.context));
            jsonObjuct.put("mac",KuaiShouSystemInfo.getMac(MyApplication.context));
            SensorsDataAPI.sharedInstance().track("custom_event", jsonObjuct);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Delegates to MyApplication under the same class lock as the reporting methods.
     */
    public synchronized static void resetCallBackList(int customEvent){
        MyApplication.resetCallBackList(customEvent);
    }
}
