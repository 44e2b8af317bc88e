// Stand-in for xUtils 2.x com.lidroid.xutils.http.client.multipart.content.StringBody (the SDK is
// not served as a package); httpmime writes the text part.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody {

	public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
		super(text, charset);
	}
}
