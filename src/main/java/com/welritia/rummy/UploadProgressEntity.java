/*
 * Multipart request body that reports upload progress: writeTo wraps the destination in a counting
 * stream, which forwards every write unchanged and then tells the listener the running total of
 * bytes written.
 */
package com.welritia.rummy;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * for upload the progress status
 *
 */
public final class UploadProgressEntity extends MultipartEntity {
    private final ProgressListener progressListener;
 
    public UploadProgressEntity(final ProgressListener progressListener) {
        super();
        this.progressListener = progressListener;
    }

    
    @Override
	public final void writeTo(final OutputStream outstream) throws IOException {
		// A new counter is made on each writeTo call, so a repeated write starts counting again
		// from zero.
		super.writeTo(new CountingOutputStream(outstream, this.progressListener));
	}
 
    public static final class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long bytesWritten;
 
        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }
        
        
        @Override
  		public final void write(final byte[] buffer, final int off, final int len) throws IOException {
  			// Passes the whole slice on in one call rather than byte by byte, then reports once
  			// for it.
  			out.write(buffer, off, len);
  			this.bytesWritten += len;
  			listener.onProgress(this.bytesWritten);
  		} 
        
        
      //=========== Overriding method ======================//
  		
  		@Override
  		public final void write(final int oneByte) throws IOException {
  			out.write(oneByte);
  			this.bytesWritten++;
  			listener.onProgress(this.bytesWritten);
  		}
    }
 
    public static interface ProgressListener {
        void onProgress(long progress);
    }
}
