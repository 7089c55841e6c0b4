/*
 * Lets the user write a joke with a title, body text and an optional photo, then posts it together
 * with the image file on a background upload thread. A photo comes from the camera or the gallery
 * through showOutMenu. onActivityResult copies it to the static uploadImgPath and previews it. The
 * publish button reads that file, builds HTML content that refers to the uploaded file name, and
 * starts UploadFileThread with the handler. The handler dismisses the dialog; on success it
 * deletes the temp file, clears the static imgHashMap and finishes. The static fields keep their
 * values across instances of this screen.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obdeno.leha.common.ActivityForResultUtil;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.http.UploadFileThread;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.FileUtils;
import com.obdeno.leha.tool.ImageUtil;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.leha.widget.TopView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PublishJokeActivity extends Activity {
	private ImageView push_jokeImg;
	EditText push_jokeTitle,push_jokeContent;
	TopView topView;
	private String title="";
	private String content = "";
	public static final String TEMP_PNG = "temp.png";
	private ProgressDialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_joke);
		// Creating the dialog with show() and dismissing it at once leaves one reusable instance.
		// The publish path shows it again and the handler dismisses it.
		progressDialog = ProgressDialog.show(this, null, "正在加载数据...");
		progressDialog.dismiss();
		progressDialog.setCancelable(true);
		push_jokeImg = (ImageView) findViewById(R.id.push_jokeImg);
		// The preview is loaded from whatever file is at uploadImgPath when the screen opens,
		// scaled with 300 by 300 arguments.
		push_jokeImg.setImageBitmap(ImageUtil.createBitmap(uploadImgPath, 300, 300));
		topView =(TopView ) findViewById(R.id.push_joke_topView);
		topView.setTitle("笑话投稿");
		topView.setOnBtnClickListener(onBtnClickListener);
		
		topView.setRightImg(R.drawable.fb_btn_style);
		
		push_jokeContent =(EditText) findViewById(R.id.push_jokeContent);
		push_jokeTitle =(EditText) findViewById(R.id.push_jokeTitle);
		
		ImageView push_jokeUploadImg =(ImageView) findViewById(R.id.push_jokeUploadImg);
		
		push_jokeUploadImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showOutMenu();
				
			}
		});
		
	}
	
	/**
	 * Stores the trimmed text in the title and content fields, which the publish path reads
	 * afterwards. The title is checked first, so only one toast appears even when both fields are
	 * empty.
	 */
	private boolean checkString(){
		title = push_jokeTitle.getText().toString().trim();
		content= push_jokeContent.getText().toString().trim();
		if(title.length()<=0){
			Toast.makeText(PublishJokeActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
		}else if(content.length()<=0){
			Toast.makeText(PublishJokeActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
	
    public static final int PHOTOHRAPH = 1;// 拍照 
    public static final int PHOTOZOOM = 2; // 缩放    
    public static final int PHOTORESOULT = 3;// 结果     
    public static final String IMAGE_UNSPECIFIED = "image/*"; 
    
	/**
	 * Only key 0 is ever used. Being static, the entry outlives this activity and is cleared only
	 * by the handler's success case.
	 */
	public static HashMap<Integer,File> imgHashMap = new HashMap<Integer, File>();;
    
/**
 * 拍照上传功能
 */
	File picture = new File(Constant.SDCARDROOT+"leha/" +TEMP_PNG);
	/**
	 * Makes sure the output file and its folder exist, then asks the camera to write into that
	 * file. The result comes back to onActivityResult under PHOTOHRAPH.
	 */
	public void doTakePhoto() {

		if (!picture.exists()) {
			try {
				picture.getParentFile().mkdirs();
				picture.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ImageUtil.setPictureDegreeZero(uploadImgPath);

		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用,可用进行存储
		if (FileUtils.isSDCardAvailable()) {
			imguri = Uri.fromFile(picture);// 从文件中创建uri
			intent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imguri);
		} else {// 如果 内存卡不可用，添加到不占内存的存储区
			// This reassigns the picture field itself, so later calls and onActivityResult keep
			// using the file under systemDataPath.
			picture = new File(systemDataPath, TEMP_PNG);
			imguri = Uri.fromFile(picture);// 从文件中创建uri
			intent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imguri);
		}
		
		startActivityForResult(intent1, PHOTOHRAPH);
	}

/**
 * 选择照片上传功能
 */
	public void doChoosePhoto() {
		
		// Opens the gallery picker for any image type. The choice comes back under PHOTOZOOM,
		// where the intent data carries its URI.
		if (!picture.exists()) {
			try {
				picture.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent2 = new Intent(Intent.ACTION_PICK, null);
		intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent2, PHOTOZOOM);
	}

    
    public void onConfigurationChanged(Configuration newConfig) {
    	
    	super.onConfigurationChanged(newConfig);
    	DebugLog.d("onConfigurationChanged", "onConfigurationChanged");
    	
    }
    
    public static Uri imguri = null;
	public static String fielname ="";
    public static String systemDataPath ="/data/data/com.obdeno.leha/";
    
    public static String uploadImgPath =Constant.SDCARDROOT+"leha/" +TEMP_PNG;
    
// -1 拍照好  0 取消操作
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTOHRAPH) {
			if (resultCode == RESULT_OK) {
				  imguri = Uri.fromFile(picture); 
				// When the SD card is usable, picture and uploadImgPath are the same file. The
				// rotation is therefore read from the photo the camera just wrote, before it is
				// copied again at the next step.
				int degree = ImageUtil.readPictureDegree(uploadImgPath);// 照片角度
				DebugLog.d("1---Degree===", degree + "");
				Bitmap bm;
				bm = ImageUtil.savePictureLocalUri(PublishJokeActivity.this, imguri,uploadImgPath);
				if (degree != 0) {
					// For a degree of 90, the bitmap is turned and saved over TEMP_PNG in the leha
					// folder. That is the file at uploadImgPath, so the upright image is the one
					// that gets uploaded.
					bm = ImageUtil.rotaingImageView(degree, bm);
					ImageUtil.saveToLocal(bm,Constant.SDCARDROOT+"leha/", TEMP_PNG);
				}
	            DebugLog.d("Degree===", ImageUtil.readPictureDegree(uploadImgPath) + "");
	             
		     push_jokeImg.setImageBitmap(bm);
		     
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(PublishJokeActivity.this, "您没有选择拍照图片", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(PublishJokeActivity.this, "系统问题", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTOZOOM) {
			if (data != null) {
				imguri = data.getData();
				// Keeps the last path segment. A media URI such as /external/images/media/42 gives
				// "42", which has no "png", so the name falls back to temp.png.
				fielname = imguri.getPath().substring(imguri.getPath().lastIndexOf("/")+1);
				if(fielname.toLowerCase().contains(".png")||fielname.toLowerCase().contains("png")){
					}else{
						fielname ="temp.png" ;
					}
				// Copying the picked image to uploadImgPath means publishing always reads a single
				// file, whichever source the photo came from.
				Bitmap bitmap = ImageUtil.savePictureLocalUri(PublishJokeActivity.this, imguri, uploadImgPath);
		        push_jokeImg.setImageBitmap(bitmap);
			} else {
				Toast.makeText(PublishJokeActivity.this, "您没有选择相册图片", Toast.LENGTH_SHORT).show();
			}
		}
			
	}
	


	/**
	 * Requests a square crop with a 200 by 200 output, returned inline in the result. The result
	 * comes back under ActivityForResultUtil.SYSTEM_CROP.
	 */
	private void startPhotoZoom(Uri uri) {
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true); 
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ActivityForResultUtil.SYSTEM_CROP);
		
	}
	



    public PopupWindow window = null;
    /**
     * A new view with new listeners is inflated on every call. The PopupWindow, though, is built
     * only once, from the first view, so later calls show that first view again.
     */
    public void showOutMenu(){
	   
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popmenu, null);
	
		Button btn1 = (Button)popupView.findViewById(R.id.popmenu_btn1);
		Button btn2 = (Button)popupView.findViewById(R.id.popmenu_btn2);
		Button btn3 = (Button)popupView.findViewById(R.id.popmenu_btn3);
	
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
				doTakePhoto();
				
				
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
				doChoosePhoto();
	
			}
			});
		
		btn3.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				window.dismiss();
	
			}
			});
	
		if (window == null) {
			window = new PopupWindow(popupView, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
			window.setAnimationStyle(R.style.popuStyle);
			// PopupWindow needs a background drawable for touches outside it, and the back key, to
			// dismiss it.
			window.setBackgroundDrawable(new BitmapDrawable());
	
		}
	
		window.showAtLocation((View) this.findViewById(R.id.push_joke),Gravity.BOTTOM, 0, 0);
	
	}

	
	TopView.OnBtnClickListener onBtnClickListener = new TopView.OnBtnClickListener() {
		
		@Override
		public void OnClick(LinearLayout ll) {
			switch (ll.getId()) {
			case R.id.top_viewLeftLv:
				finish();
				break;
			case R.id.top_viewRightLv:
				if(checkString()){

					progressDialog.show();
					
					String imgUrl = "";
					String imgPath = "/app/image/";
					
					/**
					 * 待发送图片文件  所有的参数
					 */
					HashMap<String, File> paramFile = new HashMap<String, File>();
					// If the temp file is missing, the map keeps any entry left from before,
					// because it is static.
					File file = new File(uploadImgPath);
					if(file.exists()){
					imgHashMap.put(0, file);
					}
					
					// An image is attached only when the file is non-empty. Otherwise imgUrl stays
					// empty and the content is text only.
					if(imgHashMap.get(0)!=null && imgHashMap.get(0).length()>0){
					String uDir =imgPath+(String) SPUtils.getParam(PublishJokeActivity.this,"mid", "0");
					// 上传的文件名与内容中引用的文件名须一致
					long time = System.currentTimeMillis();
						// The same time value goes into both the part name and the img src, so the
						// two match. For example, mid "7" and time 123 give part "7123.png" and
						// src "/app/image/7123.png".
						paramFile.put((String) SPUtils.getParam(PublishJokeActivity.this,"mid", "0")+time+".png",imgHashMap.get(0));
						imgUrl = "<p><img src=\""+uDir+time+".png\"/></p>";
					}
			
					/**
					 * 发送的参数 以及图片文件
					 */
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userId", (String) SPUtils.getParam(PublishJokeActivity.this,"mid", "0"));
					// This is a separate clock read in seconds, so it can differ from the
					// millisecond value used in the file name.
					params.put("time",System.currentTimeMillis()/1000+"");
					params.put("content", "<p>"+content+"</p>"+ imgUrl);
					params.put("title",title);
	
					// The handler below treats what 0 as failure and what 1 as success.
					new UploadFileThread("http://api.jokes.example/app/addPublish.php",handler,params,paramFile,"files").start();
					
				}
				
				break;
				
			default:
				break;
			}
		}
	};
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:	
				if(progressDialog!=null){
					progressDialog.dismiss();
					Toast.makeText(PublishJokeActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
				
				}
				break;
			case 1:
				// The file is removed and the map cleared so the next post starts with no image
				// attached.
				new File(uploadImgPath).delete();
				imgHashMap.clear();
				if(progressDialog!=null){
					progressDialog.dismiss();
					Toast.makeText(PublishJokeActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			
				break;
			}
		}
	};

}
