/*
 * Application subclass that registers hybrid plugin names with ConfigParser when the class loads.
 * onCreate then sets the static context, opens the local database, configures the hybrid server
 * and mode, and sets up the global image loader caches. The class also tracks live activities (the
 * last added is treated as current) so logout can finish them all. It holds a static session id
 * that decides login state, offers preference helpers, and has asset routines that copy zhyl.zip
 * into internal storage and unzip it. initLazy, initHTML and initIdentityVerifier are not called
 * from onCreate.
 */
package com.iflytek.ahxf.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.activity.LoginActivity;
import com.iflytek.ahxf.domain.UserInfo;
import com.iflytek.ahxf.util.ConfigUtil;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.android.exception.ExceptionHandler;
import com.iflytek.android.framework.base.BaseApplication;
import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.android.framework.util.PreferencesUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.mobileXCorebusiness.base.utils.FileManager;
import com.iflytek.mobilex.hybrid.ConfigParser;
import com.iflytek.mobilex.uniform.ServerAPI;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RootApplication extends BaseApplication {
	
	static {
		 // Runs once when the class loads, before onCreate and therefore before initConfigure
		 // parses configuration. Each call maps a plugin name to a fully qualified class name.
		 // "DownloadPlugin" and "DownLoadPlugin" differ only in letter case.
		 ConfigParser.registerPlugins("PluginWhiteList","com.iflytek.mobilex.plugin.whitelist.PluginWhiteList");
		 ConfigParser.registerPlugins("BasePlugin","com.iflytek.mobilex.hybrid.plugin.PluginAndroid");
	     ConfigParser.registerPlugins("RoutePlugin","com.iflytek.mobilex.plugin.uniform.PluginUniform");
	     ConfigParser.registerPlugins("ImagePlugin","com.iflytek.mobilex.plugin.image.PluginImage");
	     ConfigParser.registerPlugins("StoragePlugin","com.iflytek.mobilex.hybrid.prefer.PluginPrefer");
	     ConfigParser.registerPlugins("AudioPlugin","com.iflytek.mobilex.hybrid.audio.PluginAudio");
	     ConfigParser.registerPlugins("FilePlugin","com.iflytek.mobilex.hybrid.file.PluginFile");
	     ConfigParser.registerPlugins("GeoPlugin","com.iflytek.croods.cross.geo.PluginGeo");
	     ConfigParser.registerPlugins("SharePlugin","com.iflytek.croods.cross.share.PluginShare");
	     ConfigParser.registerPlugins("DownloadPlugin","com.iflytek.croods.cross.download.PluginDownload");
	     ConfigParser.registerPlugins("LivenessPlugin","com.iflytek.croods.cross.liveness.PluginLiveness");
	     ConfigParser.registerPlugins("UploadPlugin","com.iflytek.croods.cross.upload.PluginUpload");
	     ConfigParser.registerPlugins("QRCodePlugin","com.iflytek.croods.cross.qrcode.PluginQRCode");
	     
	     ConfigParser.registerPlugins("CIPRoutePlugin","com.iflytek.ahxf.plugins.CIPRoutePlugin");
	     ConfigParser.registerPlugins("WaitViewPlugin", "com.iflytek.ahxf.plugins.WaitViewPlugin");
	     ConfigParser.registerPlugins("CustomImagePlugin","com.iflytek.ahxf.plugins.ImagePlugin");
	     ConfigParser.registerPlugins("CustomPlugin","com.iflytek.ahxf.plugins.CustomPlugin");
	     ConfigParser.registerPlugins("DownLoadPlugin","com.iflytek.ahxf.plugins.DownLoadPlugin");
	}
	
	/**
	 * Null until onCreate assigns it.
	 */
	public static Context appContext;
	/**
	 * Empty until the end of onCreate. It then holds a file URL into the folder that initHTML
	 * unpacks.
	 */
	public static String prefixUrl = "";
	/**
	 * An empty session id means logged out. isLogin reads it and logout resets it.
	 */
	public static String sessionid = "";
	public DbHelper db;
	
    private ExceptionHandler exceptionHandler;

    private UserInfo userInfo;

    public List<String> downUrls;

    private String mSwitchType="";

    public Map<String, String> params = new HashMap<String, String>();

    @Override
    public void onCreate() {
    	 
    	super.onCreate();
    	// onCreate order: the database is opened, then ServerAPI and ConfigParser are configured,
    	// then the image loader. prefixUrl is set last.
    	downUrls = new ArrayList<String>() ;
    	appContext = this;
    	db = new DbHelper(getApplicationContext());
    	db.init(ConfigUtil.DATABASE, ConfigUtil.DATABASE_VERSION);
		initConfigure();
    	init();
    	prefixUrl = "file://"+ getApplicationContext().getFilesDir().getAbsolutePath() + "/zhyl/public/flydemo/1.0.0/page/";
			
		}
    
    public static String handleUrl(String url){
    	// Returns the same fixed base address for every argument.
    	return "http://203.0.113.10:8800/tjxf-h5/#";
    }
    
    /**
     * mode is ConfigUtil.DEV_MODE, which is PUBLISH, so only openPublish runs. ServerAPI must be
     * initialised before that call.
     */
    private void initConfigure(){
    	///设置MobileX的内部模式
        int mode = ConfigUtil.DEV_MODE;
        ///设置MobileX的中心服务器地址及是否开启加密
        ServerAPI.getInstance().init(this, "http://203.0.113.20:18080/mserver", true);
        ///针对不同模式签入不同配置文件
        switch (mode) {
            // Only PUBLISH and FAST_DEV have branches; any other mode leaves ConfigParser
            // untouched.
            case ConfigUtil.DevMode.PUBLISH:
                ConfigParser.openPublish(this);
                break;
            case ConfigUtil.DevMode.FAST_DEV:
                ConfigParser.openDebugger();
                break;
            default:
                break;
        }
    	
    }
    
    public void initLazy(){
    	// The speech SDK expects its parameter as "appid=<value>", built here from a string
    	// resource.
    	String appId=getString(R.string.msc_app_id);
    	 SpeechUtility.createUtility(this, "appid="+appId);
 		//设置讯飞sdk日志打印(关闭日志打印)
        Setting.setShowLog(false);
         //百度地图
 		SDKInitializer.initialize(this);
    }

    public void initPush(){

    }
    
    /**
     * 将zhyl.zip从assert中拷贝到files目录下面并解压
     */
    public void initHTML(Handler handler){
    	// Deletes any previous zhyl folder, copies zhyl.zip from assets into the files directory
    	// and unzips it there. COPY_DONE is sent to the handler only if every step succeeds. Any
    	// exception is only logged, so the handler then receives nothing.
    	try {
    		
    		String rootPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/zhyl/";
    		
    		// Deleting first stops files from an earlier unpack from surviving next to the new
    		// ones.
    		FileManager.deleteFileFromPath(getApplicationContext().getFilesDir().getAbsolutePath() + "/zhyl");
    		
			//判断目录是否存在，不存在则创建
			File  desfile = new File(rootPath);
			if (!desfile.exists()) {
				desfile.mkdirs();
			}
			copyAssert(this,"zhyl.zip");
			// Extracts into the files directory itself, and prefixUrl looks for pages under
			// zhyl/public/flydemo/1.0.0/page/ below it.
			FileManager.unZip(getApplicationContext().getFilesDir().getAbsolutePath() + "/zhyl.zip", getApplicationContext().getFilesDir().getAbsolutePath() + "/");
			//通知解压完成
			handler.sendEmptyMessage(SysCode.HANDLE_MSG.COPY_DONE);
		}catch(Exception e) {
			Log.i("copy", e.getMessage().toString());
		}
    }



    /**
     * Copies one asset to des/filename through a 1 KB buffer. Returns false on any exception
     * instead of throwing.
     */
    private Boolean CopyAssetsFile(String filename,String des){  
    	 AssetManager assets = getAssets();  
          
         try {  
             InputStream in = assets.open(filename);  
             String newFileName = des + "/"+filename;  
             OutputStream out = new FileOutputStream(newFileName);  
             byte[] buffer = new byte[1024];  
             int read;  
             while ((read = in.read(buffer)) != -1) {  
                 out.write(buffer, 0, read);  
             }  
             in.close();  
             out.flush();  
             out.close();  
             return true;  
         } catch (Exception e) {  
             e.printStackTrace();  
             return false;  
         }  
       }  
    /**
     * Copies an asset tree recursively. AssetManager.list returns an empty array for a plain file,
     * so that case is copied as a file. Example: for src "www" with child "a.html", des/www is
     * created, then the recursion on "www/a.html" lists nothing and writes des/www/a.html. The
     * loop stops at the first failed child. When des/src already exists, the loop is skipped and
     * true is returned.
     */
    private Boolean CopyAssetsDir(String src, String des) {  
        Boolean isSuccess = true;  
        String[] files;  
        try {  
         files = getResources().getAssets().list(src);  
        } catch (IOException e1) {  
         return false;  
        }  
        if (files.length == 0) {  
         isSuccess = CopyAssetsFile(src, des);  
         if (!isSuccess)  
             return isSuccess;  
        } else {  
         File srcfile = new File(des +"/"+src);  
         if(!srcfile.exists())  
         {  
             if (!srcfile.mkdir())  
                  {  
                     return false;  
                  }  
            
             for (int i = 0; i < files.length; i++) {  
                 isSuccess = CopyAssetsDir(src + "/" +files[i], des);  
                if (!isSuccess)  
                 break;  
             }  
         }  
        }  
        return isSuccess;  
  
       }  
    /**
     * Writes the asset to files/<source>. Failures are rethrown as RuntimeException, so initHTML's
     * catch skips the unzip and COPY_DONE.
     */
    private void copyAssert(Context context,String source) {
        try{
			String rootPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/"+source;
            File file=new File(rootPath);
            InputStream ins = getAssets().open(source);
            FileOutputStream fos = new FileOutputStream(file);
            int len;
            byte []buf=new byte[1024];
            while((len=ins.read(buf))!=-1)
            {
                fos.write(buf,0,len);
            }
            fos.flush();
            ins.close();
            fos.close();
        }catch(Exception e) {
			Log.i("", e.getMessage().toString());
			throw new RuntimeException(e);
		}
    }

    
    /**
     * 初始化相关数据，如缓存空间的初始化等
     */
    public void init(){
		File cacheDir;

		// Uses external storage when it is mounted, otherwise an "images" folder under the app's
		// cache directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"iFlytek_TJXF/cache/images");
		} else {
			cacheDir = new File(StorageUtils.getCacheDirectory(this, false),
					"images");
		}
		@SuppressWarnings("deprecation")
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		// Thread priority is NORM_PRIORITY - 2, which is 3. LIFO loads the most recently requested
		// images first. The disk cache has no size cap and names files by MD5 of the image key.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()// 内存中不缓存同一图片的多种尺寸
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Must run before any ImageLoader.getInstance() display or load call, such as those in
		// PreviewActivity.
		ImageLoader.getInstance().init(config);
    }
    
    /**
	 * 获取当前激活的Activity
	 * 
	 * @return
	 */
	public Activity getActivity() {
		Activity activity = null;
		if (activities != null && activities.size() > 0) {
			// The most recently added activity counts as current. It returns null when none is
			// registered.
			activity = activities.get(activities.size() - 1);
		}
		return activity;
	}
    
    /**
	 * 将activity加入容器
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
        // Activities must register themselves; nothing in this class adds them automatically.
        activities.add(activity);
    }

	/**
	 * 在容器删除指定acitivity
	 * 
	 * @param activity
	 */
	public void deleteActivity(Activity activity) {
		activities.remove(activity);
	}
	
	/**
	 * 关闭所有Activity
	 */
	public void clearActivity() {
		if (activities != null && activities.size() > 0)
			for (Activity activity : activities) {
				// Each tracked activity is finished, but the list itself is not emptied here;
				// deleteActivity removes entries.
				activity.finish();
			}
	}
	
	/**判断是否已经登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		// Any non-empty session id counts as logged in.
		if (!StringUtils.isEmpty(sessionid)) {// 判断是否登录
			return true;
		}
		return false;
	}

	/**退出
	 * @param mContext
	 */
	public void logout(Context mContext){
		// Clears the session before finishing activities, so isLogin returns false from then on.
		// The login screen is started from the given context.
		sessionid= "";
		clearActivity();
		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
		
	}
	
	public String getString(String key){
		// Missing keys return "" here. The two-argument form lets the caller choose the default.
		return PreferencesUtils.getString(this, key, "");
	}
	
	public String getString(String key,String defualt){
		return PreferencesUtils.getString(this, key, defualt);
	}
	
	public void setString(String key,String value){
		PreferencesUtils.putString(this, key, value);
	}
	
	public void setBoolean(String key,boolean value){
		PreferencesUtils.putBoolean(this, key, value);
	}
	
	public boolean getBoolean(String key){
		// Missing keys default to true.
		return PreferencesUtils.getBoolean(this, key, true);
	}

	public void setIsRefresh(String key,boolean isRefresh){
		PreferencesUtils.putBoolean(this, key, isRefresh);
	}

	public boolean getIsRefresh(String key){
		return PreferencesUtils.getBoolean(this, key);
	}
	
	/**
	 * At most one verifier is held. initIdentityVerifier destroys the previous one before creating
	 * a new one.
	 */
	IdentityVerifier mIdVerifier = null;
	/**
	 * Initialised at construction, so the null checks above never see null.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * 获取userinfo对象
	 */
	public UserInfo getUserInfo(){
		if(this.userInfo==null){
		}
		return this.userInfo;
	
	}
	
	public IdentityVerifier initIdentityVerifier(){
		// Destroying the old verifier before creating a new one releases its resources and leaves
		// only the returned instance live.
		if(null != mIdVerifier){  
		    mIdVerifier.destroy();  
		    mIdVerifier = null;  
		}
		 mIdVerifier = IdentityVerifier.createVerifier(this, null );
		 return mIdVerifier;
	}
	
}
