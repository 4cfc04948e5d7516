/*
 * Runs HTTP GET and multipart POST requests on background threads and hands the response text to a
 * RequestListener. Each public request method starts a new thread. A GET appends Bundle entries to
 * the URL and reads the body line by line. A POST writes each Bundle entry as a multipart form
 * part, optionally streams one file part, then writes the closing boundary. File uploads report
 * whole percentages through the UpdateBotificationProgress listener, which must be set before a
 * file is posted; the progress counters are instance fields shared by every upload on the same
 * instance.
 */
package com.vallaren.network;

import android.os.Bundle;
import android.util.Log;

import com.telvivan.wizlearnapp.Utility.UploadingHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class RestfulCall 
{
	private static final String TAG = "RestfulCall";
	
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static RestfulCall instance;
    
    /**
     * Receives upload progress; it is used only while post streams a file.
     */
    private UpdateBotificationProgress listener;
    public UpdateBotificationProgress getListener() {
		return listener;
	}

	public void setListener(UpdateBotificationProgress listener) {
		this.listener = listener;
	}
	/**
	 * Synchronized so that concurrent first calls create just one shared instance.
	 */
	public static synchronized RestfulCall getInstance()
    {
        if (instance == null) 
        {
        	instance = new RestfulCall();
        }
        return instance;
    }
    
    /**
     * Returns a separate instance with its own progress fields and no progress listener set.
     */
    public static RestfulCall getNewInstance()
    {
        return new RestfulCall();
    }
    /**
     * Separates multipart parts: each part opens with two hyphens plus this value, and the body
     * ends with it wrapped in hyphens on both sides.
     */
    private final String BOUNDARY = "---------------------------14737809831466499882746641449";
    private final String LINE_END = "\r\n";
    private final String TWO_HYPHENS = "--";
    /**
     * Next percentage threshold for a progress callback; reset to 5 when each file upload starts.
     */
    private int progressInt = 5;
    /**
     * totalBytes is the file length used as the denominator; progress is the last computed
     * percentage.
     */
    private double totalBytes, progress = 0;
    public RestfulCall() {
    }

    /**
     * The method name is matched ignoring case; any method other than get or post still calls
     * onComplete with an empty string. The call returns at once, and the listener runs on the
     * worker thread.
     */
    public void request(final String hostUrl,
                        final Bundle params, final String method,
                        final UploadFile file,
                        final RequestListener listener) 
    {
        // The lock covers only creating and starting the thread, so the requests themselves still
        // run in parallel.
        synchronized (this) 
        {
	        new Thread() 
	        {
	            @Override
	            public void run()
	            {
	                try 
	                {
	                    String response = "";
	                    if (method.equalsIgnoreCase("get")) 
	                    {
	                        String url = getParamString(hostUrl, params);
	                        response = request(url);
	                    } 
	                    else if (method.equalsIgnoreCase("post")) 
	                    {
	                    	if(file == null)
	                    		response = post(hostUrl, params, null);
	                    	else
	                    		response = post(hostUrl, params, file);
	                    }
	                    // For POST this is reached even after a failed upload, because post logs
	                    // its IOException and returns a string instead of throwing.
	                    listener.onComplete(response, null);
	                }
	                catch (IllegalStateException e) 
	                {
	                    listener.onIllegalStateException(e, null);
	                }
	                catch (IOException e)
	                {
	                    listener.onIOException(e, null);
	                }
	                
	            }
	        }.start();
        }
    }
    
    public void request(final String url, final RequestListener listener)
    {
    	synchronized (this)
    	{
	        new Thread()
	        {
	            @Override
	            public void run()
	            {
	                try 
	                {
	                    String response = request(url);
	                    listener.onComplete(response, null);
	                } 
	                catch (IllegalStateException e)
	                {
	                    listener.onIllegalStateException(e, null);
	                } 
	                catch (IOException e)
	                {
	                    listener.onIOException(e, null);
	                }
	            }
	        }.start();
    	}
    }
    
    /**
     * Only the connect timeout is set (10000 ms). A 4xx or 5xx status makes getInputStream throw,
     * which reaches onIOException.
     */
    private String request(String url) throws IllegalStateException, SocketTimeoutException, IOException
    {        
        URL myUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
        conn.setConnectTimeout(10000);
        InputStream is = conn.getInputStream();           
        return read(is);
    }
    
    /**
     * Writes the parameter parts, then the optional file part, then the closing boundary, and
     * returns the reply text. On IOException it returns result, which stays empty unless the reply
     * was fully read.
     */
    private String post(final String hostUrl, final Bundle parameters, final UploadFile file)
    {
        String result = "";
        InputStream is;
        FileInputStream fis = null;
        DataOutputStream dos = null;
        try
        {
            //Setup Connection stuff
            URL url = new URL(hostUrl);            
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);                       
            // Sends the body in 5120-byte chunks, so its total length need not be known in
            // advance.
            con.setChunkedStreamingMode(5 * 1024);
            
            //Start Connection
            con.connect();
            
            //Write out the bytes of the content string to the stream.
            if (file != null)// Wrap the stream to report upload progress.
            {
            	fis = getInputStreamFromFile(file.getPath());
            	// On a freshly opened file, available() gives its full length, used as the
            	// progress denominator. Each file counts from its own start.
            	totalBytes = fis.available();
            	progressInt = 5;
                dos = new UploadingHelper(con.getOutputStream(), new UploadingHelper.ProgressListener() {
					 
					@Override
					public void transferred(long num) {
						// Percentage of the file sent; for example, 51200 of 102400 bytes gives
						// 50.0.
						progress = ((double) num / totalBytes) * 100;
						// progressInt stays a multiple of 5, so only the second test matters. The
						// first call fires at any progress because the threshold starts at 5. The
						// next call fires once progress reaches 5, then 10. At most one step is
						// taken per call.
						if( (progressInt % 5) == 0 && progress + 5 >= progressInt )// To reduce the Update
						{
							// totalBytes is a double, so the division is floating point and the
							// cast truncates; for example, 333 of 1000 gives 33.
							listener.onUpdateNotiPro((int) ((num / totalBytes) * 100),file.getFilename());
							progressInt = progressInt + 5;
						}
					}
				});
            }
            else
            	dos = new DataOutputStream(con.getOutputStream());
            
            // The parameter string already ends with a boundary line, so the file part headers can
            // follow directly.
            dos.write(getParamString(parameters).getBytes("UTF-8"));
            if (file != null && fis != null) 
            {
            	// The sent filename is getFilename and getExtTpye joined with nothing between
            	// them.
            	dos.writeBytes("Content-Disposition: form-data; name=\"userfile\";filename=\""
				          + file.getFilename() + file.getExtTpye()+ "\"" + LINE_END); 
	           	dos.writeBytes("Content-Type: application/octet-stream" + LINE_END);
	           	// The blank line ends the part headers; the raw file bytes follow.
	           	dos.writeBytes(LINE_END);
	           	
                // The buffer holds 1024 bytes; an empty file simply reads -1 at once.
                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) != -1) 
                {
                    dos.write(buf, 0, len);
                }
                fis.close();
            }
            
            // The CRLF ends the last part's data, and the boundary with trailing hyphens marks the
            // end of the body.
            dos.writeBytes(LINE_END);
            dos.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
            dos.flush();
            
            is = con.getInputStream();
            
            // Bytes are read one at a time and each is cast to the char with the same value, from
            // 0 to 255.
            StringBuffer buffer = new StringBuffer();
            int chara;
            while ((chara = is.read()) != -1) 
            {
                buffer.append((char) chara);
            }
            
            result = buffer.toString();
            
            if (is != null)
            {
                is.close();
            }        
            dos.close();
        }        
        catch (IOException e) 
        {
        	Log.v(TAG, "Post error ---> " + e.toString());
        }
        return result;
    }	
    
    /**
     * Opens the given file as a stream for uploading.
     * 
     * @param path
     * @return FileInputStream
     * @throws FileNotFoundException
     */
    private FileInputStream getInputStreamFromFile(File path) throws FileNotFoundException
    {
    	return new FileInputStream(path);
    }
    
    /**
     * Starts with an opening boundary. Each key then adds a Content-Disposition header, a blank
     * line, its value and a boundary line. An empty Bundle yields just the opening boundary, and a
     * null value is written as the text null.
     */
    private String getParamString(Bundle parameters)
    {
    	StringBuilder parameterString = new StringBuilder();
    	parameterString.append(TWO_HYPHENS + BOUNDARY + LINE_END);
        for (String key : parameters.keySet()) 
        {

        	parameterString.append("Content-Disposition: form-data; name=\"" + key + "\""+LINE_END);        	        	        	
            parameterString.append(LINE_END);
            parameterString.append(parameters.get(key));
            parameterString.append(LINE_END);
            parameterString.append(TWO_HYPHENS + BOUNDARY + LINE_END);            
            
        }
        return parameterString.toString();
    }
    
    
    /**
     * Pairs are appended to hostUrl as is, so hostUrl must already end with ? or &. The last
     * character is trimmed to drop the trailing &; for example, x? with a=1 and b=2 gives
     * x?a=1&b=2. With an empty Bundle, the trim removes the last character of hostUrl itself.
     */
    public String getParamString(String hostUrl, final Bundle parameters) 
    {
        StringBuilder url = new StringBuilder(hostUrl);
        for (String key : parameters.keySet()) 
        {
            url.append(key + "=" + parameters.getString(key));
            url.append("&");
        }
        return url.toString().substring(0,
                url.toString().length() - 1);
    }
    
    /**
     * Joins the lines with their line breaks removed, decoding with the platform default charset,
     * and closes both the reader and the given stream.
     */
    public String read(InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        for (String line = r.readLine(); line != null; line = r.readLine()) 
        {
            sb.append(line);
        }
        r.close();
        in.close();
        return sb.toString();
    }
    
    /**
     * Receives a whole percentage and the file's getFilename value.
     */
    public interface UpdateBotificationProgress
    {
    	public void onUpdateNotiPro(int progress, String fileName);
    }
}
