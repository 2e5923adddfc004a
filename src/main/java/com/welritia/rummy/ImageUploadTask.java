/*
 * Uploads a local image file to the server's profile-image endpoint on a background thread while a
 * horizontal progress dialog tracks the bytes sent. onPreExecute builds a fresh HTTP client and
 * shows the dialog on the UI thread. doInBackground runs upload, whose progress listener publishes
 * percentages that onProgressUpdate writes into the dialog, and onPostExecute hands the Boolean
 * result to the callback and dismisses the dialog. On a successful JSON reply the new image URL is
 * also stored in GameConfig, sent as a message and signalled to the profile screen's handler. The
 * client is shut down after each upload, so every run needs its own task instance.
 */
package com.welritia.rummy;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.ResultCallback;

/**
 * uploading profile image to server
 *
 */
public final class ImageUploadTask extends AsyncTask {
	/**
	 * Receives the upload result on the UI thread in onPostExecute.
	 */
	private ResultCallback callback;
	private ProgressDialog progressDialog;
	private String imagePath;
	/**
	 * Held weakly so the pending upload does not keep the context reachable; it is read once, in
	 * onPreExecute, to build the dialog.
	 */
	private WeakReference<Context> contextRef;
	    
    //for http connection set up
    private HttpClient httpClient;
    
    //setting url
    GameConfig settings;
    private String uploadUrl;
    
    /**
     * Size of the multipart body, set in upload before the request starts and used by the progress
     * listener as the divisor for percentages.
     */
    private long totalBytes;
     
     
    /**
     * Only stores its arguments and builds the URL; no network or UI work happens until the task
     * is executed.
     */
    ImageUploadTask(WeakReference<Context> contextRef, String path, ResultCallback callback) {
    	settings = GameConfig.getInstance();
		uploadUrl = settings.baseUrl + "profile_image/uploadImage";
		
       
        this.contextRef = contextRef;
        imagePath = path;
        this.callback = callback;
 
    }
     
    // when we start the request, set the parameters and create progressdialog
    @Override
    protected final void onPreExecute() {
    	
        // Connection and socket read timeouts are both 10000 ms. The client is built here rather
        // than in the constructor because upload shuts its connection manager down when it
        // finishes.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        httpClient = new DefaultHttpClient(params);
 
        // progress dialog.
        if(progressDialog != null) {
    	    if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
    	    
    	    progressDialog = null;
        }
        
	    progressDialog = new ProgressDialog(contextRef.get());
 
	    // set progressDialog style.
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    
	    // set progressDialog message.
	    progressDialog.setMessage("Uploading Picture...");
	    // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
	    progressDialog.setCancelable(false);
	    progressDialog.show();
    }
     
       
    /**
     HTTP Post to upload image
     imagePath - stored path of image
    @return whether the server answered with status 200
    **/
    private Boolean upload() {
    	
        try {
    		Logger.log(" Path => " + imagePath + " <-> Uploading => " + uploadUrl);
    		
            final File file = new File(imagePath);
              
             
            final HttpPost post = new HttpPost(uploadUrl);
            final UploadProgressEntity entity = new UploadProgressEntity(new UploadProgressEntity.ProgressListener() {
                @Override
                public final void onProgress(final long progress) {
                	// Example: 512 of 2048 bytes gives (512 / 2048f) * 100 = 25. publishProgress
                	// hands the value to onProgressUpdate on the UI thread, and this runs once per
                	// write to the stream.
                	publishProgress(new Integer[]{(int) ((progress / (float) totalBytes) * 100)});  
                	
                	Logger.log(" UPLOADING... " + progress + " OF " + totalBytes);
                }
            });
            
            // The file goes out as form field "file" with content type image/jpeg, whatever its
            // actual format.
            final FileBody fileBody = new FileBody(file, "image/jpeg");
            final FormBodyPart fbp = new FormBodyPart("file", fileBody);
            // add the part and mark the entity as changed
            entity.addPart(fbp);
            // Read after addPart because the length depends on the parts added, and it must be set
            // before execute, when writes start calling the listener.
            totalBytes = entity.getContentLength();
            
            post.setEntity(entity);
             
            // Blocks until the reply arrives; the entity's writeTo runs during this call and
            // drives the progress updates.
            final HttpResponse response = httpClient.execute(post);
            
            final int responseCode = response.getStatusLine().getStatusCode();
            final String fullResMsg = EntityUtils.toString(response.getEntity());
            
            Logger.log(" STATUS CODE => " + responseCode + " <-> FULL RESPONSE => " + fullResMsg); 
           
            // getting response
            final JSONObject resObj = new JSONObject(fullResMsg);
        	// A body that is not JSON throws before this check, which makes upload return false
        	// through the catch even on status 200. The success flag, not the status code, decides
        	// whether the avatar is stored and broadcast.
        	if(resObj.getBoolean(JsonKeys.success)) {
        		final String imageUrl = resObj.getString(JsonKeys.imageUrl);
        		// The returned URL is stored in settings.myAvatar before it is sent on.
        		settings.myAvatar = imageUrl;
        		
        		//sending the new image url on
    			final JSONObject object = new JSONObject();
    			object.put(JsonKeys.imageKey, imageUrl);
    			MessageSender.send(object, MessageTypes.uaCode);
    			
    			//notifying the profile screen
    			final Message message = new Message();
    			message.what = 22;
    			Activity_Profile.handler.sendMessage(message);
        	}
           
            // The return value depends only on the status code, so a 200 reply whose success flag
            // is false still yields true.
            if(responseCode == HttpStatus.SC_OK){
                Logger.log("HTTP UPLOAD  RESPONSE => " + fullResMsg);
                return true;
            }
             
            else{
                Logger.log("HTTP UPLOAD HTTP Fail, Response Code => " + responseCode);
                 
                return false;
            }
             
        }
         
        catch (Exception e) {
             
            // Timeouts, I/O errors and JSON errors all end here, and each makes the result false.
            e.printStackTrace();
            
            return false;
        }
        
        finally {
            // Runs on every path and releases the connections; the client cannot be used again
            // afterwards, which is why onPreExecute builds a new one.
            httpClient.getConnectionManager().shutdown();
        }
    }
     
    @Override
    protected final Boolean doInBackground(Object... params) {
        // Runs on the worker thread; its Boolean becomes the argument of onPostExecute.
        return upload();
    }
     
    @Override
    protected final void onPostExecute(Object result) {
    	// The raw AsyncTask signature passes Object, so the result is cast back to the Boolean
    	// returned by doInBackground.
    	final Boolean value = (Boolean)result;
    	
    	try {
            callback.onResult(value); 
    		
    		if (progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
    	}
    	
    	catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    @Override
    protected final void onProgressUpdate(Object... values) {
    	// publishProgress was given an Integer array, so the varargs array is that Integer[] and
    	// its first element is the percentage.
    	Integer[] progress = (Integer[])values;
    	
    	try {
    		progressDialog.setProgress(progress[0]);
    	}
    	
    	catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    
    
}
