package mime;

/**
 * The content descriptor for MIME content bodies.
 */
public interface ContentDescriptor {

    /**
     * MIME type, for instance, <i>text/plain</i>.
     */
    String getMimeType();

    /**
     * MIME media type (<i>text</i> in <i>text/plain</i>).
     */
    String getMediaType();

    /**
     * MIME subtype (<i>plain</i> in <i>text/plain</i>).
     */
    String getSubType();

    /**
     * The content-length of this content. 
     */
    long getContentLength();

}
