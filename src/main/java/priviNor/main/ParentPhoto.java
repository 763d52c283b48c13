/*
 * Shows, captures and uploads the parent's photo: an existing photo is downloaded from a stored
 * URL, and tapping the image or the menu opens the camera. The camera writes to one fixed JPEG
 * path; onActivityResult downscales that file in place and asks whether to upload it. uploadPhoto
 * reads the file into bMapArray, sends it Base64-encoded from a worker thread, and posts the reply
 * back to the UI thread for a result dialog. getSDPath, run in onCreate, picks external storage or
 * private app storage and sets the flag that later reads use to choose between them.
 */
package priviNor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ParentPhoto extends Activity {
	private Button btn_Return;
	private TextView txt_className;
	Bitmap bitmap;
	ProgressDialog pDialog;
	ImageView img;
	/**
	 * TakePicture serves both as a menu item id and as the camera request code; UpLoadPicture is
	 * only a menu item id.
	 */
	private final int TakePicture=1;
	private final int UpLoadPicture=2;
	private ImageView imageView;
	/**
	 * Raw JPEG bytes read by uploadPhoto and read again by the worker thread; null means there is
	 * nothing to send. Back navigation resets it to null.
	 */
	private byte[] bMapArray = null;
	/**
	 * Holds the web service reply; uploadPhoto resets it to empty before each upload so an earlier
	 * reply is not reported again.
	 */
	private String ok = "";
	private String parent_phone = "";
	private String parent_photo_path = "";
	private Handler handler;
	private Runnable callback;
	private Thread thread;
	private ProgressDialog uploadDialog;
	
	private String myFile = "HelloQbby";
	/**
	 * Set once in onCreate. The camera output, the downscaled copy, the upload read and the delete
	 * on back all use this same path.
	 */
	private String myJpgPath;
	/**
	 * Set only as a side effect of getSDPath; it decides whether files are read through the path
	 * or through openFileInput.
	 */
	private boolean sdCardExist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo);
		
		txt_className = (TextView)findViewById(R.id.txt_className);
		btn_Return = (Button)findViewById(R.id.btn_Return);
		
		imageView = (ImageView)findViewById(R.id.imageview);
		imageView. setImageResource(R.drawable.parent);

		txt_className.setText(MyService.getCompanyName(this) + " " + MyService.getParentRelationship(this) + " 的相片");
		
		btn_Return.setOnClickListener(listener);
		
		// getSDPath has to run here, before onActivityResult or uploadPhoto read sdCardExist.
		myJpgPath = getSDPath() + File.separator + myFile +".jpg";
		parent_phone = MyService.getParentPhone(this);
		
		parent_photo_path = MyService.getParentPhotoPath(this);
		
		// The stored photo is downloaded only when a path is present and is not the literal
		// "anyType{}".
		if(parent_photo_path.length() > 0 && !parent_photo_path.equals("anyType{}")){
			new LoadImage().execute(parent_photo_path);
		}
		
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				takePhoto();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){

       super.onCreateOptionsMenu(menu);
       menu.add(0, TakePicture, 0, R.string.txt_takephoto);
       menu.add(0, UpLoadPicture, 0, R.string.txt_upload);
       return super.onCreateOptionsMenu(menu);

    }
	
	@Override

	public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            case TakePicture:
            	
            	takePhoto();

                break;
                
            case UpLoadPicture:
            	
            	uploadPhoto();
            	
                break;

        }

        return true;

    }
	
	private void takePhoto(){

		try{

	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	        // The camera gets a content URI to write to; a file URI is refused from Android 7 on.
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(myJpgPath)));
	        // Lets the camera app write to the content URI passed as EXTRA_OUTPUT.
	        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

	        startActivityForResult(intent, TakePicture);           
	    }

	    catch(Exception e){
	    	
	    	// Any failure, such as no activity able to handle the capture intent, is only logged.
	    	System.out.println("e = " + e.toString());
	       
	    }
	}
	
	
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (v.getId() == R.id.btn_Return) {
				finish();
			}
		}
	};
	
	private void uploadPhoto(){

		try {

			FileInputStream fis;
			BufferedInputStream bis;
			Bitmap bmp;
			File file;
			
			file = new File(myJpgPath);
			if (file.exists()) {
				
				if(sdCardExist){
					
					fis = new FileInputStream(myJpgPath);
					bis = new BufferedInputStream(fis, 1070);
					// The buffer is sized from available() and filled with a single read call.
					bMapArray = new byte[bis.available()];
					bis.read(bMapArray);
					bmp = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
					imageView.setImageBitmap(bmp);
					
					fis.close();
				}
				else{
					
					InputStream in;
					in = openFileInput(myFile+".jpg");
					bis = new BufferedInputStream(in, 1070);
					bMapArray = new byte[bis.available()];
					bis.read(bMapArray);
					bmp = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
					imageView.setImageBitmap(bmp);
					
					in.close();
				}
				
			}
			System.out.println("Upload bMapArray ..." + file.exists() + " " + (bMapArray != null));
			if(bMapArray != null){
				uploadDialog = ProgressDialog.show(this, "系統訊息", "照片更新中...");
			}
			else{
				Toast.makeText(this, "請先拍攝照片!", Toast.LENGTH_SHORT).show();
			}
			
			// The Handler is created on the UI thread, so callback runs there and can dismiss the
			// progress dialog and show the result dialog.
			handler = new Handler();
			callback = new Runnable() {

				@Override
				public void run() {

					uploadDialog.dismiss();

					// Success is recognised only when the reply equals this exact text; any other
					// reply, including the empty string left after an exception, shows the failure
					// message.
					if(ok.equals("更新成功")){
						
						showDialog("更新資料", ok);
						
					}
					else{
						
						showDialog("更新資料", "更新失敗");
					}
				}
			};

			thread = new Thread(){

				@Override
				public void run() {

					try {

						if(bMapArray != null){
							
							System.out.println("update ...");
							
							int company_id = MyService.getCompanyID(ParentPhoto.this);					
							ok = PhoneWebService.ParentPhoneDataUpload(company_id, parent_phone, Base64.encodeBytes(bMapArray));

						}
					}
					catch (Exception e) {

						e.printStackTrace();
					}
					// Posted outside the try, so the callback runs after every upload attempt,
					// whether it succeeded or threw.
					handler.post(callback);
				}
			};
			
			// Without bytes the thread is never started, so only the toast is shown.
			if(bMapArray != null){
				ok = "";
				thread.start();
			}
			
		} catch (FileNotFoundException e) {
		} catch(IOException e){

			e.printStackTrace();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The capture rotation is logged whatever the result code; the downscale and the upload
		// prompt happen only on RESULT_OK.
		if (requestCode == TakePicture) {
		    if (resultCode == RESULT_OK) {
		       	
		    	try{

					if(sdCardExist){

						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
				        // With inJustDecodeBounds set, only the dimensions are read into opts and
				        // no bitmap is allocated.
				        BitmapFactory.decodeFile(myJpgPath, opts);
				        // get original size
				        int width = opts.outWidth; //圖片寬度
				        int height = opts.outHeight;//圖片長度
				        double ratio = 0;
				        int dstHeight = 0;
				        int dstWidth = 0;
				        if(width > height){//如果圖片圖片較寬
				        	// This is integer division: a 3000x2000 picture gives ratio 2,
				        	// dstHeight 1000 and dstWidth 1024.
				        	ratio =  width/1024 ;//計算縮放比例 完整圖片/比較小圖片=依比例縮放
				        	dstHeight = (int)(height/ratio);//計算出縮小圖片的高帶入傳入的height
				        	dstWidth = 1024;//圖片寬度
				        }
				        else{//如果圖片圖片長大於寬
				        	ratio =  height/1024 ;//計算縮放比例
				        	dstWidth = (int)(width/ratio);//計算出縮小圖片的寬度帶入傳入的width
				        	dstHeight = 1024;//圖片高度
				        }
				        // For that picture this sets inSampleSize to 3. The decoder rounds it down
				        // to a power of two, so it decodes at 1500x1000.
				        opts.inSampleSize = (int) ratio + 1 ;
				        opts.inJustDecodeBounds = false;//設置false將圖片載入記憶體
				        opts.outHeight = dstHeight;
				        opts.outWidth = dstWidth;
				        Bitmap bmp = BitmapFactory.decodeFile(myJpgPath, opts);

				        imageView.setImageBitmap(bmp);

				        try{
				          FileOutputStream out = new FileOutputStream(myJpgPath);

				          // Overwrites the capture with the smaller bitmap at quality 95, so the
				          // upload later sends this version.
				          bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);

				          out.close();
				          
				          // Upload confirmation: the positive button calls uploadPhoto, and the
				          // negative button only closes the dialog.
				          AlertDialog.Builder builder = new AlertDialog.Builder(ParentPhoto.this);
				  		  builder.setIcon(R.drawable.parent);
				  		  builder.setTitle("提示")
				  			     .setMessage("是否更新照片?");
				  		  builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {	

				  			@Override
				  			public void onClick(DialogInterface dialog, int which) {

				  				uploadPhoto();
				  			}
				  		  });
				  		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				  			@Override
				  			public void onClick(DialogInterface dialog, int which) {

				  			}
				  		  });
				  		  builder.show();
				        }
				        catch(Exception e){
				        	
				        	e.printStackTrace();
				        };
					}
					else{
						
						InputStream in;
						in = openFileInput(myFile+".jpg");
						
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
				        // The bounds pass reads the same stream that is reopened below.
				        BitmapFactory.decodeStream(in, null, opts);
				        // get original size
				        int width = opts.outWidth; //圖片寬度
				        int height = opts.outHeight;//圖片長度
				        double ratio = 0;
				        int dstHeight = 0;
				        int dstWidth = 0;
				        if(width > height){//如果圖片圖片較寬
				        	ratio =  width/1024 ;//計算縮放比例 完整圖片/比較小圖片=依比例縮放
				        	dstHeight = (int)(height/ratio);//計算出縮小圖片的高帶入傳入的height
				        	dstWidth = 1024;//圖片寬度
				        }
				        else{//如果圖片圖片長大於寬
				        	ratio =  height/1024 ;//計算縮放比例
				        	dstWidth = (int)(width/ratio);//計算出縮小圖片的寬度帶入傳入的width
				        	dstHeight = 1024;//圖片高度
				        }
				        opts.inSampleSize = (int) ratio + 1 ;
				        opts.inJustDecodeBounds = false;//設置false將圖片載入記憶體
				        opts.outHeight = dstHeight;
				        opts.outWidth = dstWidth;
				        // The bounds pass read the stream to its end, so the picture is read anew.
				        in.close();
				        in = openFileInput(myFile+".jpg");
				        Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
				        in.close();

				        imageView.setImageBitmap(bmp);

				        try{
				          // In this branch myJpgPath points into getFilesDir(), so this is the
				          // same file that openFileInput opened above.
				          FileOutputStream out = new FileOutputStream(myJpgPath);

				          bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);

				          out.close();
				          
				          AlertDialog.Builder builder = new AlertDialog.Builder(ParentPhoto.this);
				  		  builder.setIcon(R.drawable.parent);
				  		  builder.setTitle("提示")
				  			     .setMessage("是否更新照片?");
				  		  builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {	

				  			@Override
				  			public void onClick(DialogInterface dialog, int which) {

				  				uploadPhoto();
				  			}
				  		  });
				  		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				  			@Override
				  			public void onClick(DialogInterface dialog, int which) {

				  			}
				  		  });
				  		  builder.show();
				        }
				        catch(Exception e){
				        	
				        	e.printStackTrace();
				        }
					}

				}
				catch (IOException e) {
					
				}
		    }
		    // The rotation is only logged; the bitmap is never rotated.
		    System.out.println("rotate: " + getExifRotation(myJpgPath));
		}
		super.onActivityResult(requestCode, resultCode, data);       
	}
	
	/**
	 * Maps the EXIF orientation tag to degrees: 6 to 90, 3 to 180, 8 to 270. A missing tag, flip
	 * or undefined values, or any read or parse error all give 0.
	 */
	public static int getExifRotation(String imagePath) {
	    try {
	        ExifInterface exif = new ExifInterface(imagePath);
	        String rotationAmount = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	        if (!TextUtils.isEmpty(rotationAmount)) {
	            int rotationParam = Integer.parseInt(rotationAmount);
	            switch (rotationParam) {
	                case ExifInterface.ORIENTATION_NORMAL:
	                    return 0;
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    return 90;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    return 180;
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    return 270;
	                default:
	                    return 0;
	            }
	        }
	        else {
	            return 0;
	        }
	    }
	    catch (Exception ex) {
	        return 0;
	    }
	}
	
	public String getSDPath() {

	    String sdDir = null;

	    // Only a MEDIA_MOUNTED state counts as having a card; read-only or removed storage takes
	    // the private branch.
	    sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判斷sd卡是否存在
	    if(sdCardExist) {
	    	
	    	sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();//獲取根目錄
	    
	    	System.out.println("有 SD 卡 " + sdDir);
	    } 
	    else{
	    	
	    	try{
		    		
	    		// Creates or empties myFile.jpg in private storage before the files directory is
	    		// returned.
	    		FileOutputStream out = openFileOutput(myFile+".jpg", MODE_PRIVATE);
	    		out.close();
			
	    		sdDir = this.getFilesDir().toString();
	    		System.out.println("沒 SD 卡 " + sdDir);
		    	}
		    	catch(IOException e){}
		    }

	    return sdDir.toString();
	}
	
	private void showDialog(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("確定", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	    // Only logs whether the capture file exists.
	    boolean exists = new File(myJpgPath).exists();
	    if(exists){
	        System.out.println(myJpgPath + " found onStart");
	    }
	    else{
	    	System.out.println(myJpgPath + " not found onStart");
	    }
    }

    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onBackPressed(){

    	// Deletes the captured file and drops the read bytes before finishing. The return button
    	// only finishes.
    	File file = new File(myJpgPath);
    	if (file.exists()) {
            System.out.println(myJpgPath + " found onBackPressed");
            file.delete();
        } else {
            System.out.println(myJpgPath + " not found onBackPressed");
        }

		bMapArray = null;
		finish();
    }
    
    @Override
    protected void onDestroy() {

    	super.onDestroy();
    }
	
	/**
	 * Downloads the saved photo off the UI thread while a progress dialog is shown.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			pDialog = new ProgressDialog(ParentPhoto.this);
			pDialog.setMessage("相片讀取中 ...");
			pDialog.show();
		}

		protected Bitmap doInBackground(String... args) {

			try {

				// args[0] is the stored photo URL. decodeStream returns null when the content
				// cannot be decoded.
				InputStream inputStream = (InputStream)new URL(args[0]).getContent();
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} 
			catch (Exception e) {

				e.printStackTrace();
			}
			// Returns the shared bitmap field, which keeps its earlier value if this download
			// throws.
			return bitmap;
		}

		protected void onPostExecute(Bitmap image) {

			// The dialog is dismissed in both branches; the image view is changed only when a
			// bitmap came back.
			if(image != null){

				imageView.setImageBitmap(image);
				pDialog.dismiss();

			}
			else{

				pDialog.dismiss();

			}
		}
	}
}
