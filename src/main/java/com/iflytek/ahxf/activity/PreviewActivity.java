/*
 * Shows a full-screen, swipeable set of images with a "position/count" label in the title bar.
 * onCreate builds the progress dialog, inflates the counter, wires the pager and the download
 * icon, then reads the intent to pick the image list. The two detail actions give comma-separated
 * URLs, which can also be downloaded. Any other action lists the picture files in the parent
 * folder of a local image. The pager adapter creates a zoomable PhotoView per page, and page
 * changes update the position label.
 */
package com.iflytek.ahxf.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.base.CircleBaseActivity;
import com.iflytek.ahxf.base.SmartXYProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PreviewActivity extends CircleBaseActivity implements ViewPager.OnPageChangeListener{
	private static final String TAG = "PreviewActivity";
	private ViewPager mImageViewPager;
	private ImageView mImageViewLoad;
	private List<String> mImgs;
	private int mImgposition;
	private TextView mTvCount,mTvPosition;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4
	 * for ARGB_8888), scaled exactly and faded in over 500 ms.
	 */
	private DisplayImageOptions mOption =new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(500)).build();
	private String imageUrl;
	private File parentFile;
	private BitmapUtils bitmapUtils;
	/**
	 * True when mImgs holds URLs from a detail action. It selects how pages load and whether the
	 * download click does anything.
	 */
	private boolean isImageDetail;
	private SmartXYProgressDialog smartXYProgressDialog;
	private PhotoView imagePreView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		smartXYProgressDialog=new SmartXYProgressDialog(this,"正在下载图片");
		smartXYProgressDialog.setCancelable();
		// Order matters: initData writes mTvCount and mTvPosition, which initInFlate creates, and
		// it sets the adapter on the pager, which initView looks up.
		initInFlate();
		initView();
		initData();
	}

	private void initView() {
		mImageViewPager = (ViewPager) findViewById(R.id.vp_imageView);
		mImageViewLoad = (ImageView) findViewById(R.id.preview_load_iv);
		mImageViewLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				smartXYProgressDialog.show();
				// The zero-based pager index is also the index into mImgs, because the adapter
				// maps positions one-to-one.
				int currentItem=mImageViewPager.getCurrentItem();
				if(isImageDetail){
					final String imgUrl=mImgs.get(currentItem);
					mImageLoader.loadImage(imgUrl,new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
						}
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							smartXYProgressDialog.dismiss();
							Toast.makeText(PreviewActivity.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							// The dialog is dismissed only after saveImage returns. On failure it
							// is dismissed before the toast.
							saveImage(bitmap,imgUrl);
							smartXYProgressDialog.dismiss();
						}
						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					});
				}
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		// The action bar is initialised before the layout is attached through the base class.
		// initInFlate later adds views to titleTextLayout.
		initActionBar();
		setAbContentView(layoutResID);
	}

	@Override
	public int getStatuBgColor() {
		return R.color.black;
	}

	private void initData() {
		bitmapUtils = new BitmapUtils(this);
		Intent intent=getIntent();
		if("ImageDetailActivity".equals(intent.getAction())){
			isImageDetail= true;
			String url=intent.getStringExtra("url");
			// The position extra arrives as a string and is zero-based. A missing or non-numeric
			// value throws here. For "2", mImgposition becomes 3, the pager opens item 2 and the
			// label reads 3.
			int position=Integer.valueOf(intent.getStringExtra("position"));
			// Splitting "a.jpg,b.jpg" gives two pages. The list from Arrays.asList has a fixed
			// size.
			mImgs = Arrays.asList(url.split(","));
			mImgposition=position+1;
		}else if("TopicDetailActivity".equals(intent.getAction())){
			isImageDetail= true;
			String url=intent.getStringExtra("url");
			int position=Integer.valueOf(intent.getStringExtra("position"));
			mImgs = Arrays.asList(url.split(","));
			mImgposition=position+1;
		}
		else {
			// Here the extra is an int already treated as one-based. The default 0 makes
			// setCurrentItem receive -1, which ViewPager clamps to the first page.
			mImgposition = intent.getIntExtra("position", 0);
			imageUrl = intent.getStringExtra("imageurl");
			parentFile = new File(imageUrl).getParentFile();
			// Holds bare file names accepted by the filter, not paths, so instantiateItem prefixes
			// the parent folder. Reversing flips whatever order File.list returned.
			mImgs = Arrays.asList(parentFile.list(new CameraFilmActivity.FilterPictrue()));
			Collections.reverse(mImgs);
		}
		// Set once, because mImgs is not replaced after this point.
		mTvCount.setText(""+mImgs.size());
		mImageViewPager.setAdapter(pagerAdapter);
		mImageViewPager.addOnPageChangeListener(this);
		mImageViewPager.setCurrentItem(mImgposition -1);
		mTvPosition.setText(""+mImgposition);
	}

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			// Guards calls made before initData has assigned mImgs.
			return mImgs == null ? 0:mImgs.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Each page's key object is its own view, as returned by instantiateItem.
			return view == o;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(PreviewActivity.this);
			photoView.enable();
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if(isImageDetail){
				// preview_rl is made visible only for URL lists. Repeating this on every page
				// creation only sets the same visibility again.
				findViewById(R.id.preview_rl).setVisibility(View.VISIBLE);
				bitmapUtils.display(photoView,mImgs.get(position));
				Log.i("test", "+++++++++++++" + mImgs.get(position));
			}else{
				// Rebuilds the absolute path from the parent folder and the stored file name.
				String path = parentFile.getAbsolutePath() + "/" + mImgs.get(position);
				com.iflytek.ahxf.util.ImageLoader.getInstance().loadImage(path, photoView);
			}

			container.addView(photoView);
			return photoView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	private void initInFlate(){
		// Inflated without a parent and then attached to the title layout, so it appears in the
		// title bar.
		View centerRoot = mInflater.inflate(R.layout.choice_img_count, null);
		mTvCount=(TextView) centerRoot.findViewById(R.id.tv_count);
		mTvPosition = (TextView)centerRoot.findViewById(R.id.tv_position);
		titleTextLayout.addView(centerRoot);
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	@Override
	public void onPageSelected(int i) {
		// i is zero-based; the label is one-based.
		mTvPosition.setText(""+(i+1));
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	/**
	 * Saves under external storage using the URL's last path segment as the file name. For
	 * ".../pics/a.jpg" the name is "a.jpg" and the suffix "jpg". Any suffix starting with "j"
	 * (jpg, jpeg) gives JPEG; anything else gives PNG, where the quality value has no effect.
	 */
	private void saveImage(Bitmap bmp,String imgUrl){
		FileOutputStream fos = null;
		File file = new File(Environment.getExternalStorageDirectory(), "iFlytek_TJXF/download/images");
		if (!file.exists()) {
			file.mkdirs();
		}
		String imageSuffix=imgUrl.substring(imgUrl.lastIndexOf(".")+1);
		String imageName=imgUrl.substring(imgUrl.lastIndexOf("/")+1);
		// Shown before the write is attempted.
		Toast.makeText(this, "保存至iFlytek_TJXF/download/images/"+imageName, Toast.LENGTH_SHORT).show();
		String path = file.getPath();
		File imageFile = new File(path + File.separator + imageName);
		try {
			// If the file already exists createNewFile just returns false, and FileOutputStream
			// then truncates and overwrites it.
			imageFile.createNewFile();
			fos = new FileOutputStream(imageFile);
			if(imageSuffix.startsWith("j")){
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}else{
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the stream whether compress and flush succeeded or threw.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the black title background on every resume.
		setTitleLayoutBackground(R.color.black);
	}
}
