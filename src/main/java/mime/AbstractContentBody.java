/*
 * Base for content bodies. The constructor rejects a null MIME type and splits it at the first '/'
 * into media type and subtype, leaving the subtype null when there is no slash. mode starts as
 * Coding.DEFAULT until setMode replaces it.
 */
package mime;

import coding.ContentCodings.Coding;

public abstract class AbstractContentBody implements ContentBody {

	private final String mimeType;
	private final String mediaType;
	private final String subType;

	protected Coding mode;

	public AbstractContentBody(final String mimeType) {
		super();
		this.mode=Coding.DEFAULT;
		if (mimeType == null) {
			throw new IllegalArgumentException("MIME type may not be null");
		}
		this.mimeType = mimeType;
		int i = mimeType.indexOf('/');
		if (i != -1) {
			this.mediaType = mimeType.substring(0, i);
			this.subType = mimeType.substring(i + 1);
		} else {
			this.mediaType = mimeType;
			this.subType = null;
		}
	}

	@Override
	public void setMode(Coding mode) {
		this.mode=mode;
	}

	@Override
	public String getMimeType() {
		return this.mimeType;
	}

}
