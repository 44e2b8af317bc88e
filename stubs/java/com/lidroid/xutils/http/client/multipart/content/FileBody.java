// Stand-in for xUtils 2.x com.lidroid.xutils.http.client.multipart.content.FileBody (the SDK is not
// served as a package); httpmime writes the file part.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody implements ContentBody {

	public FileBody(File file) {
		super(file);
	}
}
