/*
 * Sets up process-wide services when the app starts and turns pushed messages into in-app records
 * or status-bar notifications. onCreate configures logging, the notification manager, the map SDK,
 * image loading, the socket layer and network config, registers the push listener and binds
 * XNService. A type "1" push becomes an alarm notification that opens InfoCenterFragAty; a type
 * "15" push becomes a MultimediaRecord that goes to the registered record listener or, if none is
 * registered, is stored and shown as a voice notification. Both notification kinds are posted
 * under id 1, so a newer one replaces whatever is showing. Activities can also be tracked in a
 * stack or in a static list, and each has its own finish-all method.
 */
package com.fendara.guanaibao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.calrolix.ffb.desnnetlib.net.NetConfig;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.Configs;
import com.fendara.guanaibao.bean.Data;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.dao.ConfigsDao;
import com.fendara.guanaibao.presenter.BabyPresenter;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.view.fragmentActivity.InfoCenterFragAty;
import com.fendara.guanaibao.view.fragmentActivity.LoginFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SendVoiceFragAty;
import com.example.Command.callback.OnRecordReceivedListener;
import com.example.Command.entity.MultimediaRecord;
import com.example.DXSocketLib.SocketClient;
import com.example.DXSocketLib.config.SocketConfig;
import com.example.DXSocketLib.entity.ChatMsgPush;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zg118.service.OnMessageListener;
import com.zg118.service.XNService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public class MyApplication extends Application{

    /**
     * Set to this application in onCreate, so it is null until the application is created.
     */
    private static Context appContext;
    /**
     * pushActivity skips duplicates; finishStackedActivities finishes every entry and then empties
     * the stack.
     */
    private Stack<Activity> activityStack=new Stack<Activity>();//activity的堆栈控制
    /**
     * Created in onCreate, so addActivity, removeActivity and finishAllActivities depend on
     * onCreate having run first.
     */
    private static List<Activity> activities;

    /**
     * Assigned in onCreate; both show methods post through it, so a push handled before that
     * assignment would fail.
     */
    public NotificationManager notificationManager;

    /**
     * 主线程的Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }

        }
    };

    /**
         * 根据配置设置通知的声音与震动
         * @param n
         */
    private void applyNotificationDefaults(Notification n) {

        // Reads the settings row for the signed-in user. statu 1 gives sound, 2 vibration, 3 both,
        // 4 leaves defaults as the builder set them, and any other value, or no row at all, gives
        // sound. For example, statu 7 takes the default branch and produces DEFAULT_SOUND. Only
        // showInfoNotification calls this, so voice notifications keep the builder defaults.
        Configs configs = ConfigsDao.getInstance(this).getConfigs();
        if(configs!=null){
            switch (configs.statu)
            {
                case 1:
                    n.defaults = Notification.DEFAULT_SOUND;
                    break;
                case 2:
                    n.defaults = Notification.DEFAULT_VIBRATE;
                    break;
                case 3:
                    n.defaults = Notification.DEFAULT_ALL;
                    break;
                case 4:
                    break;
                default:n.defaults = Notification.DEFAULT_SOUND;
            }
        }
        else
            n.defaults = Notification.DEFAULT_SOUND;

    }

    /**
     * 透传消息监测
     */
    private void registerMessageListener() {

        //注册当透传消息的传递监听
        XNService.setOnMessageListener(new OnMessageListener() {
            @Override
            public void onMessage(String jsonType,String jsonMessage) {

                // jsonType must be non-null: equals is called on it directly below, so a null type
                // throws.
                LogUtil.d("dev","jsonMessage--"+jsonMessage);

                // jsonType selects the payload: "1" is an alarm list and "15" an intercom list.
                // Other types are ignored.
                Gson gson=new Gson();

                //报警信息
                if(jsonType.equals("1"))
                {
                    // For a Collection type Gson builds an ArrayList, which makes this assignment
                    // work. Only the first element is turned into a notification; any others in
                    // the payload are ignored.
                    ArrayList<Data> alarms=gson.fromJson(jsonMessage, new TypeToken<Collection<Data>>(){}.getType());
                    if(alarms!=null&&alarms.size()!=0)
                    {
                        Data alarm=alarms.get(0);

                        // A null classify throws on equals below, and a null alarm.macid still
                        // reaches showInfoNotification and the baby lookup.
                        String classify=alarm.classify;
                        //报警类型转换为对应提示文字的资源id
                        if(classify.equals("1")){
                            classify=String.valueOf(R.string.sos_alarm);
                        } else if(classify.equals("10")){
                            classify=String.valueOf(R.string.leave_alarm);
                        } else if(classify.equals("4")){
                            classify=String.valueOf(R.string.arrive_remind);
                        } else if(classify.equals("8")){
                            classify=String.valueOf(R.string.ty_didian);
                        } else {
                            // Other types are labelled as leaving, as the alarm list does.
                            classify=String.valueOf(R.string.leave_alarm);
                        }

                        // classify now holds a string resource id in decimal form. It is parsed
                        // back to int here for getString.
                        showInfoNotification(getString((int) Double.parseDouble(classify)),alarm.macid);
                    }
                }
                //15:对讲
                else if(jsonType.equals("15"))
                {
                    // As with alarms, only the first push in the list is handled.
                    ArrayList<ChatMsgPush> chatPushes=gson.fromJson(jsonMessage, new TypeToken<Collection<ChatMsgPush>>(){}.getType());
                    if(chatPushes!=null&&chatPushes.size()!=0)
                    {
                        ChatMsgPush chatPush=chatPushes.get(0);

                        MultimediaRecord record;

                        // The record carries the device id as target, the pushed content and data
                        // type, and a user flag of false.
                        record =new MultimediaRecord();
                        record.setTarget(chatPush.getMacid());
                        record.setContent(chatPush.getContent());
                        record.setInfoType(chatPush.getDataType());
                        record.setUser(false);

                        /**
                         * 有对讲监听时交给监听处理，否则弹出通知
                         */
                        OnRecordReceivedListener listener=BabyPresenter.getRecordListener();
                        if(listener!=null)
                        {
                            listener.onRecordReceived(record);
                        }
                        else
                        {
                            // Title is the full name, or the macid when the name is empty. For
                            // example, an empty name and macid "A1" give "A1:" followed by the
                            // voice-message text.
                            String title="";
                            if(!TextUtils.isEmpty(chatPush.getFullName()))
                            {
                                title=chatPush.getFullName();
                            }
                            else
                                title=chatPush.getMacid();

                            title=title+":"+getString(R.string.xhj_voice_info);

                            // The record is saved only on this path; when a listener is
                            // registered, storing it is left to the listener.
                            BabyPresenter.keepRecord(MyApplication.this, record);
                            showVoiceNotification(title,chatPush.getMacid());
                        }

                    }
                }

            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 关闭 LOG 输出
        LogUtil.isDebug=false;

        //通知栏
        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Captured before any service setup so static code reading appContext during
        // initialisation sees a value.
        appContext = this;

        // 初始化百度地图sdk功能
        SDKInitializer.initialize(getApplicationContext());

        // Created before the listener and service binding so that activities started afterwards
        // can be added.
        activities = new ArrayList<Activity>();
        // Configures the shared ImageLoader singleton before AppHelper's own image loader setup
        // runs.
        initImageLoader(getApplicationContext());
        AppHelper.initImageLoader();

        SocketConfig.init(getApplicationContext());
        SocketClient.init(getApplicationContext());

        //注册消息监听
        registerMessageListener();

        //绑定服务
        bindService(new Intent(MyApplication.this,XNService.class), AppHelper.getInstance().getServiceConnection(), Context.BIND_AUTO_CREATE);

        NetConfig.init("xyGuanaibao",LoginFragAty.class);
    }
    //把当前activity添加到栈中
    public void pushActivity(Activity act){
        // An activity already on the stack is not pushed again, so each activity appears at most
        // once.
        if(!activityStack.contains(act)){
            activityStack.push(act);
        }
    }

    //把当前activity添加到列表中
    public void addActivity(Activity act){
        // Duplicates are skipped, so finishAllActivities finishes each listed activity once.
        if(!activities.contains(act)){
            activities.add(act);
        }
    }

    public void finishAllActivities(){
        // Finishes entries in the order they were added; the list is emptied only after every
        // finish call.
        for(int i=0;i<activities.size();i++){
            Activity act=activities.get(i);
            act.finish();
        }

        activities.removeAll(activities);
    }

    /**
     * Only an activity that is in the list is removed and finished; any other activity is left
     * alone.
     */
    public void removeActivity(Activity act){
        if(activities.contains(act))
        {
            activities.remove(act);
            act.finish();
        }
    }

    //结束栈
    public void finishStackedActivities(){
        // Stack extends Vector, so get(i) walks from the bottom up, finishing activities in the
        // order they were pushed.
        for(int i=0;i<activityStack.size();i++){
            Activity act=activityStack.get(i);
            act.finish();
        }
        activityStack.removeAll(activityStack);
    }

    /**
     * Loader threads run at NORM_PRIORITY - 2, which is 3. LIFO order loads the newest request
     * first, disk cache files are named by MD5 of the URI, and only one size of each image is kept
     * in memory.
     */
    public void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
    @SuppressLint("NewApi")
    public void showInfoNotification(String message,String macid){
        // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused and its
        // macid extra is overwritten, so an earlier notification that is still visible opens the
        // newest macid.
        Notification.Builder builder = new Notification.Builder(this);
        Intent intent = new Intent(getApplicationContext(), InfoCenterFragAty.class);
        intent.putExtra("macid", macid);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // When there is no local baby record, a placeholder named after the app is used so the
        // title can still be built.
        BabyInfo babyInfo=BabyInfoDao.getInstance(this).getBabyInfo(macid);

        //本地没有宝贝信息时使用应用名
        if(babyInfo==null)
        {
            babyInfo=new BabyInfo();
            babyInfo.Macid=macid;
            babyInfo.BabyName=getString(R.string.app_name);
        }

        // An empty stored baby name also falls back to the app name as the title.
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(TextUtils.isEmpty(babyInfo.BabyName)?getString(R.string.app_name):babyInfo.BabyName)
                .setTicker(message)
                .setContentText(message);
        Notification notification = builder.build();

        //APP内自定义声音与震动
        applyNotificationDefaults(notification);

        // Assigning flags replaces any flags the builder set; only FLAG_AUTO_CANCEL remains.
        notification.flags = notification.FLAG_AUTO_CANCEL;
        //用mNotificationManager的notify方法通知用户生成标题栏消息通知
        notificationManager.notify(1, notification);
    }

    @SuppressLint("NewApi")
    public void showVoiceNotification(String message,String macid){
        Notification.Builder builder = new Notification.Builder(this);
        // Unlike the alarm notification, this one always uses the app name as its title and skips
        // applyNotificationDefaults.
        Intent intent = new Intent(getApplicationContext(), SendVoiceFragAty.class);
        intent.putExtra("macid", macid);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setTicker(message)
                .setContentText(message);
        Notification notification = builder.build();
        notification.flags = notification.FLAG_AUTO_CANCEL;
        //用mNotificationManager的notify方法通知用户生成标题栏消息通知
        notificationManager.notify(1, notification);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load
        // during startup.
        MultiDex.install(this);
    }

}
