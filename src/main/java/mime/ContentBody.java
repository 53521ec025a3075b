package mime;

import java.io.IOException;
import java.io.OutputStream;

import coding.ContentCodings.Coding;

/**
 * The interface for the body of a content part.
 */
public interface ContentBody extends ContentDescriptor {

	/**
	 * Writes this body's content to out; an I/O failure propagates as IOException.
	 */
	void writeTo(OutputStream out) throws IOException;
	public void setMode(Coding mode);
	public String getTransferEncoding();
}
