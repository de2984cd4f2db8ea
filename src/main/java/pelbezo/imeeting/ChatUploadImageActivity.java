/*
 * Shows a chat photo that was just picked from the album or taken with the camera, lets the user
 * rotate it, and sends it as a chat image. The photo is read from the fixed temp file in the chat
 * image directory, turned upright from its EXIF tag, and fitted to a 640x480 box. On send, the
 * current bitmap is written back to that temp file and the upload thread is asked to upload it
 * under a random name made once per activity. The thread reports back through m_UploadHandler: on
 * success a chat message naming that file goes to public or private chat and the activity closes;
 * on failure sending is allowed again.
 */
package pelbezo.imeeting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import pelbezo.chat.ChatFileUploadThread;
import pelbezo.chat.ChatMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;

public class ChatUploadImageActivity extends BaseActivity
{
	/**
	 * Both the picker flow and sendPic use this path, so each send overwrites the previous temp
	 * image.
	 */
	public static final String ChatFileName = "chattemp.jpg"; // 临时图片文件名，每次使用名称不变
	private static final int UPPIC_MAXLONG = 640;//上传图片最大边长度
	private static final int UPPIC_MAXSHORT = 480;
	
    private Bitmap m_bmpPhotoRes = null;
    /**
     * The back button uses this value to reopen the matching source; values other than 0 and 1
     * make it do nothing.
     */
    private int m_nAlbumType = 0;// 0: 相册, 1: 拍照
    
    private boolean m_bChatToPub = false;
    private ChatFileUploadThread m_chatFileUploadThread = null;
    
    /**
     * Made once in onCreate, so a retry after a failed upload reuses the same name.
     */
    private String m_strUploadFileName = null;//每次上传使用新的文件名
    /**
     * Cleared in sendPic and set again only when an upload fails, so repeated taps can't start a
     * second upload while one is in progress.
     */
    private boolean m_bCanClikSendBtn = true;//是否可以点击发送按钮
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        VPLog.log("start");
        m_bCanClikSendBtn = true;
        setContentView(R.layout.chatuploadimage);

        Intent intent = this.getIntent();
        m_nAlbumType = intent.getIntExtra("AlbumType", 0);
        m_bChatToPub = intent.getBooleanExtra("ChatToPub", false);
        // The thread gets this handler before it starts, so its replies reach handleMessage on the
        // main thread.
        m_chatFileUploadThread = new ChatFileUploadThread(m_UploadHandler);
        m_chatFileUploadThread.start();
        m_strUploadFileName = UUID.randomUUID().toString().toUpperCase()+".jpg";
        
        initView();
        initListener();
        VPLog.log("done");
    }
	
	@Override
    protected void onResume()
	{
		super.onResume();

		// 界面方向与主界面保持一致
		if(iMeetingApp.getInstance().getMainActivity() != null)
		{
			// Keeps this screen in the same orientation as the main screen; it only changes when
			// they differ, so it doesn't re-apply the same value.
			int nScreenOrientation = iMeetingApp.getInstance().getMainActivity().getRequestedOrientation();
			if(this.getRequestedOrientation() != nScreenOrientation)
				this.setRequestedOrientation(nScreenOrientation);
		}
    }
	
	private void initView()
	{
		m_bmpPhotoRes = getPhotoBitmap(ChatMgr.getChatImgDir() + ChatFileName);
		ImageView imgViewCell = (ImageView) findViewById(R.id.photoimg);
		imgViewCell.setImageBitmap(m_bmpPhotoRes);
	}
	
	private void initListener()
	{
		setListener(R.id.btn_rotation);
		setListener(R.id.btn_revoke);
		setListener(R.id.btn_photosure);
	}
	
	private void setListener(int buttonID)
	{
		View btnObj = findViewById(buttonID);
		if (btnObj == null)
			return;
		btnObj.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				switch (id)
				{
				case R.id.btn_rotation:
					rotatePhoto();
					break;
				case R.id.btn_revoke:
					if(iMeetingApp.getInstance().getIMainActivity() == null)
						break;
            		if(m_nAlbumType == 0)
            		{
            			// Reopens the album (type 0) or the camera (type 1) so the user can choose
            			// again, then closes this preview.
            			iMeetingApp.getInstance().getIMainActivity().getChatViewController().doIntoAlbum();
            			ChatUploadImageActivity.this.finish();
            		}
            		else if(m_nAlbumType == 1) 
            		{
            			iMeetingApp.getInstance().getIMainActivity().getChatViewController().doTakePhoto();
            			ChatUploadImageActivity.this.finish();
            		}
                    break;
				case R.id.btn_photosure:
					sendPic();
					break;
				default:
					break;
				}
			}
			
		});
	}
	
	private void rotatePhoto()
	{
		if(m_bmpPhotoRes == null)
			return;
		Matrix matrix = new Matrix();
        // A positive angle turns the image clockwise, so each tap adds a quarter turn; width and
        // height swap in the new bitmap.
        matrix.setRotate(90, (float) m_bmpPhotoRes.getWidth() / 2,
                (float) m_bmpPhotoRes.getHeight() / 2);// 使用Matrix对图片进行旋转
        // 90为旋转角度，后两个参数为旋转中心的xy坐标
        Bitmap rotaBitmap = Bitmap.createBitmap(m_bmpPhotoRes, 0, 0,
        		m_bmpPhotoRes.getWidth(), m_bmpPhotoRes.getHeight(), matrix, true);// 使用原始图片生成新的，即为旋转后的图片
        if(rotaBitmap == null)
        	return;
        ImageView imgViewCell = (ImageView) findViewById(R.id.photoimg);
        imgViewCell.setImageBitmap(rotaBitmap);
        // The old bitmap is recycled only when createBitmap returned a new object, because the
        // view now shows rotaBitmap.
        if(!m_bmpPhotoRes.isRecycled() && m_bmpPhotoRes != rotaBitmap)
        {
        	m_bmpPhotoRes.recycle();
        	m_bmpPhotoRes = null;
        }
        m_bmpPhotoRes = rotaBitmap;
	}
	// 读取图片属性：旋转的角度
	public int readPictureDegree(String path)
	{
		int degree = 0;
		try
		{
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped; other tags, such as mirrored ones, give 0,
			// and so does a file whose EXIF can't be read.
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return degree;
	}
	
	// 按指定角度旋转图片
	private Bitmap rotaingImageView(int angle, Bitmap bitmap)
	{
		Bitmap returnBm = null;
		if(bitmap == null)
			return null;
		Matrix matrix = new Matrix();
		// If the copy runs out of memory, or createBitmap returns the source itself (as it can for
		// angle 0), the input bitmap is returned unrotated and is not recycled.
		matrix.postRotate(angle);
		try
		{
			returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e)
		{

		}
		if (returnBm == null)
		{
			returnBm = bitmap;
		}
		if (bitmap != returnBm)
		{
			bitmap.recycle();
		}
		return returnBm;
	}
	
	private Bitmap getLocalBitmap(String url, int iMemorySize)
	{
		try
		{
			FileInputStream fis = new FileInputStream(url);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = iMemorySize; // 宽高压缩为原来的1/size
			// This compares the bytes still readable from the stream, which is about the file
			// size, so files under that size are decoded at full resolution.
			if(fis.available() < 640000)//文件较小时不压缩，尽量无损
				options.inSampleSize = 1;
			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			return bitmap;
		}
		catch (Exception | OutOfMemoryError e)
		{
			e.printStackTrace();
			// Any exception, or running out of memory, retries with double the sample size. Starting
			// from 2, that tries 4, 8, 16, 32 and 64; at 128 it gives up and returns null.
			int iRetrySize = iMemorySize * 2;
			if(iRetrySize >= 100)
				return null;
			return getLocalBitmap(url, iRetrySize);
		}
	}
	
	//读取手机本地的图片,若图片太宽或者长，按比例缩小
	private Bitmap getPhotoBitmap(String sFilePath)
	{
		int degree;

		degree = readPictureDegree(sFilePath);

		Bitmap bitmap = getLocalBitmap(sFilePath, 2);
		// The sample size starts at 2, then EXIF rotation is applied before sizing so the long
		// side is measured on the upright image.
		bitmap = rotaingImageView(degree, bitmap);
		if(bitmap == null)
			return null;
		ImageView imgViewCell = (ImageView) findViewById(R.id.photoimg);
		int nHeight = bitmap.getHeight();
		int nWidth = bitmap.getWidth();
		float fMaxLong = UPPIC_MAXLONG;
		float fMaxShort = UPPIC_MAXSHORT;
		// The scale is whichever ratio is larger, so the image fits inside a 640x480 box laid
		// along its long side: 1280x960 gives max(2, 2) = 2 and becomes 640x480, and 960x1280
		// becomes 480x640. A 320x240 image gives 0.5, so it is enlarged to 640x480.
		float fScale = nWidth > nHeight ? Math.max(nWidth * 1.0f / fMaxLong, nHeight * 1.0f / fMaxShort) : Math.max(nHeight * 1.0f / fMaxLong, nWidth * 1.0f / fMaxShort);
		// Adding 0.001 stops a float result such as 639.9999 from being cut down to 639.
		int nNewWidth = (int) (nWidth * 1.0f / fScale + 0.001);
		int nNewHight = (int) (nHeight * 1.0f / fScale + 0.001);
		boolean bScal = nWidth != nNewWidth || nHeight != nNewHight;
		// Clamped after bScal is computed, so a very thin image still gets at least one pixel on
		// each side.
		nNewWidth = Math.max(1, nNewWidth);
		nNewHight = Math.max(1, nNewHight);
		if(!bScal)//不用缩放
			return bitmap;
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap,
				nNewWidth, nNewHight, true);
		if(bitmap != null && bitmap != scaleBitmap && !bitmap.isRecycled())
			bitmap.recycle();
		return scaleBitmap;
	}
	
	private boolean isCanSendPic()
	{
		if (!ChatMgr.getInstance().canSendPic())
		{
			iMeetingApp.getInstance().showAppTips("没有发送图片的权限");
			return false;
		}
		return true;
	}
	
    private void sendPic()
    {
    	if(!isCanSendPic())
    		return;
    	
    	if(!m_bCanClikSendBtn)
    		return;
    	
    	VPLog.log("send chat image");
    	m_bCanClikSendBtn = false;
    	
    	// The bitmap, rotated or not, is written to the temp file before the upload is requested.
    	VPUtils.saveBitmap(m_bmpPhotoRes, ChatMgr.getChatImgDir() + ChatFileName);
    	
    	upLoadPicFile(m_strUploadFileName);
    }
    
    //上传文件处理
    private void upLoadPicFile(String sFileName)
    {
    	if(m_chatFileUploadThread != null)
    		m_chatFileUploadThread.uploadImg(sFileName);
    }
    
  //文件上传handler，1为上传成功，2为上传失败
  	private Handler m_UploadHandler = new Handler()
  	{
  		@Override
  		public void handleMessage(Message msg)
  		{
  			switch (msg.what)
  			{
  			case 1:
  				
  				// The chosen chat is first adjusted to permissions: public falls back to private
  				// if public is not allowed, and private becomes public when only public is
  				// allowed. The checks below then stop the send if the final choice is still not
  				// allowed.
  				if(m_bChatToPub && !ChatMgr.getInstance().canSendChatPub())
  					m_bChatToPub = false;
  				else if(ChatMgr.getInstance().canSendChatPub() && !ChatMgr.getInstance().canSendChatPriv())
  					m_bChatToPub = true;
  				
  				if(m_bChatToPub && !ChatMgr.getInstance().canSendChatPub())
  				{
  					iMeetingApp.getInstance().showAppTips("当前无公聊权限，不允许发送");
  					return;
  				}
  				else if(!m_bChatToPub && !ChatMgr.getInstance().canSendChatPriv())
  				{
  					iMeetingApp.getInstance().showAppTips("当前无私聊权限，不允许发送");
  					return;
  				}
  				
  				ChatPDU chatPDU = new ChatPDU();
  				ChatInfo chatInfo = new ChatInfo();
  				// The message text is the uploaded file name in braces, and the CONIMAGE property
  				// marks it as an image.
  				chatInfo.m_content = "{" + m_strUploadFileName + "}";
  				chatInfo.PropMap.put(ChatPDU.CONIMAGE, "1");
                chatPDU.ChatList.add(chatInfo);
                ChatMgr.getInstance().sendChatInfo(chatPDU, m_bChatToPub);
                
  				ChatUploadImageActivity.this.finish();
  				
  				break;
  			case 2:
  				iMeetingApp.getInstance().showAppTips("很抱歉，上传图片失败");
  				m_bCanClikSendBtn = true;
  				break;
  			}
  			super.handleMessage(msg);
  		}
  	};
	
	@Override
	public void finish()
	{
		super.finish();
		VPLog.log("start");
		
		ImageView imgViewCell = (ImageView) findViewById(R.id.photoimg);
		imgViewCell.setImageBitmap(null);
		// finish is reached from the back button and after a successful upload, so the bitmap and
		// the upload thread are released on both paths.
		if(m_bmpPhotoRes != null && !m_bmpPhotoRes.isRecycled())
		{
			m_bmpPhotoRes.recycle();
        	m_bmpPhotoRes = null;
		}
		if(m_chatFileUploadThread != null)
		{
			m_chatFileUploadThread.exit();
    		m_chatFileUploadThread = null;
		}
		
		VPLog.log("done");
	}
}
